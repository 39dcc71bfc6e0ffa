/*
 * Callbacks invoked when a communication point, filter or collector type has been registered.
 */
package com.ixtero.rhapsody.module;

public interface ComponentTypeRegistrationListener {
	void communicationPointTypeRegistered(CommunicationPointType type);
	
	void filterTypeRegistered(FilterType type);
	
	void collectorTypeRegistered(CollectorType type);
}
