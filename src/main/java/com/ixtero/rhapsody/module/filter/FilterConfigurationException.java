package com.ixtero.rhapsody.module.filter;

/** Exception thrown when there there is a problem with the configuration for the {@link Filter}.
 *
 */
public class FilterConfigurationException extends FilterException
{
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Static Data
   ///////////////////////////////////////////////////////////////////////////////////////////////

   private static final long serialVersionUID = -7502234757381363012L;

   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Constructors
   ///////////////////////////////////////////////////////////////////////////////////////////////

   /** Constructor
    *
    * @param message the message
    */
   public FilterConfigurationException(String message)
   {
      super(message);
   }

   /** Constructor.
    *
    * @param message the message
    * @param cause the cause
    */
   public FilterConfigurationException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
