/*
 * Holds how to build one communication point type: its id, display name, implementation class,
 * icon resource names, optional command handler and persistent map record types.
 * createCommunicationPointInstance finds the implementation's public constructor that takes a
 * single CommunicationPointInfo and invokes it by reflection. Each reflective failure becomes a
 * ComponentTypeCreationException whose message joins STRINGS entries with the display name and
 * class name. Both constructors pass a null toolbar to ComponentRegistration, so getToolbar
 * returns null for these registrations.
 */
package com.ixtero.rhapsody.module;

import com.ixtero.rhapsody.module.communicationpoint.CommunicationPoint;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class CommunicationPointRegistration extends ComponentRegistration<CommunicationPoint> {
	/**
	 * The implementation class must expose a public constructor with exactly this parameter list,
	 * because getConstructor only matches public constructors.
	 */
	private static final Class<?>[] CONSTRUCTOR_PARAMETER_TYPES = new Class<?>[]{ CommunicationPointInfo.class };
	
	/**
	 * Kept as given and not copied, so getPersistentMapRecordTypes returns this same reference,
	 * including null if null was passed.
	 */
	private final List<PersistentMapRecordType> records;
	
	/**
	 * Message fragments for the creation exceptions, each computed once through decode when the
	 * class initialises.
	 */
	private static final String[] STRINGS = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode("")
	};
	
	// XOR-decodes a stored string with this class's five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			// The mask repeats every five characters, so index 7 takes 7 % 5 = 2 and gets the same
			// mask as index 2.
			switch (index % 5) {
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 44;
					break;
				default:
					mask = 123;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
	
	public CommunicationPointRegistration(String id, String displayName, Class<? extends CommunicationPoint> clazz, String iconName, String smallIconName, List<PersistentMapRecordType> records) {
		super(id, displayName, null, clazz, iconName, smallIconName);
		this.records = records;
	}

	public CommunicationPointRegistration(String id, String displayName, Class<? extends CommunicationPoint> clazz, String iconName, String smallIconName, List<PersistentMapRecordType> records, ModuleCommandHandler moduleCommandHandler) {
		super(id, displayName, null, clazz, iconName, smallIconName, moduleCommandHandler);
		this.records = records;
	}
	
	
	@SuppressWarnings("boxing")
	public CommunicationPoint createCommunicationPointInstance(CommunicationPointInfo info) throws ComponentTypeCreationException {
		// Store the class and name because they will be used quite often
		Class<? extends CommunicationPoint> moduleClass = getModuleClass();
		String displayName = getDisplayName();
		
		try {
			Constructor<? extends CommunicationPoint> constructor = moduleClass.getConstructor(CONSTRUCTOR_PARAMETER_TYPES);			
			return constructor.newInstance(info);
		} catch (NoSuchMethodException e) {
			throw new ComponentTypeCreationException(STRINGS[3] + displayName + STRINGS[8] + moduleClass.getName() + STRINGS[1], e);
		} catch (InvocationTargetException e) {
			// Reached when the constructor itself throws; the wrapping exception is kept as the
			// cause.
			throw new ComponentTypeCreationException(STRINGS[7] + displayName + STRINGS[8] + moduleClass.getName() + STRINGS[1], e);
		} catch (InstantiationException e) {
			throw new ComponentTypeCreationException(STRINGS[0] + displayName + STRINGS[8] + moduleClass.getName() + STRINGS[1], e);
		} catch (IllegalAccessException e) {
			throw new ComponentTypeCreationException(STRINGS[9] + displayName + STRINGS[8] + moduleClass.getName() + STRINGS[1], e);
		} catch (ClassCastException e) {
			// This case ends its message with a different closing fragment from the other cases.
			throw new ComponentTypeCreationException(STRINGS[4] + displayName + STRINGS[8] + moduleClass.getName() + STRINGS[2], e);
		} catch (NoClassDefFoundError e) {
			// An Error is caught here as well, so a dependency class of the module that cannot be
			// loaded is reported as a checked creation failure instead of propagating.
			throw new ComponentTypeCreationException(STRINGS[5] + displayName + STRINGS[8] + moduleClass.getName() + STRINGS[6], e);
		}
	}

	public ClassLoader getClassLoader() {
		// Read from the implementation class on each call, so a module loaded by its own loader
		// reports that loader; Class.getClassLoader returns null for bootstrap classes.
		return getModuleClass().getClassLoader();
	}

	
	public List<PersistentMapRecordType> getPersistentMapRecordTypes() {
		return records;
	}
}
