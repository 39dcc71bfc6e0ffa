/*
 * Contract for a communication point type as the registry exposes it: implementation class,
 * supported mode, whether it has a single connection, property lists, instance creation, class
 * loader, persistent map record types, an internal flag and module command dispatch.
 */
package com.ixtero.rhapsody.module;

import com.ixtero.rhapsody.module.communicationpoint.CommunicationPoint;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo;
import com.ixtero.rhapsody.module.communicationpoint.SupportedMode;

import java.util.List;

public interface CommunicationPointType extends ComponentType {
	
	Class<? extends CommunicationPoint> getCommunicationPointClass();

	SupportedMode getImplementationKind();
	
	boolean hasSingleConnection();

	List<String> getPublishedProperties();
	
	List<String> getRequiredProperties();
	
	List<String> getOptionalProperties();
	
	CommunicationPoint createInstance(CommunicationPointInfo info) throws ComponentTypeCreationException;
	
	ClassLoader getClassLoader();
	
	List<PersistentMapRecordType> getPersistentMapRecordTypes();
	
	boolean isInternalType();
	
	ModuleCommandResult invokeModuleCommand(String commandName, ModuleCommandParameters parameters);
}
