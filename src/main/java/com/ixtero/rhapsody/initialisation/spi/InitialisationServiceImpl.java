package com.ixtero.rhapsody.initialisation.spi;

import com.ixtero.rhapsody.initialisation.InitialisationService;

import java.io.File;

/**
 * The InitialisationService of the engine: directories are named by system properties.
 */
public class InitialisationServiceImpl implements InitialisationService {

    /**
     * Returns the directory that the system property <code>name</code> names, else <code>defaultDirectory</code>.
     * A relative path is taken from the working directory; the directory is created when missing.
     * 
     * @see com.ixtero.rhapsody.initialisation.InitialisationService#getDirectory(java.lang.String, java.lang.String)
     */
    @Override
    public File getDirectory(String name, String defaultDirectory) {
        File directory = new File(System.getProperty(name, defaultDirectory)).getAbsoluteFile();
        directory.mkdirs();
        return directory;
    }
}
