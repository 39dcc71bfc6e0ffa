/*
 * Looks up registered component types by id, throwing ComponentTypeNotFoundException when none
 * matches, and lists all filter, communication point and collector types.
 */
package com.ixtero.rhapsody.module;

import java.util.List;

public interface ComponentTypeRegistry {	
	CommunicationPointType getCommunicationPointType(String id) throws ComponentTypeNotFoundException;
	
	FilterType getFilterType(String id) throws ComponentTypeNotFoundException;
	
	CollectorType getCollectorType(String id) throws ComponentTypeNotFoundException;
	
	List<FilterType> getFilterTypes();
	
	List<CommunicationPointType> getCommunicationPointTypes();
	
	List<CollectorType> getCollectorTypes();
}
