package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.message.MessageException;

/**
 * The Class MinimalUptimeConnection.
 * <p>
 * A connection around a delegate connection that keeps the delegate connected only while it is used: it is connected
 * for a send and the response to it, and dropped again afterwards.
 * 
 */
public class MinimalUptimeConnection implements CommunicationPointConnection {

    /** The delegate connection. */
    private final CommunicationPointConnection delegate;

    /**
     * Instantiates a new minimal uptime connection.
     *
     * @param commPoint the communication point
     * @param mode the mode
     * @param pDelegateConnection the delegate connection
     */
    public MinimalUptimeConnection(CommunicationPointInfo commPoint, ConfiguredMode mode, CommunicationPointConnection pDelegateConnection) {
        // The communication point and the mode are not kept; only the delegate is stored and used.
        this.delegate = pDelegateConnection;
    }

    /**
     * Returns the delegate connection.
     * 
     * @return the delegate
     */
    protected CommunicationPointConnection getDelegate() {
        return delegate;
    }

    /**
     * Connects the delegate if it is not connected.
     * 
     * @throws ConnectionException
     *             if the connection cannot be made.
     */
    protected void doReconnect() throws ConnectionException {
        // Connects only from a state other than CONNECTED, so calling this before every receive
        // and send costs nothing while the delegate is already up.
        if (delegate.getState() != State.CONNECTED) {
            delegate.reconnect();
        }
    }

    /**
     * Drops the delegate's connection if it is connected.
     */
    protected void doDropConnection() {
        // Drops only a connected delegate, so drop, finishComms and finishSend can all follow one
        // another without dropping twice.
        if (delegate.getState() == State.CONNECTED) {
            delegate.dropConnection();
        }
    }

    @Override
    public int getId() {
        return delegate.getId();
    }

    @Override
    public State getState() {
        return delegate.getState();
    }

    /**
     * Leaves the connecting to the next use of the connection.
     */
    @Override
    public void reconnect() {
        // Connected when used
    }

    @Override
    public void dropConnection() {
        // Does nothing unless the delegate is connected; see doDropConnection.
        doDropConnection();
    }

    @Override
    public void finishComms() {
        // Only drops the delegate; the delegate's own finishComms is not called.
        doDropConnection();
    }

    @Override
    public void cleanup() {
        delegate.cleanup();
    }

    @Override
    public void messageProcessed(boolean processed) throws ConnectionException, MessageProcessedFailedException {
        delegate.messageProcessed(processed);
    }

    @Override
    public boolean receiveMessage(Message message) throws ConnectionException, MessageException {
        // A receive can come before any send, so the delegate is connected here as well as in
        // initSend.
        doReconnect();
        return delegate.receiveMessage(message);
    }

    @Override
    public void initSend() throws ConnectionException {
        doReconnect();
        delegate.initSend();
    }

    @Override
    public void sendMessage(Message message) throws ConnectionException, SendMessageFailedException {
        // Does not connect the delegate; initSend is expected to have connected it already.
        delegate.sendMessage(message);
    }

    @Override
    public void finishSend() {
        // The delegate finishes its send while still connected, and is dropped only afterwards.
        delegate.finishSend();
        doDropConnection();
    }
}
