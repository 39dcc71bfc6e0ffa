package com.ixtero.rhapsody.module.filter;

/** Exception thrown when there there is a problem with the connection.
 *
 */
public class FilterConnectionException extends FilterException
{
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Static Data
   ///////////////////////////////////////////////////////////////////////////////////////////////

   private static final long serialVersionUID = -7360416792804765210L;

   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Constructors
   ///////////////////////////////////////////////////////////////////////////////////////////////

   /** Constructor
    *
    * @param message the message
    */
   public FilterConnectionException(String message)
   {
      super(message);
   }

   /** Constructor
    *
    * @param message the message
    * @param cause the cause
    */
   public FilterConnectionException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
