package com.ixtero.rhapsody.module.filter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** Exception thrown when there there is a problem processing a message.
 *
 */
public class FilterProcessingException extends FilterException
{
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Static Data
   ///////////////////////////////////////////////////////////////////////////////////////////////

   private static final long serialVersionUID = 8204055798623868017L;

   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Member Data
   ///////////////////////////////////////////////////////////////////////////////////////////////

   private final List<String> errors;

   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Constructors
   ///////////////////////////////////////////////////////////////////////////////////////////////

   /** Constructor
    *
    * @param message the message
    */
   public FilterProcessingException(String message)
   {
      super(message);
      this.errors = Collections.emptyList();
   }

   /** Constructor
    *
    * @param message the message
    * @param cause the cause
    */
   public FilterProcessingException(String message, Throwable cause)
   {
      super(message, cause);
      this.errors = Collections.emptyList();
   }

   /** Constructor.
    *
    * @param message the message
    * @param errors the list of errors
    */
   public FilterProcessingException(String message, LinkedList<String> errors)
   {
      super(message);
      this.errors = errors;
   }

   /** Constructor
    *
    * @param message the message
    * @param cause the cause
    * @param errors the list of errors
    */
   public FilterProcessingException(String message, Throwable cause, LinkedList<String> errors)
   {
      super(message, cause);
      this.errors = errors;
   }

   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Public Methods
   ///////////////////////////////////////////////////////////////////////////////////////////////

   /** Returns the list of errors for the messages processed.
    *
    * @return the list
    */
   public List<String> getErrors()
   {
      return errors;
   }
}
