/*
 * Typed read access to keyed configuration values, with overloads that fall back to a supplied
 * default, plus list retrieval.
 */
package com.ixtero.rhapsody.module;

import java.util.Collection;

public interface Configuration {
	static final int INFINITE = -1;

	boolean getAsBoolean(final String key);
	
	boolean getAsBoolean(final String key, final boolean defaultValue);
	
	int getAsInt(final String key);
	
	int getAsInt(final String key, final int defaultValue);
	
	String get(String key);

	String get(String key, String defaultValue);
	
	Collection<Object> getAsList(String key);
}
