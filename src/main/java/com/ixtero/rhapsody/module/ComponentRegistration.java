/*
 * Package-private base that holds the data all component registrations share: id, display name,
 * toolbar, implementation class, icon resource names and an optional command handler. Icons are
 * resolved as resources relative to the implementation class. Module commands are forwarded only
 * when a handler is present and reports that it has the command. Otherwise the caller gets a
 * ModuleCommandFailure result rather than an exception.
 */
package com.ixtero.rhapsody.module;

import java.net.URL;

class ComponentRegistration<T> {	
	private final String id;
	private final String displayName;
	private final String toolbar;
	private final Class<? extends T> clazz;
	protected final String iconName;
	protected final String smallIconName;
	/**
	 * Stays null when the six-argument constructor is used, and invokeModuleCommand then returns a
	 * failure on every call.
	 */
	private ModuleCommandHandler moduleCommandHandler;
	
	private static final String[] STRINGS = { decode(""), decode(""), decode("") };
	
	// XOR-decodes a stored string with this class's five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 62;
					break;
				default:
					mask = 10;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	public ComponentRegistration(String id, String displayName, String toolbar, Class<? extends T> clazz, String iconName, String smallIconName) {
		this.id = id;
		this.displayName = displayName;
		this.toolbar = toolbar;
		this.clazz = clazz;
		this.iconName = iconName;
		this.smallIconName = smallIconName;
	}

	public ComponentRegistration(String id, String displayName, String toolbar, Class<? extends T> clazz, String iconName, String smallIconName, ModuleCommandHandler moduleCommandHandler) {
		this(id, displayName, toolbar, clazz, iconName, smallIconName);
		this.moduleCommandHandler = moduleCommandHandler;
	}

	public String getId() {
		return id;
	}

	public String getToolbar() {
		return toolbar;
	}
	
	public Class<? extends T> getModuleClass() {
		return clazz;
	}

	public String getDisplayName() {
		return displayName;
	}

	public URL getIcon() {
		// Returns null when no icon name was given; Class.getResource resolves a relative name
		// against the class's package and returns null when nothing is found.
		return this.iconName == null ? null : this.clazz.getResource(this.iconName);
	}

	public URL getSmallIcon() {
		return this.smallIconName == null ? null : this.clazz.getResource(this.smallIconName);
	}

	public ModuleCommandResult invokeModuleCommand(String commandName, ModuleCommandParameters parameters) {
		// The checks run in order: missing handler, then unknown command, then dispatch, so
		// hasCommand is never called on a null handler.
		if (moduleCommandHandler == null) {
			return new ModuleCommandFailure(STRINGS[2] + id + STRINGS[1]);
		} else if (!moduleCommandHandler.hasCommand(commandName)) {
			return new ModuleCommandFailure(STRINGS[0] + commandName + "");
		} else {
			return moduleCommandHandler.invokeCommand(commandName, parameters);	
		}
	}
	
	/**
	 * Inner, non-static result whose isSuccess is always false and whose getResult returns the
	 * failure message text.
	 */
	class ModuleCommandFailure implements ModuleCommandResult {
		private final String failureMessage;
		
		public ModuleCommandFailure(String failureMessage) {
			this.failureMessage = failureMessage;
		}
		
		@Override
		public boolean isSuccess() {
			return false;
		}

		@Override
		public Object getResult() {
			return failureMessage;
		}
	}
}
