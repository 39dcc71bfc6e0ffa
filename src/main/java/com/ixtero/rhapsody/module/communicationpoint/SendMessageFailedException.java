package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Class SendMessageFailedException.
 * <p>
 * This exception is thrown when sending of a message has failed.
 * 
 */
public class SendMessageFailedException extends CommunicationPointException {

    /**
     * Creates a new SendMessageFailedException.
     * 
     * @param message
     *            the message.
     */
    public SendMessageFailedException(String message) {
        super(message);
    }

    /**
     * Creates a new SendMessageFailedException.
     * 
     * @param message
     *            the message.
     * @param cause
     *            the cause.
     */
    public SendMessageFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 5181710366531380775L;
}
