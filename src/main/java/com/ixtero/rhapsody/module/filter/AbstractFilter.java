package com.ixtero.rhapsody.module.filter;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.message.MessageException;
import com.ixtero.rhapsody.module.Configuration;

import org.apache.log4j.Logger;

/** Provides a base implementation for a filter.
 *
 */
public abstract class AbstractFilter implements Filter
{
   private final FilterInfo filterInfo;

   private static final String TO_STRING_PREFIX = decode("");

   /** Constructor.
    *
    * @param filterInfo information about the filter
    */
   public AbstractFilter(FilterInfo filterInfo)
   {
      this.filterInfo = filterInfo;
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
               mask = 31;
               break;
            case 1:
               mask = 11;
               break;
            case 2:
               mask = 9;
               break;
            case 3:
               mask = 77;
               break;
            default:
               mask = 74;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }

   /** Returns information about the filter.
    *
    * @return the information
    */
   public FilterInfo getFilterInfo()
   {
      return filterInfo;
   }

   /** Returns the logger to use.
    *
    * @return the logger
    */
   public Logger getLogger()
   {
      return filterInfo.getLogger();
   }

   /* (non-Javadoc)
    * @see com.ixtero.rhapsody.module.filter.Filter#configure(com.ixtero.rhapsody.module.Configuration)
    */
   @Override
   public synchronized void configure(Configuration configuration) throws FilterException, InterruptedException
   {
      doConfigure(configuration);
   }

   /* (non-Javadoc)
    * @see com.ixtero.rhapsody.module.filter.Filter#processMessage(com.ixtero.rhapsody.message.Message[])
    */
   @Override
   public Message[] processMessage(Message[] messages) throws MessageException, FilterProcessingException, InterruptedException
   {
      return doProcessMessage(messages);
   }

   /** Configures the filter.
    *
    * @param configuration the configuration
    * @throws FilterConfigurationException if there was a problem configuring the filter
    * @throws InterruptedException if the thread was interrupted
    */
   public abstract void doConfigure(Configuration configuration) throws FilterConfigurationException, InterruptedException;

   /** Processes a message.
    *
    * @param messages the message to process
    * @return the processed message
    * @throws MessageException if there was a problem with the message
    * @throws FilterProcessingException if there was a problem processing the message
    * @throws InterruptedException if interrupted
    */
   public abstract Message[] doProcessMessage(Message[] messages) throws MessageException, FilterProcessingException, InterruptedException;

   /* (non-Javadoc)
    * @see com.ixtero.rhapsody.module.filter.Filter#start()
    */
   @Override
   public void start() throws FilterException
   {
      // Nothing to do here
   }

   /* (non-Javadoc)
    * @see com.ixtero.rhapsody.module.filter.Filter#stop()
    */
   @Override
   public void stop() throws FilterException, InterruptedException
   {
      // Nothing to do here
   }

   /* (non-Javadoc)
    * @see com.ixtero.rhapsody.module.filter.Filter#delete()
    */
   @Override
   public void delete() throws FilterException
   {
      // Nothing to do here
   }

   /* (non-Javadoc)
    * @see com.ixtero.rhapsody.module.filter.Filter#getKind()
    */
   @Override
   public FilterKind getKind()
   {
      return FilterKind.UNLIMITED_CONCURRENCY;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public synchronized String toString()
   {
      return TO_STRING_PREFIX + filterInfo.getName();
   }
}
