package com.ixtero.rhapsody.module;

import org.apache.log4j.Logger;

public interface ComponentInfo {
	int getId();
	
	String getName();
	
	/**
	 * Get a log4j logger with the name of the current module.
	 * 
	 * @return a log4j logger for the current module.
	 */
	Logger getLogger();
	
	/**
	 * Get a log4j logger with a custom name.
	 * 
	 * @param name the suffix of the returned logger name.
	 * @return a log4j logger with the custom suffix.
	 */
	Logger getLogger(String name);
}
