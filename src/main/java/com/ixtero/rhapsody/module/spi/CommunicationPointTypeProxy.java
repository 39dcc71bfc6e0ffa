/*
 * Stands in for a communication point type by id, forwarding to a real type when one has been
 * attached and answering with fixed fallbacks when it has not. The delegate can be given at
 * construction or set later through setCommunicationPointType, and isLoaded reports whether one is
 * present. With no delegate, instances are UnknownCommunicationPoint objects that refuse
 * configuration, module commands fail with the id as their result, lists are empty, icons are null
 * and the name is the id. The registry, the internal flag and equality come from the proxy's own
 * id, so they stay the same whatever delegate is attached.
 */
package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.module.CommunicationPointType;
import com.ixtero.rhapsody.module.ComponentTypeCreationException;
import com.ixtero.rhapsody.module.ComponentTypeRegistry;
import com.ixtero.rhapsody.module.ModuleCommandParameters;
import com.ixtero.rhapsody.module.ModuleCommandResult;
import com.ixtero.rhapsody.module.PersistentMapRecordType;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPoint;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointConfiguration;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointConfigurationException;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointConnection;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointException;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointInfo;
import com.ixtero.rhapsody.module.communicationpoint.SupportedMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CommunicationPointTypeProxy implements CommunicationPointType {
    private final ComponentTypeRegistry registry;
    private final String id;
    private final boolean internalType;

    /**
     * Volatile so a delegate set by one thread is seen by callers on other threads without extra
     * locking.
     */
    private volatile CommunicationPointType delegate;

    CommunicationPointTypeProxy(ComponentTypeRegistry registry, String id, CommunicationPointType delegate) {
        this.registry = registry;
        this.id = id;
        // Uses the same id set as the impl, so the flag agrees before and after a delegate is
        // attached.
        this.internalType = CommunicationPointTypeImpl.isInternalType(id);
        this.delegate = delegate;
    }

    /**
     * Replaces the current delegate; later calls forward to the new one.
     */
    void setCommunicationPointType(CommunicationPointType delegate) {
        this.delegate = delegate;
    }

    @Override
    public CommunicationPoint createInstance(CommunicationPointInfo cpi) throws ComponentTypeCreationException {
        // Without a delegate every call returns a new placeholder holding the given info.
        return (null == delegate) ? new UnknownCommunicationPoint(cpi) : delegate.createInstance(cpi);
    }

    @Override
    public Class<? extends CommunicationPoint> getCommunicationPointClass() {
        return (null == delegate) ? UnknownCommunicationPoint.class : delegate.getCommunicationPointClass();
    }

    @Override
    public SupportedMode getImplementationKind() {
        // The fallback mode matches what UnknownCommunicationPoint itself reports.
        return (null == delegate) ? SupportedMode.BIDIRECTIONAL : delegate.getImplementationKind();
    }

    @Override
    public List<String> getOptionalProperties() {
        return (null == delegate) ? Collections.<String>emptyList() : delegate.getOptionalProperties();
    }

    @Override
    public List<String> getPublishedProperties() {
        return (null == delegate) ? Collections.<String>emptyList() : delegate.getPublishedProperties();
    }

    @Override
    public List<String> getRequiredProperties() {
        return (null == delegate) ? Collections.<String>emptyList() : delegate.getRequiredProperties();
    }

    @Override
    public boolean hasSingleConnection() {
        return (null == delegate) ? false : delegate.hasSingleConnection();
    }

    @Override
    public String getDisplayName() {
        // Falls back to the proxy's id when no delegate is attached.
        return (null == delegate) ? id : delegate.getDisplayName();
    }

    @Override
    public String getID() {
        // Once loaded, the delegate's id is returned, while equals and hashCode keep using the
        // proxy's own id.
        return (null == delegate) ? id : delegate.getID();
    }

    @Override
    public InputStream getIcon() throws IOException {
        return (null == delegate) ? null : delegate.getIcon();
    }

    @Override
    public List<String> getPropertyList() {
        return (null == delegate) ? Collections.<String>emptyList() : delegate.getPropertyList();
    }

    @Override
    public ComponentTypeRegistry getRegistry() {
        return registry;
    }

    @Override
    public InputStream getSmallIcon() throws IOException {
        return (null == delegate) ? null : delegate.getSmallIcon();
    }

    @Override
    public String getTooltipText() {
        return (null == delegate) ? "" : delegate.getTooltipText();
    }

    @Override
    public boolean isInternalType() {
        return internalType;
    }

    @Override
    public ModuleCommandResult invokeModuleCommand(String moduleCommand, ModuleCommandParameters parameters) {
        // Without a delegate the command is not run; the result reports failure and carries the
        // id.
        return (null == delegate) ? new UnknownModuleCommandResult(id) : delegate.invokeModuleCommand(moduleCommand, parameters);
    }

    @Override
    public boolean equals(Object other) {
        // Compares the proxy's own id with the other type's id, so the answer does not depend on
        // whether a delegate is loaded.
        return other instanceof CommunicationPointType && ((CommunicationPointType) other).getID().equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public ClassLoader getClassLoader() {
        return (null == delegate) ? null : delegate.getClassLoader();
    }

    @Override
    public List<PersistentMapRecordType> getPersistentMapRecordTypes() {
        // A new mutable empty list is returned on each unloaded call.
        return (null == delegate) ? new ArrayList<PersistentMapRecordType>() : delegate.getPersistentMapRecordTypes();
    }

    /**
     * True once any delegate has been supplied, at construction or later.
     */
    boolean isLoaded() {
        return null != delegate;
    }

    /**
     * Always reports failure; getResult returns the id of the type that had no delegate.
     */
    static final class UnknownModuleCommandResult implements ModuleCommandResult {
        private final String id;

        UnknownModuleCommandResult(String id) {
            this.id = id;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public Object getResult() {
            return id;
        }
    }

    /**
     * Placeholder instance that can be created and cleaned up but never configured or connected.
     */
    public static final class UnknownCommunicationPoint implements CommunicationPoint {
        private final CommunicationPointInfo info;

        /**
         * Entries 1 and 0 are joined around the instance name to form the configure failure
         * message.
         */
        private static final String[] STRINGS = {
                decode(""),
                decode("")
        };

        // XOR-decodes an entry of the string table
        private static String decode(String encoded) {
            // Same scheme as in CommunicationPointTypeImpl, with its own five-key cycle: position
            // i uses the key for i % 5.
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 92;
                        break;
                    case 1:
                        key = 83;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 76;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        UnknownCommunicationPoint(CommunicationPointInfo info) {
            this.info = info;
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void configure(CommunicationPointConfiguration configuration) throws CommunicationPointException {
            // Always fails, so an instance of a type with no delegate cannot be put into service.
            throw new CommunicationPointConfigurationException(STRINGS[1] + info.getName() + STRINGS[0]);
        }

        @Override
        public CommunicationPointConnection getConnection() {
            // Has no connection to offer and returns null.
            return null;
        }

        @Override
        public SupportedMode getImplementationKind() {
            return SupportedMode.BIDIRECTIONAL;
        }

        @Override
        public String[] getPropertyList() {
            return new String[0];
        }

        @Override
        public void shutdown() {
        }
    }
}
