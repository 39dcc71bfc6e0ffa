/*
 * Keeps filter, communication point and collector types keyed by registration id, fed by the bind
 * and unbind callbacks. A bind builds an implementation type from the registration, places it
 * behind the proxy for its id through register, then passes that proxy to every current listener.
 * An unbind only clears the proxy's type through unregister, so the proxy stays in its map.
 * Lookups by id return the proxy whether or not it holds a type, while the list methods keep only
 * proxies that pass isLoaded.
 */
package com.ixtero.rhapsody.module.spi;

import com.ixtero.rhapsody.module.CollectorType;
import com.ixtero.rhapsody.module.CommunicationPointRegistration;
import com.ixtero.rhapsody.module.CommunicationPointType;
import com.ixtero.rhapsody.module.ComponentTypeCreationException;
import com.ixtero.rhapsody.module.ComponentTypeNotFoundException;
import com.ixtero.rhapsody.module.ComponentTypeRegistrationListener;
import com.ixtero.rhapsody.module.ComponentTypeRegistry;
import com.ixtero.rhapsody.module.FilterRegistration;
import com.ixtero.rhapsody.module.FilterType;
import com.ixtero.rhapsody.module.MessageCollectorRegistration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * The registry of component types: turns the registrations that modules publish as services into filter,
 * communication point and collector types. Each type is kept behind a proxy for its id, so that what still uses the
 * id after its module is gone gets the Unknown* placeholders.
 */
public class ComponentTypeRegistryImpl implements ComponentTypeRegistry {

    private static final Logger LOG = Logger.getLogger(ComponentTypeRegistryImpl.class);

    /**
     * No code in this class removes a proxy, so an id keeps one proxy object across unbind and
     * rebind, and a caller holding that proxy sees the new type after a rebind.
     */
    private final Map<String, FilterTypeProxy> filterTypes = new ConcurrentHashMap<>();
    private final Map<String, CommunicationPointTypeProxy> communicationPointTypes = new ConcurrentHashMap<>();
    private final Map<String, CollectorTypeProxy> collectorTypes = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets the bind callbacks iterate while listeners are added or removed; a
     * listener bound later is not told about types bound before it.
     */
    private final List<ComponentTypeRegistrationListener> listeners = new CopyOnWriteArrayList<>();

    protected void bindFilterRegistration(FilterRegistration registration) {
        try {
            // The implementation type is built before register runs, so if its constructor throws
            // ComponentTypeCreationException the map is untouched and no listener is called.
            FilterTypeProxy proxy = register(filterTypes, registration.getId(), new FilterTypeImpl(this, registration),
                    (id, type) -> new FilterTypeProxy(this, id, type), FilterTypeProxy::setFilterType);
            // Listeners run after compute has returned, and a rebind of a known id hands them the
            // same proxy object again.
            for (ComponentTypeRegistrationListener listener : listeners) {
                listener.filterTypeRegistered(proxy);
            }
        } catch (ComponentTypeCreationException e) {
            // The failure is logged and swallowed, so the callback returns normally and any proxy
            // already held for the id keeps whatever type it had.
            LOG.error("Cannot create the filter type " + registration.getId(), e);
        }
    }

    protected void unbindFilterRegistration(FilterRegistration registration) {
        // For an id that was never bound, or whose creation failed, computeIfPresent finds no
        // entry and nothing happens; listeners are not told of unbinds.
        unregister(filterTypes, registration.getId(), FilterTypeProxy::setFilterType);
    }

    protected void bindCommunicationPointRegistration(CommunicationPointRegistration registration) {
        try {
            CommunicationPointTypeProxy proxy = register(communicationPointTypes, registration.getId(),
                    new CommunicationPointTypeImpl(this, registration),
                    (id, type) -> new CommunicationPointTypeProxy(this, id, type), CommunicationPointTypeProxy::setCommunicationPointType);
            for (ComponentTypeRegistrationListener listener : listeners) {
                listener.communicationPointTypeRegistered(proxy);
            }
        } catch (ComponentTypeCreationException e) {
            LOG.error("Cannot create the communication point type " + registration.getId(), e);
        }
    }

