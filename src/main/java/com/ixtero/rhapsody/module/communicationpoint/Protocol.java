package com.ixtero.rhapsody.module.communicationpoint;

import com.ixtero.rhapsody.message.Message;

/**
 * The Interface Protocol.
 * <p>
 * A Protocol encodes Messages into a stream of bytes and decodes streams of bytes into Messages, using a
 * {@link TransportConnection}.
 * <p>
 * LifeCycle of a Protocol:
 * <ol>
 * <li>{@link #initialise}</li>
 * <li>{@link #receiveMessage(Message)}</li>
 * <li>{@link #initSend()}, {@link #sendMessage(Message)}, {@link #finishSend()}</li>
 * <li>{@link #shutdown()}</li>
 * <li>{@link #cleanup()}</li>
 * </ol>
 * 
 */
public interface Protocol {

    /**
     * Initialise the protocol.
     * This provides the protocol with a {@link TransportConnection}, which it can read from and write to.
     * 
     * @param connection
     *            the connection that this protocol has been created for.
     * @throws ConnectionException
     *             if the protocol cannot be initialised.
     */
    void initialise(TransportConnection connection) throws ConnectionException;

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
     * Read a message from the connection / transport.
     * 
     * @param message
     *            the message to read into.
     * 
     * @return <code>true</code> if a message was read; <code>false</code> if there are no more messages to read.
     * @throws ConnectionException
     *             If there was an error reading the message.
     */
    boolean receiveMessage(Message message) throws ConnectionException;

    /**
     * Call prior to calling sendMessage.
     * @throws ConnectionException the connection exception
     */
    void initSend() throws ConnectionException;
    
    /**
     * Send a message over the connection / transport.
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
    
    /**
     * Initiates an orderly shutdown of this Protocol.
     */
    void shutdown();

    /**
     * Releases <b>ALL</b> resources.
     */
    void cleanup();
}
