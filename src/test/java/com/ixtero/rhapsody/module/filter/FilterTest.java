/*
 * Checks the filter base classes against the messages they hand back. The static helpers write and
 * read message bodies as strings, and other tests import them. Bodies are encoded and decoded with
 * the platform default charset.
 */
package com.ixtero.rhapsody.module.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.module.Configuration;
import com.ixtero.rhapsody.module.MapConfiguration;
import com.ixtero.rhapsody.testmodule.UpperFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

public class FilterTest
{
   public static Message message(String body) throws IOException
   {
      Message message = new Message();
      // Closing the stream through try-with-resources is what stores the bytes, since a body takes
      // its content only on close.
      try (OutputStream out = message.newBody().getOutputStream())
      {
         out.write(body.getBytes());
      }
      return message;
   }

   public static String body(Message message) throws IOException
   {
      return new String(message.getBody().getInputStream().readAllBytes());
   }

   /**
    * A minimal AbstractFilter that remembers its configuration and keeps only the last message.
    */
   static class CountingFilter extends AbstractFilter
   {
      Configuration configured;

      CountingFilter()
      {
         // No component info is needed for these calls.
         super(null);
      }

      @Override
      public void doConfigure(Configuration configuration)
      {
         configured = configuration;
      }

      @Override
      public Message[] doProcessMessage(Message[] messages)
      {
         // For two messages this returns the second; an empty array would index -1 and throw.
         return new Message[] { messages[messages.length - 1] };
      }

      @Override
      public String[] getPropertyList()
      {
         return new String[0];
      }
   }

   @Test
   public void abstractFilterConfiguresAndProcesses() throws Exception
   {
      CountingFilter counting = new CountingFilter();
      Filter filter = counting;
      Configuration configuration = new MapConfiguration("a", "1");
      filter.configure(configuration);
      // configure must pass the same Configuration object through to doConfigure.
      assertSame(configuration, counting.configured);
      Message second = message("2");
      assertArrayEquals(new Message[] { second }, filter.processMessage(new Message[] { message("1"), second }));
      // The kind left as it comes must be UNLIMITED_CONCURRENCY.
      assertEquals(Filter.FilterKind.UNLIMITED_CONCURRENCY, filter.getKind());
   }

   @Test
   public void transformerWritesTheNewBody() throws Exception
   {
      Message message = message("hello");
      Filter filter = new UpperFilter(null);
      Message[] result = filter.processMessage(new Message[] { message });
      // The transformer must return the same message instance, now holding the upper-cased body.
      assertSame(message, result[0]);
      assertEquals("HELLO", body(message));
   }

   @Test
   public void transformerRefusesOtherThanOneMessage() throws Exception
   {
      Message message = message("hello");
      try
      {
         // Two messages must be refused with FilterProcessingException, and the first message's
         // body must stay "hello".
         new UpperFilter(null).processMessage(new Message[] { message, message("x") });
         fail();
      }
      catch (FilterProcessingException e)
      {
         assertEquals("hello", body(message));
      }
   }

   @Test
   public void multiTransformerCombinesIntoTheFirstMessage() throws Exception
   {
      // Concatenates its inputs in order, so "a", "b" and "c" give "abc".
      Filter filter = new AbstractMultiTransformer(null)
      {
         @Override
         public void transform(InputStream[] inputStreams, OutputStream outputStream) throws IOException
         {
            for (InputStream in : inputStreams)
            {
               outputStream.write(in.readAllBytes());
            }
         }

         @Override
         public void doConfigure(Configuration configuration)
         {
         }

         @Override
         public String[] getPropertyList()
         {
            return new String[0];
         }
      };
      Message first = message("a");
      Message[] result = filter.processMessage(new Message[] { first, message("b"), message("c") });
      // Only the first message comes back, and its body is replaced by the combined content.
      assertArrayEquals(new Message[] { first }, result);
      assertEquals("abc", body(first));
   }
}
