/*
 * Stands in for a filter type that may not be loaded yet. Every query reads the current delegate
 * once and forwards to it if present. If no delegate is present, it answers with a fallback: the
 * UnknownFilter placeholder, the stored id, empty lists or null. setFilterType can install,
 * replace or clear the delegate at any time, and isLoaded reports whether one is present. The
 * placeholder filter hands messages back unchanged but refuses to be configured.
 */
package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.message.MessageException;
import com.ixtero.rhapsody.module.ComponentTypeCreationException;
import com.ixtero.rhapsody.module.ComponentTypeRegistry;
import com.ixtero.rhapsody.module.Configuration;
import com.ixtero.rhapsody.module.FilterType;
import com.ixtero.rhapsody.module.filter.AbstractFilter;
import com.ixtero.rhapsody.module.filter.Filter;
import com.ixtero.rhapsody.module.filter.FilterConfigurationException;
import com.ixtero.rhapsody.module.filter.FilterInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

final class FilterTypeProxy implements FilterType {

    private final ComponentTypeRegistry registry;
    private final String id;
    /**
     * Volatile so that a delegate set on one thread is seen by readers on other threads; null
     * means the type is not loaded.
     */
    private volatile FilterType delegate;

    FilterTypeProxy(ComponentTypeRegistry registry, String filterTypeID, FilterType delegate) {
        this.registry = registry;
        this.id = filterTypeID;
        this.delegate = delegate;
    }

    /**
     * Passing null puts the proxy back into fallback mode.
     */
    void setFilterType(FilterType delegate) {
        this.delegate = delegate;
    }

    @Override
    public Filter createInstance(FilterInfo filterInfo) throws ComponentTypeCreationException {
        // Read once into a local so that the null check and the forwarded call use the same
        // delegate even if setFilterType runs in between; the other methods follow the same
        // pattern.
        FilterType del = delegate;
        if (del == null) {
            // Without a delegate, callers still get a working placeholder filter instead of an
            // exception.
            return new UnknownFilter(filterInfo);
        } else {
            return del.createInstance(filterInfo);
        }
    }

    @Override
    public Class<? extends Filter> getFilterClass() {
        FilterType del = delegate;

        if (del == null) {
            return UnknownFilter.class;
        } else {
            return del.getFilterClass();
        }
    }

    @Override
    public Filter.FilterKind getKind() {
        FilterType del = delegate;

        if (del == null) {
            // The fallback kind matches the placeholder, which keeps no state between messages.
            return Filter.FilterKind.UNLIMITED_CONCURRENCY;
        } else {
            return del.getKind();
        }
    }

    @Override
    public List<String> getOptionalProperties() {
        FilterType del = delegate;

        if (del == null) {
            return Collections.emptyList();
        } else {
            return del.getOptionalProperties();
        }
    }

    @Override
    public List<String> getPublishedProperties() {
        FilterType del = delegate;

        if (del == null) {
            return Collections.emptyList();
        } else {
            return del.getPublishedProperties();
        }
    }

    @Override
    public List<String> getRequiredProperties() {
        FilterType del = delegate;

        if (del == null) {
            return Collections.emptyList();
        } else {
            return del.getRequiredProperties();
        }
    }

    @Override
    public String getToolbarName() {
        FilterType del = delegate;

        if (del == null) {
            return "";
        } else {
            return del.getToolbarName();
        }
    }

    @Override
    public String getDisplayName() {
        FilterType del = delegate;

        if (del == null) {
            // Without a delegate, the raw id stands in for a readable name; getTooltipText uses
            // the same fallback.
            return id;
        } else {
            return del.getDisplayName();
        }
    }

    @Override
    public String getID() {
        FilterType del = delegate;

        if (del == null) {
            // Once loaded, this returns the delegate's own ID rather than the id given to the
            // constructor.
            return id;
        } else {
            return del.getID();
        }
    }

    @Override
    public InputStream getIcon() throws IOException {
        FilterType del = delegate;

        if (del == null) {
            return null;
        } else {
            return del.getIcon();
        }
    }

    @Override
    public List<String> getPropertyList() {
        FilterType del = delegate;

        if (del == null) {
            return Collections.emptyList();
        } else {
            return del.getPropertyList();
        }
    }

    @Override
    public ComponentTypeRegistry getRegistry() {
        // The registry comes from the constructor and does not depend on whether a delegate is
        // set.
        return registry;
    }

    @Override
    public InputStream getSmallIcon() throws IOException {
        FilterType del = delegate;

        if (del == null) {
            return null;
        } else {
            return del.getSmallIcon();
        }
    }

    @Override
    public String getTooltipText() {
        FilterType del = delegate;

        if (del == null) {
            return id;
        } else {
            return del.getTooltipText();
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        FilterType del = delegate;

        if (del == null) {
            return null;
        } else {
            return del.getClassLoader();
        }
    }

    boolean isLoaded() {
        // Reflects only the current delegate, so it can turn false again after
        // setFilterType(null).
        return (delegate != null);
    }

    /**
     * Placeholder used while the real filter type is missing, so a configuration that names the
     * type can still be built and run.
     */
    public static final class UnknownFilter extends AbstractFilter {

        // Encoded texts, decoded once when the class is loaded.
        private static final String[] STRINGS = { decode(""), decode("") };

        /**
         * Same position-keyed XOR scheme as in FilterTypeImpl but with its own keys; for example,
         * index 3 uses key 65 and index 8 uses 8 % 5 = 3 and so key 65 again.
         */
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 51;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 65;
                        break;
                    default:
                        key = 80;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        UnknownFilter(FilterInfo filterInfo) {
            super(filterInfo);
        }

        @Override
        public void doConfigure(Configuration confObj) throws FilterConfigurationException {
            // Configuration always fails, with a message built from the two stored texts around
            // the filter's configured name.
            throw new FilterConfigurationException(STRINGS[0] + getFilterInfo().getName() + STRINGS[1]);
        }

        @Override
        public Message[] doProcessMessage(Message[] messages) throws MessageException {
            // Returns the same array it received, so messages pass through unchanged.
            return messages;
        }

        @Override
        public String[] getPropertyList() {
            // A new empty array each call, so no configuration properties are offered.
            return new String[0];
        }
    }
}
