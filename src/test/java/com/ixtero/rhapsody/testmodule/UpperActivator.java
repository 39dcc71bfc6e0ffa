/*
 * Registers the upper-case filter as an OSGi FilterRegistration service when the bundle starts;
 * the framework removes a bundle's registrations when it stops, so stop does nothing.
 */
package com.ixtero.rhapsody.testmodule;

import com.ixtero.rhapsody.module.FilterRegistration;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** A module's activator: registers its filter type. */
public class UpperActivator implements BundleActivator {
	@Override
	public void start(BundleContext context) {
		context.registerService(FilterRegistration.class.getName(),
				new FilterRegistration("Upper", "Upper case", "Utility", UpperFilter.class, null, null), null);
	}

	@Override
	public void stop(BundleContext context) {
	}
}
