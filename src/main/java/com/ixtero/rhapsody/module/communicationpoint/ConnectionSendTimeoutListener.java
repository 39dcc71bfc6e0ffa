package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Interface ConnectionSendTimeoutListener.
 * <p>
 * Notified when a connection has timed out waiting for a response to a request.
 * 
 */
public interface ConnectionSendTimeoutListener {

    /**
     * Called to indicate a send-message timeout.
     * 
     * @return the listener's result for the timeout
     */
    boolean sendTimeoutOccurred();
}
