/*
 * Exercises the in-memory communication point: its connections pass data through a protocol and a
 * transport, its property lists are merged, and an optional connection log goes to a file. Each
 * test gets a fresh point from the field initialiser. It is configured through the helper in
 * OUT_ONLY mode with 250 as the timeout that reaches the transport.
 */
package com.ixtero.rhapsody.module.communicationpoint;

import static com.ixtero.rhapsody.module.filter.FilterTest.body;
import static com.ixtero.rhapsody.module.filter.FilterTest.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.module.MapConfiguration;
import com.ixtero.rhapsody.module.TestInfo;
import com.ixtero.rhapsody.testmodule.MemoryCommunicationPoint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProtocolTransportCommunicationPointTest {
    /**
     * Log entries are separated by the platform separator, so the expected text is built with it.
     */
    private static final String NL = System.lineSeparator();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MemoryCommunicationPoint commPoint = new MemoryCommunicationPoint(new TestInfo("memory"));

    /**
     * The point must be configured before it hands out a connection; the keys and values become
     * the configuration.
     */
    private CommunicationPointConnection connect(String... keysAndValues) throws Exception {
        commPoint.configure(new CommunicationPointConfiguration(new MapConfiguration(keysAndValues), ConfiguredMode.OUT_ONLY, 250));
        return commPoint.getConnection();
    }

    @Test
    public void connectionSendsAndReceivesThroughProtocolAndTransport() throws Exception {
        CommunicationPointConnection connection = connect();
        MemoryCommunicationPoint.MemoryTransport transport = commPoint.getTransport();
        // The transport and protocol are kept to inspect what the connection did to them.
        MemoryCommunicationPoint.RawProtocol protocol = commPoint.getProtocolFactory().protocol;
        assertEquals(ConfiguredMode.OUT_ONLY, commPoint.getCommunicationPointMode());
        assertEquals(250, transport.timeout);

        // A full send runs initSend, sendMessage and finishSend in that order; the transport then
        // holds "hello", and the protocol was initialised with the very same message object.
        Message out = message("hello");
        connection.initSend();
        connection.sendMessage(out);
        connection.finishSend();
        assertEquals("hello", transport.sent.toString());
        assertSame(out, protocol.initialisedWith);

        transport.input = new ByteArrayInputStream("abc".getBytes());
        Message in = new Message();
        // The first receive takes the whole "abc" stream into one message, and the second returns
        // false because the stream is exhausted.
        assertTrue(connection.receiveMessage(in));
        assertEquals("abc", body(in));
        assertFalse(connection.receiveMessage(new Message()));
        connection.messageProcessed(true);
        // The processed flag has to reach the protocol unchanged.
        assertEquals(Boolean.TRUE, protocol.processed);

        connection.dropConnection();
        assertEquals(CommunicationPointConnection.State.DISCONNECTED, connection.getState());
        connection.reconnect();
        assertEquals(CommunicationPointConnection.State.CONNECTED, connection.getState());
        // Cleaning up both the connection and the point must leave protocol and transport cleaned
        // up.
        connection.cleanup();
        commPoint.cleanup();
        assertTrue(protocol.cleanedUp && transport.cleanedUp);
    }

    @Test
    public void propertyListsMergeGroupByGroupWithTheLoggingProperties() {
        // Five Log properties must follow Host and Charset, and the empty entries between the
        // later groups must be kept.
        assertArrayEquals(new String[] { "Host", "Charset", "LogConnections", "LogFile", "LogData", "LogDataAsHex", "LogMode",
                "", "Retries", "Delimiter", "", "Extra" }, commPoint.getPropertyList());
        assertArrayEquals(new String[] { "Sender" }, commPoint.getPublishedMessageProperties());
        assertArrayEquals(new String[] { "Receiver" }, commPoint.getRequiredMessageProperties());
        assertArrayEquals(new String[] { "Priority" }, commPoint.getOptionalMessageProperties());
        // The supported kind is BIDIRECTIONAL, independent of the OUT_ONLY mode a configuration
        // gives.
        assertEquals(SupportedMode.BIDIRECTIONAL, commPoint.getImplementationKind());
    }

    @Test
    public void connectionLogHoldsEventsAndRawData() throws Exception {
        // The logs subdirectory does not exist yet, so the log's parent directory must be created
        // for the read below to succeed.
        File log = new File(folder.getRoot(), "logs/connections.log");
        CommunicationPointConnection connection = connect("LogConnections", "true", "LogFile", log.getPath(), "LogData", "true");
        connection.sendMessage(message("hi"));
        commPoint.getTransport().input = new ByteArrayInputStream("abc".getBytes());
        connection.receiveMessage(new Message());
        connection.dropConnection();
        connection.reconnect();
        connection.cleanup();
        commPoint.shutdown();
        // Event entries are followed by an empty line and raw data by a single break, e.g. "7
        // sent", blank, "hi", then "7 received"; shutdown adds "Log closed" after a further empty
        // line.
        assertEquals(String.join(NL + NL, "Connection opened: 7", "7 sent", "hi" + NL + "7 received", "abc" + NL + "Connection dropped: 7",
                "Connection reconnected: 7", "Connection cleaned up: 7", NL + "Log closed", ""), Files.readString(log.toPath()));
    }

    @Test
    public void connectionLogWritesHexWithTimestamps() throws Exception {
        File log = folder.newFile();
        // LogMode 1 must prefix each entry with a timestamp and " - ", and LogDataAsHex must write
        // data as hex.
        CommunicationPointConnection connection = connect("LogConnections", "true", "LogFile", log.getPath(), "LogData", "true",
                "LogDataAsHex", "true", "LogMode", "1");
        connection.sendMessage(message("hi\u00ff"));
        commPoint.shutdown();
        String[] lines = Files.readString(log.toPath()).split(NL);
        assertTrue(lines[0], lines[0].matches(".+ - Connection opened: 7"));
        assertTrue(lines[2], lines[2].matches(".+ - 7 sent"));
        // Data sits on the fifth line because entries alternate with empty lines; "hi" is 68 69
        // and U+00FF is c3 bf in UTF-8, so this expects the default charset to be UTF-8.
        assertTrue(lines[4], lines[4].matches(".+ - 6869c3bf"));
    }

    @Test
    public void connectionLogNeedsAnAbsoluteFile() throws Exception {
        // Logging with no file and logging to a relative file must both be refused before the
        // transport receives any configuration.
        for (String[] configuration : new String[][] { { "LogConnections", "true" }, { "LogConnections", "true", "LogFile", "relative.log" } }) {
            try {
                connect(configuration);
                fail();
            } catch (CommunicationPointException e) {
                assertEquals(null, commPoint.getTransport().configuration);
            }
        }
    }
}
