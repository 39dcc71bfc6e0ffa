package com.ixtero.rhapsody.module;

/**
 * The Interface PropertySubscriber. Modules implement this interface to declare the required and optional message
 * properties they use.
 */
public interface PropertySubscriber {

    /**
     * Gets the list of required message properties.
     * 
     * @return the array of required message properties.
     */
    String[] getRequiredMessageProperties();

    /**
     * Gets the list of optional message properties.
     * 
     * @return the array of optional message properties.
     */
    String[] getOptionalMessageProperties();

}
