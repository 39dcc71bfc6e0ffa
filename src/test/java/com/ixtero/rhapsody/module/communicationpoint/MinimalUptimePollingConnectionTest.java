/*
 * Checks when the minimal-uptime polling wrapper connects and drops its delegate around batches of
 * input, sends and failures. A counting fake delegate records each connect and drop and reports
 * its state, so the assertions can read the traffic back. JUnit 4 makes a new test instance for
 * each method, so every test starts with a fresh, disconnected delegate.
 */
package com.ixtero.rhapsody.module.communicationpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.module.TestInfo;

import org.junit.Test;

public class MinimalUptimePollingConnectionTest {

    /** A polling connection that counts its connects and drops. */
    static class CountingPollingConnection implements PollingInputConnection {
        /**
         * Starting DISCONNECTED means the first use has to connect.
         */
        State state = State.DISCONNECTED;
        /**
         * pending counts waiting messages: input is available while it is above zero, and each
         * successful receive takes one off.
         */
        int connects, drops, pending;
        /**
         * These flags make the availability check or the receive throw instead.
         */
        boolean failCheck, failReceive;

        @Override
        public boolean isInputAvailable() throws ConnectionFailedException {
            if (failCheck) {
                throw new ConnectionFailedException("check");
            }
            return pending > 0;
        }

        @Override
        public int getRefreshDelay() {
            // A distinct delay lets the test see that the wrapper reports the delegate's value.
            return 5;
        }

        @Override
        public int getId() {
            return 3;
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public void reconnect() {
            connects++;
            state = State.CONNECTED;
        }

        @Override
        public void dropConnection() {
            drops++;
            state = State.DISCONNECTED;
        }

        @Override
        public void finishComms() {
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void messageProcessed(boolean processed) {
        }

        @Override
        public boolean receiveMessage(Message message) throws ConnectionException {
            if (failReceive) {
                throw new ConnectionClosedException();
            }
            pending--;
            return true;
        }

        @Override
        public void initSend() {
        }

        @Override
        public void sendMessage(Message message) {
        }

        @Override
        public void finishSend() {
        }
    }

    private final CountingPollingConnection delegate = new CountingPollingConnection();
    /**
     * The wrapper under test, in IN_ONLY mode over the fake.
     */
    private final MinimalUptimePollingConnection connection = new MinimalUptimePollingConnection(new TestInfo("poll"), ConfiguredMode.IN_ONLY, delegate);

    @Test
    public void delegateIsConnectedForABatchOfInput() throws Exception {
        // With two pending, both checks and receives run on one connection; the third check finds
        // 0 pending, and the test expects the batch to end there with one connect and one drop.
        delegate.pending = 2;
        assertTrue(connection.isInputAvailable());
        assertTrue(connection.receiveMessage(new Message()));
        assertTrue(connection.isInputAvailable());
        assertTrue(connection.receiveMessage(new Message()));
        // The wrapper still reports the delegate as connected between the last receive and the
        // empty check.
        assertEquals(CommunicationPointConnection.State.CONNECTED, connection.getState());
        assertFalse(connection.isInputAvailable());
        assertEquals(1, delegate.connects);
        assertEquals(1, delegate.drops);
        assertEquals(5, connection.getRefreshDelay());

        // The send path connects the disconnected delegate again, and finishSend drops it, raising
        // drops to 2.
        connection.initSend();
        assertEquals(CommunicationPointConnection.State.CONNECTED, delegate.state);
        connection.finishSend();
        assertEquals(2, delegate.drops);
    }

    @Test
    public void receiveBeforeAnySendConnectsTheDelegate() throws Exception {
        delegate.pending = 1;
        // A plain MinimalUptimeConnection connects the delegate inside receiveMessage, because
        // doReconnect sees it disconnected.
        assertTrue(new MinimalUptimeConnection(new TestInfo("in"), ConfiguredMode.IN_ONLY, delegate).receiveMessage(new Message()));
        assertEquals(CommunicationPointConnection.State.CONNECTED, delegate.state);
    }

    @Test
    public void failedCheckDropsTheDelegate() throws Exception {
        // A failing check must pass its ConnectionFailedException out and leave the delegate
        // dropped, with exactly one drop counted.
        delegate.failCheck = true;
        try {
            connection.isInputAvailable();
            fail();
        } catch (ConnectionFailedException e) {
            assertEquals(CommunicationPointConnection.State.DISCONNECTED, delegate.state);
            assertEquals(1, delegate.drops);
        }
    }

    @Test
    public void receiveErrorInABatchDropsTheDelegate() throws Exception {
        delegate.pending = 1;
        // The receive throws before decrementing pending, so one message is still waiting after
        // the failure.
        delegate.failReceive = true;
        assertTrue(connection.isInputAvailable());
        try {
            connection.receiveMessage(new Message());
            fail();
        } catch (ConnectionClosedException e) {
            // The failed receive must leave the delegate disconnected.
            assertEquals(CommunicationPointConnection.State.DISCONNECTED, delegate.state);
        }
        // The next check has to connect again, which makes two connects in all.
        assertTrue(connection.isInputAvailable());
        assertEquals(2, delegate.connects);
    }
}
