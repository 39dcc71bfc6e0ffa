/*
 * Registration of a filter type that builds Filter instances by reflection. createFilterInstance
 * finds the implementation's public constructor taking one FilterInfo and invokes it. Each
 * reflective failure and NoClassDefFoundError becomes a ComponentTypeCreationException whose
 * message joins STRINGS entries with the display name and class name. A toolbar is passed through
 * here, unlike communication point registrations. No command handler can be supplied, so the
 * inherited invokeModuleCommand always returns a failure for these registrations.
 */
package com.ixtero.rhapsody.module;

import com.ixtero.rhapsody.module.filter.Filter;
import com.ixtero.rhapsody.module.filter.FilterInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class FilterRegistration extends ComponentRegistration<Filter> {
    /**
     * getConstructor matches public constructors only, and only those with exactly this parameter
     * list.
     */
    private static final Class<?>[] CONSTRUCTOR_PARAMETER_TYPES = new Class<?>[]{FilterInfo.class};
    
    /**
     * Nine message fragments, each initialised once through decode when the class loads.
     */
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")
    };
    
    // XOR-decodes a stored string with this class's five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // index % 5 picks the mask, so positions 0, 5 and 10 share the first value.
            switch (index % 5) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 11;
                    break;
                default:
                    mask = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
    
    public FilterRegistration(String id, String name, String toolbar, Class<? extends Filter> clazz, String iconName, String smallIconName) {
		super(id, name, toolbar, clazz, iconName, smallIconName);
	}

    @SuppressWarnings("boxing")
	public Filter createFilterInstance(FilterInfo info) throws ComponentTypeCreationException {
        // Store the class and name because they will be used quite often
        Class<? extends Filter> moduleClass = getModuleClass();
        String displayName = getDisplayName();
		
		try {
	        Constructor<? extends Filter> constructor = moduleClass.getConstructor(CONSTRUCTOR_PARAMETER_TYPES);			
	        // Any exception thrown by the filter's constructor arrives wrapped in
	        // InvocationTargetException and is rethrown with that wrapper as the cause.
	        return constructor.newInstance(info);
		} catch (NoSuchMethodException e) {
			throw new ComponentTypeCreationException(STRINGS[0] + displayName + STRINGS[4] + moduleClass.getName() + STRINGS[6], e);
		} catch (InvocationTargetException e) {
			throw new ComponentTypeCreationException(STRINGS[8] + displayName + STRINGS[4] + moduleClass.getName() + STRINGS[6], e);
		} catch (InstantiationException e) {
			throw new ComponentTypeCreationException(STRINGS[2] + displayName + STRINGS[4] + moduleClass.getName() + STRINGS[6], e);
		} catch (IllegalAccessException e) {
			throw new ComponentTypeCreationException(STRINGS[7] + displayName + STRINGS[4] + moduleClass.getName() + STRINGS[6], e);
		} catch (ClassCastException e) {
			// This case closes its message with a different fragment from the other cases.
			throw new ComponentTypeCreationException(STRINGS[3] + displayName + STRINGS[4] + moduleClass.getName() + STRINGS[5], e);
		} catch (NoClassDefFoundError e) {
			throw new ComponentTypeCreationException(STRINGS[1] + displayName + STRINGS[4] + moduleClass.getName() + STRINGS[6], e);
		}
	}

	public ClassLoader getClassLoader() {
		// Read from the implementation class on each call rather than stored.
		return getModuleClass().getClassLoader();
	}
}
