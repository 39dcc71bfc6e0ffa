package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Exceptions that relate to a connection.
 * <p>
 * This could be during the connect, runtime, or disconnect.
 * 
 */
public abstract class ConnectionException extends CommunicationPointException {

    /**
     * Creates a new ConnectionException.
     * 
     * @param message
     *            the message.
     */
    ConnectionException(String message) {
        super(message);
    }

    /**
     * Creates a new ConnectionException.
     * 
     * @param message
     *            the message.
     * @param cause
     *            the cause.
     */
    ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
