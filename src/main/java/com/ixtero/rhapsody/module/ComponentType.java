/*
 * Common contract of component types: id, display and tooltip text, icon streams that can throw
 * IOException, property names and the owning registry.
 */
package com.ixtero.rhapsody.module;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ComponentType {
	String getID();
	
	String getDisplayName();
	
	String getTooltipText();
	
	InputStream getIcon() throws IOException;
	
	InputStream getSmallIcon() throws IOException;
	
	List<String> getPropertyList();
	
	ComponentTypeRegistry getRegistry();
}
