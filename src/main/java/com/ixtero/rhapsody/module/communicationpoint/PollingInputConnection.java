package com.ixtero.rhapsody.module.communicationpoint;

/**
 * The Interface PollingInputConnection.
 * <p>
 * A connection that is polled for input.
 * 
 */
public interface PollingInputConnection extends CommunicationPointConnection {

    /**
     * Checks if input is available.
     * 
     * @return true, if successful
     * @throws ConnectionFailedException
     *             The exception that is thrown if a problem occurs.
     */
    boolean isInputAvailable() throws ConnectionFailedException;
    
    /**
     * Returns the polling refresh delay.
     * 
     * @return the delay between polls
     */
    int getRefreshDelay();

}
