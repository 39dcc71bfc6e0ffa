/*
 * Gives tests one fixed component identity that serves as both communication point and filter
 * info: id 1, the given name, loggers named after it, and no route.
 */
package com.ixtero.rhapsody.module;

import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo;
import com.ixtero.rhapsody.module.filter.FilterInfo;
import com.ixtero.rhapsody.module.filter.RouteInfo;

import org.apache.log4j.Logger;

/** The component information the engine hands to a module's component. */
public class TestInfo implements CommunicationPointInfo, FilterInfo {
	private final String name;

	public TestInfo(String name) {
		this.name = name;
	}

	@Override
	public int getId() {
		return 1;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	@Override
	public Logger getLogger(String suffix) {
		// For name "poll" and suffix "x" the logger is "poll.x".
		return Logger.getLogger(name + "." + suffix);
	}

	@Override
	public RouteInfo getRoute() {
		return null;
	}
}
