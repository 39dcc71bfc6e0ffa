package com.ixtero.rhapsody.module;

/**
 * Result type returned from a module command call.
 */

public interface ModuleCommandResult {

    /**
     * Checks if the command was successful.
     * 
     * @return {@code true}, if successful
     */
    boolean isSuccess();

    /**
     * Gets the result.
     * 
     * @return the result
     */
    Object getResult();
}
