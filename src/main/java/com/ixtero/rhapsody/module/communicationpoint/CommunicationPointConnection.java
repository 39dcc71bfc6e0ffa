package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.message.MessageException;

/**
 * The Interface CommunicationPointConnection.
 * <p>
 * A connection to an external system, handed out by a {@link CommunicationPoint}.
 * 
 */
public interface CommunicationPointConnection {

    /**
     * The state of a connection.
     */
    enum State {
        CONNECTED, DISCONNECTED
    }

    /**
     * Gets the connection id.
     * 
     * @return the connection id
     */
    int getId();

    /**
     * Gets the state of this connection.
     * 
     * @return the state
     */
    State getState();

    /**
     * Reconnect.
     * 
     * @throws ConnectionException
     *             if the connection cannot be made.
     */
    void reconnect() throws ConnectionException;

    /**
     * Terminate the connection.
     */
    void dropConnection();

    /**
     * Called when completing the comms loop.
     */
    void finishComms();

    /**
     * Cleanup the connection.
     */
    void cleanup();

    /**
     * Called whenever a message has been processed (or not).
     * 
     * @param processed
     *            whether the message has been processed.
     * @throws ConnectionException
     *             the connection exception
     * @throws MessageProcessedFailedException
     *             the message processed failed exception
     */
    void messageProcessed(boolean processed) throws ConnectionException, MessageProcessedFailedException;

    /**
     * Read a message from the connection.
     * 
     * @param message
     *            the message to read into.
     * @return <code>true</code> if a message was read; <code>false</code> if there are no more messages to read.
     * @throws ConnectionException
     *             If there was an error reading the message.
     * @throws MessageException
     *             If there was a problem with the message.
     */
    boolean receiveMessage(Message message) throws ConnectionException, MessageException;

    /**
     * Call prior to calling sendMessage.
     * 
     * @throws ConnectionException
     *             the connection exception
     */
    void initSend() throws ConnectionException;

    /**
     * Send a message over the connection.
     * 
     * @param message
     *            the message to send
     * @throws ConnectionException
     *             The exception that is thrown if a problem occurs.
     * @throws SendMessageFailedException
     *             The exception that is thrown if sending the message failed.
     */
    void sendMessage(Message message) throws ConnectionException, SendMessageFailedException;

    /**
     * Call after calling sendMessage.
     */
    void finishSend();
}
