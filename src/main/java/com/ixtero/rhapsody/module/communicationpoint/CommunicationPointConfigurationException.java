package com.ixtero.rhapsody.module.communicationpoint;

/**
 * An exception that is thrown if a configuration problem occurs.
 * 
 */
public class CommunicationPointConfigurationException extends CommunicationPointException {

    /**
     * Creates a new CommunicationPointConfigurationException.
     * 
     * @param message
     *            the message.
     */
    public CommunicationPointConfigurationException(String message) {
        super(message);
    }

    /**
     * Creates a new CommunicationPointConfigurationException.
     * 
     * @param message
     *            the message.
     * @param cause
     *            the cause.
     */
    public CommunicationPointConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 4977718563637904316L;
}
