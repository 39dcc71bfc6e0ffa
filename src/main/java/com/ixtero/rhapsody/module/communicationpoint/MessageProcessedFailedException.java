package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Class MessageProcessedFailedException.
 * <p>
 * An exception to indicate that handling the processed state of a message has failed.
 * 
 */
public class MessageProcessedFailedException extends CommunicationPointException {

    /**
     * Creates a new MessageProcessedFailedException.
     * 
     * @param message
     *            the message.
     */
    public MessageProcessedFailedException(String message) {
        super(message);
    }

    /**
     * Creates a new MessageProcessedFailedException.
     * 
     * @param message
     *            the message.
     * @param cause
     *            the cause.
     */
    public MessageProcessedFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 7308227290013168840L;
}
