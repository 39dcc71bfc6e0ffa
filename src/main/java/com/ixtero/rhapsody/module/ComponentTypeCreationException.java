/*
 * Checked exception signalling that a component instance could not be created, optionally carrying
 * the underlying cause.
 */
package com.ixtero.rhapsody.module;

public final class ComponentTypeCreationException extends Exception {
	private static final long serialVersionUID = -5387016283494719796L;
	
	public ComponentTypeCreationException(String msg) {
		super(msg);
	}
	
	public ComponentTypeCreationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
