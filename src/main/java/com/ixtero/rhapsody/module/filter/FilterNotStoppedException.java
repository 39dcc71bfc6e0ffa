package com.ixtero.rhapsody.module.filter;

/** Exception thrown when a {@link Filter} is not stopped, but should be.
 *
 */
public class FilterNotStoppedException extends FilterException
{
   ///////////////////////////////////////////////////////////////////////////////////////////////
   // Static Data
   ///////////////////////////////////////////////////////////////////////////////////////////////

   private static final long serialVersionUID = 4507087836950942335L;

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
   public FilterNotStoppedException(String filterName)
   {
      super(STRINGS[0] + filterName + STRINGS[1]);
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
               mask = 18;
               break;
            case 1:
               mask = 44;
               break;
            case 2:
               mask = 98;
               break;
            case 3:
               mask = 105;
               break;
            default:
               mask = 1;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }
}
