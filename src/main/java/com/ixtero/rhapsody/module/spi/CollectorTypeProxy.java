/*
 * Stands in for a collector type known only by its id, so references to it can exist before the
 * real CollectorType is available. While no delegate is set, each query gets a fallback answer
 * (the id as name, no icons, no properties), and createInstance returns an UnknownCollector. Once
 * setCollectorType supplies a type, calls are forwarded to it. The registry is always the proxy's
 * own, never the delegate's.
 */
package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.module.CollectorType;
import com.ixtero.rhapsody.module.ComponentTypeCreationException;
import com.ixtero.rhapsody.module.ComponentTypeRegistry;
import com.ixtero.rhapsody.module.Configuration;
import com.ixtero.rhapsody.module.filter.FilterConfigurationException;
import com.ixtero.rhapsody.module.filter.FilterInfo;
import com.ixtero.rhapsody.module.filter.MessageCollector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

final class CollectorTypeProxy implements CollectorType {
	/**
	 * Placeholder collector that passes messages through unchanged and rejects any attempt to
	 * configure it, naming the filter in the error.
	 */
	public static final class UnknownCollector implements MessageCollector {

		private final FilterInfo filterInfo;
		private static final String[] MESSAGES = new String[] {
				decode(""), decode("") };

		UnknownCollector(FilterInfo filterInfo) {

			this.filterInfo = filterInfo;
		}

		@Override
		public Message[] addMessage(Message message, int filterIndex) {

			// The message is returned alone, so it is never held back for a collection.
			return new Message[] { message };
		}

		@Override
		public void configure(Configuration configuration)
				throws FilterConfigurationException {

			// Configuration always fails, so a filter using an unloaded collector type cannot be
			// set up.
			throw new FilterConfigurationException(MESSAGES[0]
					+ filterInfo.getName() + MESSAGES[1]);
		}


		@Override
		public Message[] getCollectionContaining(Message message) {

			return new Message[] { message };
		}

		@Override
		public String[] getPropertyList() {

			return new String[] {};
		}

		@Override
		public void reset() {

			// do nothing.
		}

		// Strings are stored encoded; decoding is a fixed XOR over the characters.
		private static String decode(String encoded) {

			char[] result = encoded.toCharArray();

			for (int pos = 0; pos < result.length; pos = pos + 1) {
				int xor;

				// Each position uses its own key, repeating every five characters; this key set
				// differs from the one in CollectorTypeImpl.
				switch (pos % 5) {

				case 0:
					xor = '1';
					break;

				case 1:
					xor = 'l';
					break;

				case 2:
					xor = 'P';
					break;

				case 3:
					xor = ']';
					break;

				default:
					xor = '<';
					break;

				}

				result[pos] = (char) (result[pos] ^ xor);
			}

			return new String(result).intern();
		}
	}

	private final ComponentTypeRegistry registry;

	private final String id;

	/**
	 * Volatile so that a delegate set by setCollectorType in one thread is seen by readers in
	 * others; null means the type is not loaded.
	 */
	private volatile CollectorType delegate;

	CollectorTypeProxy(ComponentTypeRegistry registry, String id,
			CollectorType delegate) {

		this.registry = registry;
		this.id = id;

		this.delegate = delegate;
	}

	/**
	 * Passing null returns the proxy to its unloaded fallbacks.
	 */
	void setCollectorType(CollectorType type) {

		this.delegate = type;
	}

	@Override
	public MessageCollector createInstance(FilterInfo filterInfo)
			throws ComponentTypeCreationException {

		// The fallback collector is created here directly, not through the registry.
		return this.isLoaded() ? this.delegate.createInstance(filterInfo)
				: new UnknownCollector(filterInfo);
	}

	@Override
	public Class<? extends MessageCollector> getCollectorClass() {

		return this.isLoaded() ? this.delegate.getCollectorClass()
				: UnknownCollector.class;
	}

	@Override
	public String getDisplayName() {

		return this.isLoaded() ? this.delegate.getDisplayName() : this.id;
	}

	@Override
	public String getID() {

		return this.isLoaded() ? this.delegate.getID() : this.id;
	}

	@Override
	public InputStream getIcon() throws IOException {

		return this.isLoaded() ? this.delegate.getIcon() : null;
	}

	@Override
	public List<String> getPropertyList() {

		return this.isLoaded() ? this.delegate.getPropertyList()
				: Collections.<String> emptyList();
	}

	@Override
	public ComponentTypeRegistry getRegistry() {

		return this.registry;
	}

	@Override
	public InputStream getSmallIcon() throws IOException {

		return this.isLoaded() ? this.delegate.getSmallIcon() : null;
	}

	@Override
	public String getTooltipText() {

		return this.isLoaded() ? this.delegate.getTooltipText() : "";
	}

	boolean isLoaded() {

		return this.delegate != null;
	}
}
