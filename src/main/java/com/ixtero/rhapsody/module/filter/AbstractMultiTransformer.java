package com.ixtero.rhapsody.module.filter;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.message.MessageException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Provides an abstract implementation for a transformation that requires more than one message as an input.
 *
 * The {@link Message} list is turned into {@link InputStream} instances to be handed
 * to the transformation.
 *
 * The output for the transformation is written to the body created by the {@link Message#newBody()} method
 * of the first message.
 */
public abstract class AbstractMultiTransformer extends AbstractFilter
{
   private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode(""),
   };

   /** Constructor.
    *
    * @param filterInfo information for the filter
    */
   public AbstractMultiTransformer(FilterInfo filterInfo)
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
               mask = 127;
               break;
            case 1:
               mask = 48;
               break;
            case 2:
               mask = 64;
               break;
            case 3:
               mask = 111;
               break;
            default:
               mask = 100;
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
   public final Message[] doProcessMessage(Message[] messages) throws MessageException, FilterProcessingException
   {
      InputStream[] inputStreams = new InputStream[messages.length];
      for (int i = 0; i < inputStreams.length; i++)
      {
         inputStreams[i] = new BufferedInputStream(messages[i].getBody().getInputStream());
      }

      OutputStream outputStream = messages[0].newBody().getOutputStream();

      try
      {
         try
         {
            transform(inputStreams, outputStream);
            return new Message[] { messages[0] };
         }
         catch (IOException e)
         {
            throw new FilterProcessingException(STRINGS[1], e);
         }
      }
      finally
      {
         MessageException toThrow = null;

         try
         {
            outputStream.close();
         }
         catch (IOException e)
         {
            toThrow = new MessageException(STRINGS[0], e);
         }

         for (InputStream inputStream : inputStreams)
         {
            try
            {
               inputStream.close();
            }
            catch (IOException e)
            {
               if (toThrow == null)
               {
                  toThrow = new MessageException(STRINGS[2], e);
               }
            }
         }

         if (toThrow != null)
         {
            throw toThrow;
         }
      }
   }


   /** Does the transformation.
    *
    * @param inputStreams input for the processing
    * @param outputStream the location for the output
    * @throws IOException if there was an IO problem
    * @throws FilterProcessingException if there was a processing problem
    */
   public abstract void transform(InputStream[] inputStreams, OutputStream outputStream) throws IOException, FilterProcessingException;
}