    protected void unbindCommunicationPointRegistration(CommunicationPointRegistration registration) {
        unregister(communicationPointTypes, registration.getId(), CommunicationPointTypeProxy::setCommunicationPointType);
    }

    protected void bindMessageCollectorRegistration(MessageCollectorRegistration registration) {
        try {
            CollectorTypeProxy proxy = register(collectorTypes, registration.getId(), new CollectorTypeImpl(this, registration),
                    (id, type) -> new CollectorTypeProxy(this, id, type), CollectorTypeProxy::setCollectorType);
            for (ComponentTypeRegistrationListener listener : listeners) {
                listener.collectorTypeRegistered(proxy);
            }
        } catch (ComponentTypeCreationException e) {
            LOG.error("Cannot create the collector type " + registration.getId(), e);
        }
    }

    protected void unbindMessageCollectorRegistration(MessageCollectorRegistration registration) {
        unregister(collectorTypes, registration.getId(), CollectorTypeProxy::setCollectorType);
    }

    /** Puts a type behind the proxy for its id: an existing proxy gets it, otherwise a new proxy holds it. */
    private static <T, P extends T> P register(Map<String, P> proxies, String id, T type, BiFunction<String, T, P> newProxy,
            BiConsumer<P, T> setType) {
        // compute is atomic per key, so two binds of one id cannot make two proxies. Example: the
        // first bind of "x" creates proxy P holding type A; an unbind sets P's type to null; a
        // rebind with type B calls setType on P and returns P.
        return proxies.compute(id, (key, existing) -> {
            if (existing == null) {
                return newProxy.apply(key, type);
            }
            setType.accept(existing, type);
            return existing;
        });
    }

    /** Leaves the proxy for the id without a type, so that it answers with the placeholders. */
    private static <T, P extends T> void unregister(Map<String, P> proxies, String id, BiConsumer<P, T> setType) {
        proxies.computeIfPresent(id, (key, proxy) -> {
            // Returning the proxy rather than null keeps the entry in the map.
            setType.accept(proxy, null);
            return proxy;
        });
    }

    protected void bindComponentTypeRegistrationListener(ComponentTypeRegistrationListener listener) {
        listeners.add(listener);
    }

    protected void unbindComponentTypeRegistrationListener(ComponentTypeRegistrationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public FilterType getFilterType(String id) throws ComponentTypeNotFoundException {
        // Only an id that was never bound reaches the exception in found; an unbound id still
        // yields its proxy.
        return found(filterTypes.get(id), id);
    }

    @Override
    public CommunicationPointType getCommunicationPointType(String id) throws ComponentTypeNotFoundException {
        return found(communicationPointTypes.get(id), id);
    }

    @Override
    public CollectorType getCollectorType(String id) throws ComponentTypeNotFoundException {
        return found(collectorTypes.get(id), id);
    }

    private static <T> T found(T type, String id) throws ComponentTypeNotFoundException {
        if (type == null) {
            throw new ComponentTypeNotFoundException("No component type registered with the id " + id);
        }
        return type;
    }

    @Override
    public List<FilterType> getFilterTypes() {
        // Each call builds a new list; the explicit type argument lets the proxy elements be
        // collected as the interface type the method returns.
        return filterTypes.values().stream().filter(FilterTypeProxy::isLoaded).collect(Collectors.<FilterType>toList());
    }

    @Override
    public List<CommunicationPointType> getCommunicationPointTypes() {
        return communicationPointTypes.values().stream().filter(CommunicationPointTypeProxy::isLoaded)
                .collect(Collectors.<CommunicationPointType>toList());
    }

    @Override
    public List<CollectorType> getCollectorTypes() {
        return collectorTypes.values().stream().filter(CollectorTypeProxy::isLoaded).collect(Collectors.<CollectorType>toList());
    }
}
