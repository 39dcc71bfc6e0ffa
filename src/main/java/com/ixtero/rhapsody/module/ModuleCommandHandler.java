package com.ixtero.rhapsody.module;

/**
 * The Interface ModuleCommandHandler.
 * <p>
 * Lets a module perform named commands on request.
 */

public interface ModuleCommandHandler {

    /**
     * Checks for command support.
     * 
     * @param command
     *            the command name
     * @return true, if successful
     */
    boolean hasCommand(String command);

    /**
     * Invokes the the named command.
     * 
     * @param commandName
     *            the command name.
     * @param parameters
     *            the command parameters.
     * @return the module command result
     */
    ModuleCommandResult invokeCommand(String commandName, ModuleCommandParameters parameters);
}
