package com.ixtero.rhapsody.module;

/**
 * Module Command parameters.
 */

public interface ModuleCommandParameters {

    /**
     * Gets the number of parameters.
     * 
     * @return the number of parameters
     */
    int getNumberOfParameters();

    /**
     * Gets a parameter by number.
     * 
     * @param number
     *            the parameter number
     * @return the parameter
     */
    Object getParameter(int number);
}
