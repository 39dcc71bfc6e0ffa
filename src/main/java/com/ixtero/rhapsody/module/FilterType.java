/*
 * Contract for a filter component type: its implementation class, kind, toolbar name, property
 * lists, instance creation from FilterInfo and the class loader to use.
 */
package com.ixtero.rhapsody.module;

import com.ixtero.rhapsody.module.filter.Filter;
import com.ixtero.rhapsody.module.filter.FilterInfo;

import java.util.List;

public interface FilterType extends ComponentType {
	
	Class<? extends Filter> getFilterClass();
	
	Filter.FilterKind getKind();

	String getToolbarName();

	List<String> getPublishedProperties();
	
	List<String> getRequiredProperties();
	
	List<String> getOptionalProperties();
	
	Filter createInstance(FilterInfo info) throws ComponentTypeCreationException;
	
	ClassLoader getClassLoader();
}
