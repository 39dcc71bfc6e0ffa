/*
 * Integration test that launches the engine as a separate JVM, types Gogo commands into its
 * standard input and reads its merged output. It polls the bundle listing until ten bundles report
 * Active, then stops the framework and checks the last listing for the expected bundle names.
 */
package com.ixtero.rhapsody.module.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The README's start: the Felix launcher in target/rhapsody, with the Gogo shell on its standard input. */
public class EngineStartIT {

    @Test
    public void engineStartsWithEveryBundleActive() throws Exception {
        Process felix = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", "bin/felix.jar")
                .directory(new File(System.getProperty("engine.dir"))).redirectErrorStream(true).start();
        // StringBuffer is synchronized, so the reader thread can append while the test thread
        // reads lengths and substrings.
        StringBuffer output = new StringBuffer();
        Thread reader = new Thread(() -> {
            try (InputStream in = felix.getInputStream()) {
                for (int c = in.read(); c >= 0; c = in.read()) {
                    output.append((char) c);
                }
            } catch (Exception e) {
                output.append(e);
            }
        });
        reader.start();
        String bundles = "";
        try (OutputStream shell = felix.getOutputStream()) {
            // Splitting on "|Active " gives one piece more than the number of active lines, so 11
            // means ten active bundles; the starting empty string gives 1. Each round takes about
            // a second, so the wait lasts at most about a minute.
            for (int i = 0; i < 60 && bundles.split("\\|Active ").length != 11; i++) {
                Thread.sleep(500);
                // Only output after this point is kept, so each listing replaces the one before.
                int from = output.length();
                shell.write("lb\n".getBytes());
                shell.flush();
                Thread.sleep(500);
                bundles = output.substring(from);
            }
            // Stopping bundle 0, the system bundle, shuts the framework down so the process exits.
            shell.write("stop 0\n".getBytes());
        }
        assertTrue(felix.waitFor(30, TimeUnit.SECONDS));
        // Joining the reader makes sure all output is in the buffer before the assertions read it.
        reader.join();
        // The Gogo prompt in the output shows that the shell was reading its input.
        assertTrue(output.toString(), output.indexOf("g! ") >= 0);
        assertEquals(output.toString(), 11, bundles.split("\\|Active ").length);
        for (String name : new String[] { "Rhapsody module subsystem", "Apache Log4j", "Apache Felix Declarative Services", "Gogo Shell" }) {
            assertTrue(name, bundles.contains(name));
        }
    }
}
