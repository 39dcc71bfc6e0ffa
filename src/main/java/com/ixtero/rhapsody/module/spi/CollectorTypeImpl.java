/*
 * Describes one kind of message collector by wrapping the class from a
 * MessageCollectorRegistration and building instances of it through reflection. At construction it
 * makes one probe instance with a StartupFilterInfo, reads that instance's property names and
 * appends DEFAULT_COLLECTOR_PROPERTIES. The collector class must therefore already be
 * constructible and answer getPropertyList before the type can exist. Later calls to
 * createInstance use the same public constructor taking a FilterInfo and turn each reflective
 * failure into a ComponentTypeCreationException.
 */
package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.module.CollectorType;
import com.ixtero.rhapsody.module.ComponentTypeCreationException;
import com.ixtero.rhapsody.module.ComponentTypeRegistry;
import com.ixtero.rhapsody.module.MessageCollectorRegistration;
import com.ixtero.rhapsody.module.filter.FilterInfo;
import com.ixtero.rhapsody.module.filter.MessageCollector;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class CollectorTypeImpl implements CollectorType {

	private final Class<? extends MessageCollector> clazz;

	private final String displayName;

	private final String id;

	private final ComponentTypeRegistry registry;

	private final String tooltipText;

	private final List<String> configurationProperties;

	/**
	 * Signature the collector class must expose as a public constructor; getConstructor matches it
	 * exactly, so a constructor taking a subtype or extra arguments is not found.
	 */
	private static final Class<?>[] CONSTRUCTOR_PARAMETER_TYPES;

	private static final String[] MESSAGES;

	static {
		// Entries are picked by index in createInstance and the constructor, so adding or
		// reordering entries shifts those indexes.
		MESSAGES = new String[] { decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode("") };

		// The field is declared below, but as a static final without an initializer it is assigned
		// exactly once here; callers cannot modify the list.
		DEFAULT_COLLECTOR_PROPERTIES = Collections.unmodifiableList(Arrays
				.asList(decode(""), decode(""), decode("")));

		CONSTRUCTOR_PARAMETER_TYPES = new Class[] { FilterInfo.class };
	}

	static final List<String> DEFAULT_COLLECTOR_PROPERTIES;

	CollectorTypeImpl(ComponentTypeRegistry registry,
			MessageCollectorRegistration registration)
			throws ComponentTypeCreationException {

		this.registry = registry;
		this.id = registration.getId();
		this.displayName = registration.getDisplayName();
		this.tooltipText = registration.getDisplayName();
		// clazz must be set before the probe call below, since createInstance reads it.
		this.clazz = registration.getModuleClass();

		try {
			// The probe instance exists only to read its property list and is not kept.
			MessageCollector collector = this.createInstance(new StartupFilterInfo(
					this.id));
			List<String> list = new ArrayList<>();
			for (String property : collector.getPropertyList())
				list.add(property);
			// Collector-specific properties come first, then the defaults; duplicates are not
			// removed.
			list.addAll(DEFAULT_COLLECTOR_PROPERTIES);
			this.configurationProperties = Collections.unmodifiableList(list);
		} catch (ComponentTypeCreationException ctce) {
			throw ctce;
		} catch (Throwable t) {
			throw new ComponentTypeCreationException(MESSAGES[10]
					+ (null == this.clazz ? this.id : this.clazz.getName()), t);
		}

	}

	@Override
	public Class<? extends MessageCollector> getCollectorClass() {

		return this.clazz;
	}

	@Override
	public String getID() {

		return this.id;
	}

	@Override
	public String getDisplayName() {

		return this.displayName;
	}

	@Override
	public String getTooltipText() {

		return this.tooltipText;
	}

	@Override
	public InputStream getIcon() {
		return null;
	}

	@Override
	public InputStream getSmallIcon() {
		return null;
	}

	@Override
	public List<String> getPropertyList() {

		return this.configurationProperties;
	}

	@Override
	public String toString() {

		return this.id;
	}

	@Override
	public MessageCollector createInstance(FilterInfo filterInfo)
			throws ComponentTypeCreationException {

		try {
			Constructor<? extends MessageCollector> constructor = this.clazz.getConstructor(CONSTRUCTOR_PARAMETER_TYPES);
			return constructor.newInstance(filterInfo);
		} catch (NoSuchMethodException nsme) {
			throw new ComponentTypeCreationException(MESSAGES[9] + this.displayName + MESSAGES[5]
					+ this.clazz.getName() + MESSAGES[6], nsme);
		} catch (InvocationTargetException ite) {
			throw new ComponentTypeCreationException(MESSAGES[8] + this.displayName + MESSAGES[5]
					+ this.clazz.getName() + MESSAGES[6], ite);
		} catch (InstantiationException ie) {
			throw new ComponentTypeCreationException(MESSAGES[4] + this.displayName + MESSAGES[5]
					+ this.clazz.getName() + MESSAGES[6], ie);
		} catch (IllegalAccessException iae) {
			throw new ComponentTypeCreationException(MESSAGES[3] + this.displayName + MESSAGES[5]
					+ this.clazz.getName() + MESSAGES[6], iae);
		} catch (ClassCastException cce) {
			throw new ComponentTypeCreationException(MESSAGES[2] + this.displayName + MESSAGES[5]
					+ this.clazz.getName() + MESSAGES[7], cce);
		} catch (NoClassDefFoundError ncdfe) {
			throw new ComponentTypeCreationException(MESSAGES[1] + this.displayName + MESSAGES[5]
					+ this.clazz.getName() + MESSAGES[0], ncdfe);
		}
	}

	@Override
	public ComponentTypeRegistry getRegistry() {
		return this.registry;

	}

	public boolean isTypeAvailable() {
		return true;
	}

	// Strings are stored encoded; decoding is a fixed XOR over the characters.
	private static String decode(String encoded) {
		return xorDecode(toChars(encoded));
	}

	/**
	 * A string of exactly one character gets an extra XOR with 0xf on top of its position key.
	 */
	private static char[] toChars(String encoded) {
		char cs[] = encoded.toCharArray();
		if (cs.length == 1)
			cs[0] ^= 0xf;
		return cs;
	}

	private static String xorDecode(char[] cs) {
		int l = cs.length;
		for (int i = 0; i < l; ++i) {
			// The key cycles every five characters, so index 7 uses the same key as index 2.
			switch (i % 5) {
			case 0: {
				cs[i] ^= 'e';
				break;
			}
			case 1: {
				cs[i] ^= '\b';
				break;
			}
			case 2: {
				cs[i] ^= 'P';
				break;
			}
			case 3: {
				cs[i] ^= '1';
				break;
			}
			default: {
				cs[i] ^= 15;
				break;
			}
			}
		}
		// Interning returns the pooled instance, so equal decoded strings share one object.
		return new String(cs).intern();
	}
}
