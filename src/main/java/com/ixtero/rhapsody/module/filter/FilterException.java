package com.ixtero.rhapsody.module.filter;

/** Exception thrown when there there is a problem with a filter.
 *
 */
public class FilterException extends Exception
{
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Static Data
   ///////////////////////////////////////////////////////////////////////////////////////////////

   private static final long serialVersionUID = 8763096868388631691L;

   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Constructors
   ///////////////////////////////////////////////////////////////////////////////////////////////

   /** Constructor
    *
    * @param message the message
    */
   public FilterException(String message)
   {
      super(message);
   }

   /** Constructor.
    *
    * @param message the message
    * @param cause the cause
    */
   public FilterException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
