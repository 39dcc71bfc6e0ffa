/*
 * Transforms a message by reading the whole input into memory, upper-casing it and writing the
 * result to the output; configuration is ignored.
 */
package com.ixtero.rhapsody.testmodule;

import com.ixtero.rhapsody.module.Configuration;
import com.ixtero.rhapsody.module.filter.AbstractTransformer;
import com.ixtero.rhapsody.module.filter.FilterInfo;

import java.io.IOException;

/** A module's filter: upper-cases the message body. */
public class UpperFilter extends AbstractTransformer
{
   public UpperFilter(FilterInfo filterInfo)
   {
      super(filterInfo);
   }

   @Override
   public void doConfigure(Configuration configuration)
   {
   }

   @Override
   public void transform(Context context) throws IOException
   {
      // Bytes are decoded and re-encoded with the platform default charset, and toUpperCase
      // without arguments uses the default locale.
      context.output.write(new String(context.input.readAllBytes()).toUpperCase().getBytes());
   }

   @Override
   public String[] getPropertyList()
   {
      return new String[] { "Locale" };
   }
}
