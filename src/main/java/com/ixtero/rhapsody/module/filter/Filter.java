package com.ixtero.rhapsody.module.filter;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.message.MessageException;
import com.ixtero.rhapsody.module.Configuration;

/** Interface for a filter, which processes the {@link Message} instances passing along a route.
 *
 */
public interface Filter
{
   /** The concurrency a filter supports.
    *
    */
   public enum FilterKind
   {
      UNLIMITED_CONCURRENCY,
      LIMITED_CONCURRENCY
   }

   /** Configures the filter.
    *
    * @param configuration the configuration
    * @throws FilterException if there was a problem configuring the filter
    * @throws InterruptedException if the thread was interrupted
    */
   public void configure(Configuration configuration) throws FilterException, InterruptedException;

   /** Processes messages.
    *
    * @param messages the messages to process
    * @return the processed messages
    * @throws MessageException if there was a problem with a message
    * @throws FilterProcessingException if there was a problem processing the messages
    * @throws InterruptedException if interrupted
    */
   public Message[] processMessage(Message[] messages) throws MessageException, FilterProcessingException, InterruptedException;

   /** Starts the filter.
    *
    * @throws FilterException if there was a problem starting the filter
    */
   public void start() throws FilterException;

   /** Stops the filter.
    *
    * @throws FilterException if there was a problem stopping the filter
    * @throws InterruptedException if interrupted
    */
   public void stop() throws FilterException, InterruptedException;

   /** Deletes the filter.
    *
    * @throws FilterException if there was a problem deleting the filter
    */
   public void delete() throws FilterException;

   /** Returns the kind of the filter.
    *
    * @return the kind
    */
   public FilterKind getKind();

   /** Returns the list of configuration properties.
    *
    * @return the property list
    */
   public String[] getPropertyList();
}
