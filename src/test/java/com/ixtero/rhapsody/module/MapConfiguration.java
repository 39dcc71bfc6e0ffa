/*
 * Builds a Configuration for tests from alternating key and value arguments held in a HashMap.
 * Each typed getter parses the stored string on every call. The defaulted getters fall back only
 * when the key is absent, so a key that is present but unparsable still throws.
 */
package com.ixtero.rhapsody.module;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** A Configuration over a map, as the engine would hand one to a module. */
public class MapConfiguration implements Configuration {
	private final Map<String, String> values = new HashMap<>();

	public MapConfiguration(String... keysAndValues) {
		// Arguments are read in pairs, so ("Port", "4000") stores Port=4000, and a repeated key
		// keeps its last value; an odd count makes the final key read past the end and throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			values.put(keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	@Override
	public boolean getAsBoolean(String key) {
		// A missing key gives false here, since Boolean.parseBoolean(null) is false.
		return Boolean.parseBoolean(get(key));
	}

	@Override
	public boolean getAsBoolean(String key, boolean defaultValue) {
		return values.containsKey(key) ? getAsBoolean(key) : defaultValue;
	}

	@Override
	public int getAsInt(String key) {
		// A missing key or a value such as "localhost" throws NumberFormatException.
		return Integer.parseInt(get(key));
	}

	@Override
	public int getAsInt(String key, int defaultValue) {
		return values.containsKey(key) ? getAsInt(key) : defaultValue;
	}

	@Override
	public String get(String key) {
		return values.get(key);
	}

	@Override
	public String get(String key, String defaultValue) {
		return values.getOrDefault(key, defaultValue);
	}

	@Override
	public Collection<Object> getAsList(String key) {
		// Tests must not ask for lists.
		throw new UnsupportedOperationException();
	}
}
