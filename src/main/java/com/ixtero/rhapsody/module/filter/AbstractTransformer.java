package com.ixtero.rhapsody.module.filter;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.message.MessageException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Provides an abstract implementation for a transformer.  The {@link Message} is turned into
 * an {@link InputStream}, which together with the {@link OutputStream} from the {@link Message#newBody()} method
 * is passed to the {@link AbstractTransformer#transform(Context)} method, which should be implemented by the subclass.
 *
 */
public abstract class AbstractTransformer extends AbstractFilter
{
   private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
   };

   public static final class Context
   {
      public final InputStream input;
      public final OutputStream output;
      public final Message message;

      public Context(InputStream input, OutputStream output, Message message)
      {
         this.input = input;
         this.output = output;
         this.message = message;
      }
   }

   /** Constructor.
    *
    * @param filterInfo information for the filter
    */
   public AbstractTransformer(FilterInfo filterInfo)
   {
      super(filterInfo);
   }

   /** Decodes an encoded string literal.
    *
    * @param encoded the encoded text
    * @return the decoded, interned text
    */
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int mask;
         switch (i % 5)
         {
            case 0:
               mask = 84;
               break;
            case 1:
               mask = 29;
               break;
            case 2:
               mask = 107;
               break;
            case 3:
               mask = 110;
               break;
            default:
               mask = 51;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }

   /* (non-Javadoc)
    * @see com.ixtero.rhapsody.module.filter.AbstractFilter#doProcessMessage(com.ixtero.rhapsody.message.Message[])
    */
   @Override
   public final Message[] doProcessMessage(Message[] messages) throws MessageException, FilterProcessingException,
      InterruptedException
   {
      if (messages.length != 1)
      {
         throw new FilterProcessingException(STRINGS[1]);
      }

      InputStream inputStream = null;
      OutputStream outputStream = null;

      try
      {
         inputStream = new BufferedInputStream(messages[0].getBody().getInputStream());
         outputStream = messages[0].newBody().getOutputStream();
         transform(new Context(inputStream, outputStream, messages[0]));
         return new Message[] { messages[0] };
      }
      catch (IOException e)
      {
         throw new FilterProcessingException(STRINGS[2], e);
      }
      finally
      {
         try
         {
            if (inputStream != null)
            {
               inputStream.close();
            }
         }
         catch (IOException e)
         {
            throw new MessageException(STRINGS[3], e);
         }
         finally
         {
            try
            {
               if (outputStream != null)
               {
                  outputStream.close();
               }
            }
            catch (IOException e)
            {
               throw new MessageException(STRINGS[0], e);
            }
         }
      }
   }


   /** Does the transformation.
    *
    * @param context context for the transformation
    * @throws IOException if there was an IO problem
    * @throws FilterProcessingException if there was a processing problem
    * @throws InterruptedException if interrupted
    */
   public abstract void transform(Context context) throws IOException, FilterProcessingException, InterruptedException;
}
