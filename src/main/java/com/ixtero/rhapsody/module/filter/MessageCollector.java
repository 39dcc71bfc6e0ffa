package com.ixtero.rhapsody.module.filter;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.module.Configuration;

/** Interface for a class that is responsible for collecting {@link Message} instances
 * together into a single group for processing.
 *
 */
public interface MessageCollector
{

   /** Returns the list of property names used in grouping
    * the {@link Message} instances together.
    *
    * @return the property list
    */
   public String[] getPropertyList();

   /** Configures the object.
    *
    * @param configuration the configuration
    * @throws FilterConfigurationException if there was a problem configuring the object
    */
   public void configure(Configuration configuration) throws FilterConfigurationException;

   /** Adds a message to a group.
    *
    * @param message the message to be added
    * @param id the id for the group to use
    * @return the group, if it is ready to be processed
    * @throws FilterProcessingException if there was a problem processing the message
    */
   public Message[] addMessage(Message message, int id) throws FilterProcessingException;

   /** Resets the instance, removing any groups currently loaded.
    *
    */
   public void reset();

   /** Returns the group that contains the message.
    *
    * @param message the message to find the group for
    * @return the group
    */
   public Message[] getCollectionContaining(Message message);
}
