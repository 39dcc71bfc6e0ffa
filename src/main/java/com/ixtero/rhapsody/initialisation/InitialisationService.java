package com.ixtero.rhapsody.initialisation;

import java.io.File;

/**
 * The Interface InitialisationService.
 * <p>
 * Tells the engine's components where their directories are.
 */
public interface InitialisationService {

    /**
     * Returns the directory that the named configuration variable gives.
     * 
     * @param name
     *            the name of the configuration variable
     * @param defaultDirectory
     *            the directory to use when the variable is not set
     * @return the directory
     */
    File getDirectory(String name, String defaultDirectory);
}
