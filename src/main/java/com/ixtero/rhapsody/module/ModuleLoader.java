package com.ixtero.rhapsody.module;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The Interface ModuleLoader.
 * <p>
 * Manages the module jar files.
 */
public interface ModuleLoader {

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
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void removeModuleJar(String moduleName) throws IOException;

    /**
     * Gets the module jar file.
     * 
     * @param moduleName
     *            the module name
     * @return the module jar file
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    byte[] getModuleJar(String moduleName) throws IOException;

    /**
     * Returns the last modification date of the module jar file.
     * 
     * @param moduleName
     *            the module name
     * @return the modification date
     */
    long lastModified(String moduleName);

    /**
     * List current modules.
     * 
     * @return the modules, keyed by name.
     */
    Map<String, Long> listModules();

    /**
     * Backup the module loader configuration to the specified directory.
     * 
     * @param directory
     *            the directory to back-up to.
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void backup(File directory) throws IOException;
}
