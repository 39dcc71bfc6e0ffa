/*
 * Checked exception declared by registry lookups when no component type matches a requested id,
 * optionally with a cause.
 */
package com.ixtero.rhapsody.module;

public final class ComponentTypeNotFoundException extends Exception {
	private static final long serialVersionUID = 3058598556911426621L;
	
	public ComponentTypeNotFoundException(String msg) {
		super(msg);
	}
	
	public ComponentTypeNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
