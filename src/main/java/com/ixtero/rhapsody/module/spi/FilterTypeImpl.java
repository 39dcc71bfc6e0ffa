/*
 * Builds a fixed description of one filter type from a FilterRegistration. The constructor asks
 * the registration for a throwaway filter instance and reads its kind and property lists from it.
 * It copies them into unmodifiable lists and then deletes the instance. Any failure on the way
 * comes out as a ComponentTypeCreationException. After construction the getters return these
 * stored values, while createInstance and getClassLoader go back to the registration on every
 * call.
 */
package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.module.ComponentTypeCreationException;
import com.ixtero.rhapsody.module.ComponentTypeRegistry;
import com.ixtero.rhapsody.module.FilterRegistration;
import com.ixtero.rhapsody.module.FilterType;
import com.ixtero.rhapsody.module.PropertyPublisher;
import com.ixtero.rhapsody.module.PropertySubscriber;
import com.ixtero.rhapsody.module.filter.Filter;
import com.ixtero.rhapsody.module.filter.FilterInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterTypeImpl implements FilterType {

    private final ComponentTypeRegistry registry;
    private final String id;
    private final String displayName;
    private final String toolbar;
    private final String tooltipText;
    private final Class<? extends Filter> clazz;
    private final Filter.FilterKind kind;
    private final URL icon;
    private final URL smallIcon;
    private final List<String> publishedProperties;
    private final List<String> requiredProperties;
    private final List<String> optionalProperties;
    /**
     * The filter's own property list, preceded by STRINGS[0] unless the filter's kind is
     * UNLIMITED_CONCURRENCY.
     */
    private final List<String> configurationProperties;
    private final FilterRegistration filterRegistration;

    // Encoded texts, decoded once when the class is loaded.
    private static final String[] STRINGS = { decode(""), decode("") };

    /**
     * XORs each character with a key picked by its position modulo 5, so index 7 gives 7 % 5 = 2
     * and key 39, and index 10 wraps back to key 2.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    FilterTypeImpl(ComponentTypeRegistry registry, FilterRegistration filterRegistration) throws ComponentTypeCreationException {

        this.registry = registry;
        this.filterRegistration = filterRegistration;
        this.id = filterRegistration.getId();
        this.displayName = filterRegistration.getDisplayName();
        this.toolbar = filterRegistration.getToolbar();
        this.tooltipText = filterRegistration.getDisplayName();
        this.icon = filterRegistration.getIcon();
        this.smallIcon = filterRegistration.getSmallIcon();

        // Declared before the try so the catch can name the class in its message, falling back to
        // the id when getModuleClass itself threw.
        Class<? extends Filter> moduleClass = null;
        try {
            moduleClass = filterRegistration.getModuleClass();
            this.clazz = moduleClass;

            // A temporary instance is created only to read the filter's kind and property lists.
            Filter startupFilter = createInstance(new StartupFilterInfo(this.id));

            List<String> tmpLst = new ArrayList<>();
            kind = startupFilter.getKind();

            // For example, a limited-concurrency filter listing [a, b] yields [STRINGS[0], a, b],
            // while an UNLIMITED_CONCURRENCY filter yields just [a, b].
            if (startupFilter.getKind() != Filter.FilterKind.UNLIMITED_CONCURRENCY) {
                tmpLst.add(STRINGS[0]);
            }

            for (String p : startupFilter.getPropertyList()) {
                tmpLst.add(p);
            }

            List<String> configurationPropertiesTmp = Collections.unmodifiableList(tmpLst);

            List<String> publishedPropertiesTmp;
            // Only filters that implement PropertyPublisher contribute published properties; all
            // others get an empty immutable list.
            if (startupFilter instanceof PropertyPublisher) {
                publishedPropertiesTmp = populatePropertyList(((PropertyPublisher) startupFilter).getPublishedMessageProperties());
            } else {
                publishedPropertiesTmp = Collections.emptyList();
            }

            final List<String> requiredPropertiesTmp, optionalPropertiesTmp;
            if (startupFilter instanceof PropertySubscriber) {
                PropertySubscriber ps = (PropertySubscriber) startupFilter;

                requiredPropertiesTmp = populatePropertyList(ps.getRequiredMessageProperties());
                optionalPropertiesTmp = populatePropertyList(ps.getOptionalMessageProperties());
            } else {
                // Both fields share the same immutable empty list when the filter does not
                // subscribe to properties.
                requiredPropertiesTmp = optionalPropertiesTmp = Collections.emptyList();
            }

            this.requiredProperties = requiredPropertiesTmp;
            this.optionalProperties = optionalPropertiesTmp;
            this.configurationProperties = configurationPropertiesTmp;
            this.publishedProperties = publishedPropertiesTmp;

            // Runs only after every value has been copied out, because the lists above do not
            // depend on the instance once built.
            startupFilter.delete();

        } catch (ComponentTypeCreationException ctce) {

            throw ctce;

        } catch (Throwable ex) {

            throw new ComponentTypeCreationException(STRINGS[1] + (null == moduleClass ? id : moduleClass.getName()) + "", ex);
        }
    }

    /**
     * Copies the array in order into an unmodifiable list, so an empty array gives an empty list;
     * a null array throws inside the constructor's try and is wrapped there.
     */
    private List<String> populatePropertyList(final String[] propertyList) {

        List<String> tmpLst = new ArrayList<>();
        for (int i = 0; i < propertyList.length; i++) {
            tmpLst.add(propertyList[i]);
        }
        return Collections.unmodifiableList(tmpLst);
    }

    @Override
    public Class<? extends Filter> getFilterClass() {
        return clazz;
    }

    @Override
    public Filter.FilterKind getKind() {
        return kind;
    }

    @Override
    public String getToolbarName() {
        return toolbar;
    }

    @Override
    public List<String> getPublishedProperties() {
        return publishedProperties;
    }

    @Override
    public List<String> getRequiredProperties() {
        return requiredProperties;
    }

    @Override
    public List<String> getOptionalProperties() {
        return optionalProperties;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getTooltipText() {
        return tooltipText;
    }

    @Override
    public InputStream getIcon() throws IOException {
        // Each call opens a fresh stream from the URL that the caller has to close; it returns
        // null when the registration gave no icon.
        return (icon == null) ? null : icon.openStream();
    }

    @Override
    public InputStream getSmallIcon() throws IOException {
        return (smallIcon == null) ? null : smallIcon.openStream();
    }

    @Override
    public List<String> getPropertyList() {
        return configurationProperties;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public ComponentTypeRegistry getRegistry() {
        return registry;
    }

    /**
     * Always reports true; the class has no state in which the type is unavailable.
     */
    public boolean isTypeAvailable() {
        return true;
    }

    @Override
    public Filter createInstance(FilterInfo filterInfo) throws ComponentTypeCreationException {
        return filterRegistration.createFilterInstance(filterInfo);
    }

    @Override
    public ClassLoader getClassLoader() {
        return filterRegistration.getClassLoader();
    }
}
