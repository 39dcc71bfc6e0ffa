package com.ixtero.rhapsody.module;

/**
 * The Interface PropertyPublisher.
 * <p>
 * Modules implement this interface to declare the message properties they publish for other modules to use.
 */
public interface PropertyPublisher {

    /**
     * Gets the published message properties for this module.
     * 
     * @return the array of published message properties.
     */
    String[] getPublishedMessageProperties();
}
