package com.ixtero.rhapsody.module.filter;

/** Exception thrown when a filter is not configured.
 *
 */
public class FilterNotConfiguredException extends FilterException
{
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Static Data
   ///////////////////////////////////////////////////////////////////////////////////////////////

   private static final long serialVersionUID = -3629367443531603866L;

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
   public FilterNotConfiguredException(String filterName)
   {
      super(STRINGS[1] + filterName + STRINGS[0]);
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
               mask = 42;
               break;
            case 1:
               mask = 75;
               break;
            case 2:
               mask = 122;
               break;
            case 3:
               mask = 78;
               break;
            default:
               mask = 123;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }
}
