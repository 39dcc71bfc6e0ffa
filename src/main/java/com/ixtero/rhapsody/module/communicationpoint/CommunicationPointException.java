package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The base class for communication-point exceptions.
 * <p>
 * All communication point exceptions inherit from this class.
 * 
 */
public class CommunicationPointException extends Exception {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -3665296585575700999L;

    /**
     * Creates a new CommunicationPointException.
     * 
     * @param message
     *            the message.
     */
    public CommunicationPointException(String message) {
        super(message);
    }

    /**
     * Creates a new CommunicationPointException.
     * 
     * @param message
     *            the message.
     * @param cause
     *            the cause.
     */
    public CommunicationPointException(String message, Throwable cause) {
        super(message, cause);
    }
}
