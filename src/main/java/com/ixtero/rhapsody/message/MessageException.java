package com.ixtero.rhapsody.message;

/**
 * An exception that is thrown if a problem occurs with a message.
 * 
 */
public class MessageException extends Exception {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 2430951357046310428L;

    /**
     * Creates a new MessageException.
     * 
     * @param message
     *            the message.
     * @param cause
     *            the cause.
     */
    public MessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
