package com.ixtero.rhapsody.module;

import java.io.IOException;

/**
 * The Interface Rhapsody2ModuleLoader.
 * <p>
 * Manages the module jar files.
 */
public interface Rhapsody2ModuleLoader {

    /**
     * Adds a module jar file.
     * 
     * @param moduleName
     *            the name of the module
     * @param jarFile
     *            the module jar file
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void addModuleJar(String moduleName, byte[] jarFile) throws IOException;

    /**
     * Removes the named module.
     * 
     * @param moduleName
     *            the name of the module
     */
    void removeModuleJar(String moduleName);

    /**
     * Returns the last modification date of the module jar file.
     * 
     * @param moduleName
     *            the module name
     * @return the modification date
     */
    long lastModified(String moduleName);
}
