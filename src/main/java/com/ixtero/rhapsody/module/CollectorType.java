/*
 * Describes a collector component type: it reports its MessageCollector implementation class and
 * builds a collector from the given filter info.
 */
package com.ixtero.rhapsody.module;

import com.ixtero.rhapsody.module.filter.FilterInfo;
import com.ixtero.rhapsody.module.filter.MessageCollector;

public interface CollectorType extends ComponentType {

	Class<? extends MessageCollector> getCollectorClass();
	
	MessageCollector createInstance(FilterInfo filterInfo) throws ComponentTypeCreationException;
	
}
