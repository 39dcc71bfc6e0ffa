package com.ixtero.rhapsody.module.filter;

/** Exception thrown when a method is invoked on a {@link Filter} that is not running.
 *
 */
public class FilterNotRunningException extends FilterException
{
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Static Data
   ///////////////////////////////////////////////////////////////////////////////////////////////

   private static final long serialVersionUID = -4317698042744156316L;

   private static final String[] STRINGS = {
      decode(""),
      decode(""),
   };

   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Constructors
   ///////////////////////////////////////////////////////////////////////////////////////////////

   /** Constructor.
    *
    * @param filterName the name of the filter
    */
   public FilterNotRunningException(String filterName)
   {
      super(STRINGS[0] + filterName + STRINGS[1]);
   }

   /** Constructor
    *
    * @param message the message
    * @param cause the cause
    */
   public FilterNotRunningException(String message, Throwable cause)
   {
      super(message, cause);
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
               mask = 108;
               break;
            case 1:
               mask = 51;
               break;
            case 2:
               mask = 3;
               break;
            case 3:
               mask = 51;
               break;
            default:
               mask = 112;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }
}
