/*
 * Describes one communication point type built from its registration, caching the facts that later
 * callers query. The constructor copies the id, display name, icons and module class, then creates
 * one probe instance through the same factory used by createInstance. From that probe it learns
 * the connection style, supported mode, configuration property names and any published, required
 * or optional message properties, then cleans the probe up. Any failure is turned into a
 * ComponentTypeCreationException. Getters return the cached values, while instance creation,
 * record types, class loader and module commands go to the registration; equality uses only the
 * id.
 */
package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.module.CommunicationPointRegistration;
import com.ixtero.rhapsody.module.CommunicationPointType;
import com.ixtero.rhapsody.module.ComponentTypeCreationException;
import com.ixtero.rhapsody.module.ComponentTypeRegistry;
import com.ixtero.rhapsody.module.ModuleCommandParameters;
import com.ixtero.rhapsody.module.ModuleCommandResult;
import com.ixtero.rhapsody.module.PersistentMapRecordType;
import com.ixtero.rhapsody.module.PropertyPublisher;
import com.ixtero.rhapsody.module.PropertySubscriber;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPoint;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo;
import com.ixtero.rhapsody.module.communicationpoint.SingleConnectionCommunicationPoint;
import com.ixtero.rhapsody.module.communicationpoint.SupportedMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CommunicationPointTypeImpl implements CommunicationPointType {
    private final ComponentTypeRegistry registry;
    private final String id;
    private final String displayName;
    private final String tooltipText;
    private final URL icon;
    private final URL smallIcon;
    private final Class<? extends CommunicationPoint> clazz;
    private final SupportedMode implementationKind;
    /**
     * True when the probe instance was a SingleConnectionCommunicationPoint.
     */
    private final boolean singleConnection;
    /**
     * Unmodifiable copy of the probe's configuration property names, fixed for the life of this
     * type.
     */
    private final List<String> configurationProperties;
    private final List<String> publishedProperties;
    private final List<String> requiredProperties;
    private final List<String> optionalProperties;
    private final boolean internalType;

    private final CommunicationPointRegistration communicationPointRegistration;

    /**
     * Built once when the class loads; entry 0 starts the constructor's failure message and
     * entries 1 to 3 form the internal type ids.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Ids in this set mark a type as internal; the proxy consults the same set through
     * isInternalType(String).
     */
    private static final Set<String> INTERNAL_TYPE_IDS = new HashSet<>(Arrays.asList(STRINGS[1], STRINGS[2], STRINGS[3]));

    // XOR-decodes an entry of the string table
    private static String decode(String encoded) {
        // The key repeats every five characters, so character i uses the key for i % 5; the sixth
        // character (i = 5) reuses the first key. Since XOR with the same key undoes itself,
        // running the result through again gives back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Throws ComponentTypeCreationException if the probe cannot be created or queried; registry
     * and registration are stored first, and the plain registration fields are read before the
     * probe is made.
     */
    CommunicationPointTypeImpl(ComponentTypeRegistry registry, CommunicationPointRegistration communicationPointRegistration) throws ComponentTypeCreationException {
        this.registry = registry;
        this.communicationPointRegistration = communicationPointRegistration;

        id = communicationPointRegistration.getId();
        // Fixed from the id alone, so it holds even if probing later fails.
        internalType = isInternalType(id);
        displayName = communicationPointRegistration.getDisplayName();
        tooltipText = communicationPointRegistration.getDisplayName();
        icon = communicationPointRegistration.getIcon();
        smallIcon = communicationPointRegistration.getSmallIcon();
        clazz = communicationPointRegistration.getModuleClass();

        try {
            // Made with a StartupCommunicationPointInfo only to read its capabilities; it is not
            // kept.
            CommunicationPoint startupCommunicationPoint = createInstance(new StartupCommunicationPointInfo(id));
            singleConnection = startupCommunicationPoint instanceof SingleConnectionCommunicationPoint;
            implementationKind = startupCommunicationPoint.getImplementationKind();
            List<String> plist = new ArrayList<>();
            for (String string : startupCommunicationPoint.getPropertyList()) {
                plist.add(string);
            }
            configurationProperties = Collections.unmodifiableList(plist);

            // Types that are neither publishers nor subscribers get empty lists rather than null,
            // so callers never need a null check.
            if (startupCommunicationPoint instanceof PropertyPublisher) {
                publishedProperties = populatePropertyList(((PropertyPublisher) startupCommunicationPoint).getPublishedMessageProperties());
            } else {
                publishedProperties = Collections.emptyList();
            }

            if (startupCommunicationPoint instanceof PropertySubscriber) {
                PropertySubscriber subscriber = (PropertySubscriber) startupCommunicationPoint;
                requiredProperties = populatePropertyList(subscriber.getRequiredMessageProperties());
                optionalProperties = populatePropertyList(subscriber.getOptionalMessageProperties());
            } else {
                // Both fields point at the same immutable empty list.
                requiredProperties = optionalProperties = Collections.emptyList();
            }

            // Releases the probe once every capability has been copied.
            startupCommunicationPoint.cleanup();
        } catch (ComponentTypeCreationException ctce) {
            throw ctce;
        } catch (Throwable ex) {
            // The message names the module class, or the id when the registration gave no class.
            throw new ComponentTypeCreationException(STRINGS[0] + (null == clazz ? id : clazz.getName()), ex);
        }
    }

    @Override
    public List<PersistentMapRecordType> getPersistentMapRecordTypes() {
        return communicationPointRegistration.getPersistentMapRecordTypes();
    }

    /**
     * Copies the array into a new unmodifiable list, so later changes to the array do not show; an
     * empty array gives an empty list, and a null array throws NullPointerException, which the
     * constructor's Throwable handler wraps.
     */
    private List<String> populatePropertyList(String[] array) {
        List<String> value = new ArrayList<>();
        for (String string : array) {
            value.add(string);
        }
        return Collections.unmodifiableList(value);
    }

    @Override
    public Class<? extends CommunicationPoint> getCommunicationPointClass() {
        return clazz;
    }

    @Override
    public SupportedMode getImplementationKind() {
        return implementationKind;
    }

    @Override
    public boolean hasSingleConnection() {
        return singleConnection;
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
        // Without an icon URL this returns null; otherwise each call opens a new stream that the
        // caller must close.
        if (null == icon) {
            return null;
        }
        return icon.openStream();
    }

    @Override
    public InputStream getSmallIcon() throws IOException {
        if (null == smallIcon) {
            return null;
        }
        return smallIcon.openStream();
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
    public CommunicationPoint createInstance(CommunicationPointInfo cpi) throws ComponentTypeCreationException {
        // Each call asks the registration for a new instance; the constructor's probe came from
        // this same path.
        return communicationPointRegistration.createCommunicationPointInstance(cpi);
    }

    @Override
    public ComponentTypeRegistry getRegistry() {
        return registry;
    }

    @Override
    public boolean equals(Object other) {
        // Matches any CommunicationPointType with the same id, so an impl and a proxy for one id
        // compare equal.
        return other instanceof CommunicationPointType && ((CommunicationPointType) other).getID().equals(id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, in line with equals.
        return id.hashCode();
    }

    public boolean isTypeAvailable() {
        // Constant answer; an impl always has its implementation present.
        return true;
    }

    @Override
    public ClassLoader getClassLoader() {
        return communicationPointRegistration.getClassLoader();
    }

    @Override
    public boolean isInternalType() {
        return internalType;
    }

    static boolean isInternalType(String id) {
        // Static so the proxy can decide internal status before any impl exists.
        return INTERNAL_TYPE_IDS.contains(id);
    }

    @Override
    public ModuleCommandResult invokeModuleCommand(String moduleCommand, ModuleCommandParameters parameters) {
        // Module commands go to the registration unchanged.
        return communicationPointRegistration.invokeModuleCommand(moduleCommand, parameters);
    }
}
