/*
 * Unit tests for ComponentTypeRegistryImpl that run without a framework. Each test binds
 * registrations for filters, communication points or message collectors, then checks the types the
 * registry builds from them through lookups, listings, listener calls and instance creation. The
 * nested classes are the component classes those registrations name. PingHandler answers module
 * commands, and the shared parameters object supplies their argument. The last tests follow a type
 * after its registration is unbound and bound again, and check that unknown ids are refused.
 */
package com.ixtero.rhapsody.module.spi;

import static com.ixtero.rhapsody.module.filter.FilterTest.body;
import static com.ixtero.rhapsody.module.filter.FilterTest.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtero.rhapsody.message.Message;
import com.ixtero.rhapsody.module.CollectorType;
import com.ixtero.rhapsody.module.CommunicationPointRegistration;
import com.ixtero.rhapsody.module.CommunicationPointType;
import com.ixtero.rhapsody.module.ComponentTypeNotFoundException;
import com.ixtero.rhapsody.module.ComponentTypeRegistrationListener;
import com.ixtero.rhapsody.module.Configuration;
import com.ixtero.rhapsody.module.FilterRegistration;
import com.ixtero.rhapsody.module.FilterType;
import com.ixtero.rhapsody.module.MapConfiguration;
import com.ixtero.rhapsody.module.MessageCollectorRegistration;
import com.ixtero.rhapsody.module.ModuleCommandHandler;
import com.ixtero.rhapsody.module.ModuleCommandParameters;
import com.ixtero.rhapsody.module.ModuleCommandResult;
import com.ixtero.rhapsody.module.PersistentMapRecordType;
import com.ixtero.rhapsody.module.PropertyPublisher;
import com.ixtero.rhapsody.module.PropertySubscriber;
import com.ixtero.rhapsody.module.TestInfo;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointConfiguration;
import com.ixtero.rhapsody.module.communicationpoint.CommunicationPointConfigurationException;
import com.ixtero.rhapsody.module.communicationpoint.ConfiguredMode;
import com.ixtero.rhapsody.module.communicationpoint.SupportedMode;
import com.ixtero.rhapsody.module.filter.AbstractFilter;
import com.ixtero.rhapsody.module.filter.Filter;
import com.ixtero.rhapsody.module.filter.FilterConfigurationException;
import com.ixtero.rhapsody.module.filter.FilterInfo;
import com.ixtero.rhapsody.module.filter.MessageCollector;
import com.ixtero.rhapsody.testmodule.MemoryCommunicationPoint;
import com.ixtero.rhapsody.testmodule.UpperFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ComponentTypeRegistryImplTest {

    /**
     * Filter whose only role is to report metadata: a concurrency kind and one entry in each
     * property list, so the test can see each value carried into the FilterType. Messages pass
     * through unchanged and configuration is ignored.
     */
    public static class LimitedFilter extends AbstractFilter implements PropertyPublisher, PropertySubscriber {
        public LimitedFilter(FilterInfo info) {
            super(info);
        }

        @Override
        public void doConfigure(Configuration configuration) {
        }

        @Override
        public Message[] doProcessMessage(Message[] messages) {
            return messages;
        }

        /**
         * The registry's type is expected to report this as ["", "Limit"], with an empty entry
         * ahead of the filter's own.
         */
        @Override
        public String[] getPropertyList() {
            return new String[] { "Limit" };
        }

        @Override
        public FilterKind getKind() {
            return FilterKind.LIMITED_CONCURRENCY;
        }

        /**
         * The published, required and optional lists each hold a different name, so an assertion
         * can tell which list the type returns from which getter.
         */
        @Override
        public String[] getPublishedMessageProperties() {
            return new String[] { "Count" };
        }

        @Override
        public String[] getRequiredMessageProperties() {
            return new String[] { "Key" };
        }

        @Override
        public String[] getOptionalMessageProperties() {
            return new String[] { "Hint" };
        }
    }

    /**
     * Has only a no-argument constructor, passing null info to UpperFilter; the registry is
     * expected to leave such a class out rather than register a type for it.
     */
    public static class NoInfoFilter extends UpperFilter {
        public NoInfoFilter() {
            super(null);
        }
    }

    /**
     * Collector that takes and ignores a FilterInfo; addMessage and getCollectionContaining return
     * null, since the tests only create it and read its property list.
     */
    public static class GroupCollector implements MessageCollector {
        public GroupCollector(FilterInfo info) {
        }

        @Override
        public String[] getPropertyList() {
            return new String[] { "GroupBy" };
        }

        @Override
        public void configure(Configuration configuration) {
        }

        @Override
        public Message[] addMessage(Message message, int id) {
            return null;
        }

        @Override
        public void reset() {
        }

        @Override
        public Message[] getCollectionContaining(Message message) {
            return null;
        }
    }

    /**
     * Answers only the command "ping"; its result succeeds with "pong " plus the first parameter,
     * which with the shared parameters gives "pong x". The anonymous result reads the parameter
     * when getResult is called, not when the command is invoked.
     */
    static class PingHandler implements ModuleCommandHandler {
        @Override
        public boolean hasCommand(String command) {
            return "ping".equals(command);
        }

        @Override
        public ModuleCommandResult invokeCommand(String commandName, ModuleCommandParameters parameters) {
            return new ModuleCommandResult() {
                @Override
                public boolean isSuccess() {
                    return true;
                }

                @Override
                public Object getResult() {
                    return "pong " + parameters.getParameter(0);
                }
            };
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so every test starts from an empty
     * registry and no binding carries over.
     */
    private final ComponentTypeRegistryImpl registry = new ComponentTypeRegistryImpl();

    /**
     * Fixed command parameters: one parameter, and any index gives "x".
     */
    private final ModuleCommandParameters parameters = new ModuleCommandParameters() {
        @Override
        public int getNumberOfParameters() {
            return 1;
        }

        @Override
        public Object getParameter(int number) {
            return "x";
        }
    };

    @Test
    public void filterRegistrationBecomesAFilterType() throws Exception {
        registry.bindFilterRegistration(new FilterRegistration("Limited", "Limited filter", "Utility", LimitedFilter.class, "icon.gif", null));
        FilterType type = registry.getFilterType("Limited");
        assertEquals(Filter.FilterKind.LIMITED_CONCURRENCY, type.getKind());
        assertEquals(Arrays.asList("", "Limit"), type.getPropertyList());
        assertEquals(Arrays.asList("Count"), type.getPublishedProperties());
        assertEquals(Arrays.asList("Key"), type.getRequiredProperties());
        assertEquals(Arrays.asList("Hint"), type.getOptionalProperties());
        assertEquals("Utility", type.getToolbarName());
        // The icon is named as a resource and read back through the type; the test expects the
        // resource called icon.gif to hold exactly the bytes "GIF89a".
        assertEquals("GIF89a", new String(type.getIcon().readAllBytes()));
        assertNull(type.getSmallIcon());
        // Each type keeps a link back to the registry that built it.
        assertSame(registry, type.getRegistry());

        // A second registration with a working filter checks that createInstance gives a usable
        // instance: UpperFilter changes the body of the message it is handed in place, "abc"
        // becoming "ABC".
        registry.bindFilterRegistration(new FilterRegistration("Upper", "Upper case", "Utility", UpperFilter.class, null, null));
        Filter filter = registry.getFilterType("Upper").createInstance(new TestInfo("upper"));
        Message message = message("abc");
        filter.processMessage(new Message[] { message });
        assertEquals("ABC", body(message));
        // Both registrations, Limited and Upper, are listed.
        assertEquals(2, registry.getFilterTypes().size());
    }

    @Test
    public void filterWithoutAFilterInfoConstructorIsLeftOut() {
        // Four unusable registrations: a filter class without a FilterInfo constructor, and a null
        // class for each of the three component kinds. None yields a type, and looking one up by
        // id throws instead of returning null.
        registry.bindFilterRegistration(new FilterRegistration("NoInfo", "No info", null, NoInfoFilter.class, null, null));
        registry.bindFilterRegistration(new FilterRegistration("NoClass", "No class", null, null, null, null));
        registry.bindCommunicationPointRegistration(new CommunicationPointRegistration("NoClass", "No class", null, null, null, null));
        registry.bindMessageCollectorRegistration(new MessageCollectorRegistration("NoClass", "No class", null));
        assertTrue(registry.getFilterTypes().isEmpty() && registry.getCommunicationPointTypes().isEmpty() && registry.getCollectorTypes().isEmpty());
        try {
            registry.getFilterType("NoInfo");
            fail();
        } catch (ComponentTypeNotFoundException e) {
            // refused
        }
    }

    @Test
    public void communicationPointRegistrationBecomesATypeWithModuleCommands() throws Exception {
        // An empty anonymous record type; the test only checks that the type hands back the very
        // same list object.
        List<PersistentMapRecordType> records = Collections.singletonList(new PersistentMapRecordType() {
        });
        // The seven-argument form adds a module command handler after the record types; the
        // six-argument "Plain" registration has none, which makes its ping fail below.
        registry.bindCommunicationPointRegistration(new CommunicationPointRegistration("Memory", "Memory", MemoryCommunicationPoint.class,
                null, null, records, new PingHandler()));
        registry.bindCommunicationPointRegistration(new CommunicationPointRegistration("Plain", "Plain", MemoryCommunicationPoint.class,
                null, null, null));
        CommunicationPointType type = registry.getCommunicationPointType("Memory");
        // These values match what MemoryCommunicationPoint and its RawProtocolFactory declare:
        // bidirectional, a single connection, and Sender, Receiver and Priority as published,
        // required and optional properties.
        assertEquals(SupportedMode.BIDIRECTIONAL, type.getImplementationKind());
        assertTrue(type.hasSingleConnection());
        assertFalse(type.isInternalType());
        // The transport lists 3 entries and the protocol factory 5, so the expected 12 also counts
        // four entries added beyond those two lists.
        assertEquals(12, type.getPropertyList().size());
        assertEquals(Arrays.asList("Sender"), type.getPublishedProperties());
        assertEquals(Arrays.asList("Receiver"), type.getRequiredProperties());
        assertEquals(Arrays.asList("Priority"), type.getOptionalProperties());
        assertSame(records, type.getPersistentMapRecordTypes());
        assertTrue(type.createInstance(new TestInfo("memory")) instanceof MemoryCommunicationPoint);

        // Commands go to the registration's handler; an unknown command, or a type whose
        // registration had no handler, gives an unsuccessful result instead of an exception.
        ModuleCommandResult result = type.invokeModuleCommand("ping", parameters);
        assertTrue(result.isSuccess());
        assertEquals("pong x", result.getResult());
        assertFalse(type.invokeModuleCommand("unknown", parameters).isSuccess());
        assertFalse(registry.getCommunicationPointType("Plain").invokeModuleCommand("ping", parameters).isSuccess());
    }

    @Test
    public void collectorRegistrationBecomesACollectorType() throws Exception {
        registry.bindMessageCollectorRegistration(new MessageCollectorRegistration("Group", "Group", GroupCollector.class));
        CollectorType type = registry.getCollectorType("Group");
        // The collector's single property is followed by three empty entries in the type's list.
        assertEquals(Arrays.asList("GroupBy", "", "", ""), type.getPropertyList());
        assertTrue(type.createInstance(new TestInfo("group")) instanceof GroupCollector);
        assertEquals(Arrays.asList(type), registry.getCollectorTypes());
    }

    @Test
    public void listenersAreToldOfNewTypes() throws Exception {
        // Every notification, whatever its kind, lands in one list in arrival order, so a single
        // comparison checks both order and identity.
        List<Object> told = new ArrayList<>();
        // The listener is bound before any registration, so each bind below should notify it once.
        registry.bindComponentTypeRegistrationListener(new ComponentTypeRegistrationListener() {
            @Override
            public void communicationPointTypeRegistered(CommunicationPointType type) {
                told.add(type);
            }

            @Override
            public void filterTypeRegistered(FilterType type) {
                told.add(type);
            }

            @Override
            public void collectorTypeRegistered(CollectorType type) {
                told.add(type);
            }
        });
        registry.bindFilterRegistration(new FilterRegistration("Upper", "Upper case", null, UpperFilter.class, null, null));
        registry.bindCommunicationPointRegistration(new CommunicationPointRegistration("Memory", "Memory", MemoryCommunicationPoint.class,
                null, null, null));
        registry.bindMessageCollectorRegistration(new MessageCollectorRegistration("Group", "Group", GroupCollector.class));
        // By the time each bind returns its listener call has happened, in bind order, carrying
        // the same type objects the lookups return.
        assertEquals(Arrays.asList(registry.getFilterType("Upper"), registry.getCommunicationPointType("Memory"),
                registry.getCollectorType("Group")), told);
    }

    @Test
    public void typesOfAGoneModuleAnswerWithPlaceholders() throws Exception {
        FilterRegistration upper = new FilterRegistration("Upper", "Upper case", null, UpperFilter.class, null, null);
        CommunicationPointRegistration memory = new CommunicationPointRegistration("Memory", "Memory", MemoryCommunicationPoint.class,
                null, null, null);
        MessageCollectorRegistration group = new MessageCollectorRegistration("Group", "Group", GroupCollector.class);
        registry.bindFilterRegistration(upper);
        registry.bindCommunicationPointRegistration(memory);
        registry.bindMessageCollectorRegistration(group);
        // The filter type is fetched while bound and kept past the unbind, to see how a held type
        // behaves once its module is gone.
        FilterType filterType = registry.getFilterType("Upper");
        registry.unbindFilterRegistration(upper);
        registry.unbindCommunicationPointRegistration(memory);
        registry.unbindMessageCollectorRegistration(group);
        // Unbinding empties all three listings.
        assertTrue(registry.getFilterTypes().isEmpty() && registry.getCommunicationPointTypes().isEmpty() && registry.getCollectorTypes().isEmpty());

        // The kept type still creates an instance, but it passes messages through untouched ("abc"
        // stays lowercase) and refuses configuration.
        Filter filter = filterType.createInstance(new TestInfo("upper"));
        Message message = message("abc");
        assertArrayEquals(new Message[] { message }, filter.processMessage(new Message[] { message }));
        assertEquals("abc", body(message));
        try {
            filter.configure(new MapConfiguration());
            fail();
        } catch (FilterConfigurationException e) {
            // refused
        }
        try {
            // Lookup by id still answers after the unbind even though the listing is empty; the
            // point it creates refuses configuration.
            registry.getCommunicationPointType("Memory").createInstance(new TestInfo("memory"))
                    .configure(new CommunicationPointConfiguration(new MapConfiguration(), ConfiguredMode.IN_ONLY, 0));
            fail();
        } catch (CommunicationPointConfigurationException e) {
            // refused
        }
        // With the handler gone, the ping command fails.
        assertFalse(registry.getCommunicationPointType("Memory").invokeModuleCommand("ping", parameters).isSuccess());
        MessageCollector collector = registry.getCollectorType("Group").createInstance(new TestInfo("group"));
        // The collector from the unbound type returns just the message it was given.
        assertArrayEquals(new Message[] { message }, collector.addMessage(message, 1));
        try {
            collector.configure(new MapConfiguration());
            fail();
        } catch (FilterConfigurationException e) {
            // refused
        }

        // Binding the same registration again revives the existing type object instead of making a
        // new one, and it points at UpperFilter once more.
        registry.bindFilterRegistration(upper);
        assertSame(filterType, registry.getFilterType("Upper"));
        assertEquals(UpperFilter.class, filterType.getFilterClass());
    }

    @Test
    public void unknownIdsAreRefused() throws Exception {
        // The explicit type argument makes the three lambdas Callable, whose call may throw
        // checked exceptions, so each lookup's ComponentTypeNotFoundException reaches the catch.
        for (Callable<?> lookup : Arrays.<Callable<?>>asList(() -> registry.getFilterType("None"),
                () -> registry.getCommunicationPointType("None"), () -> registry.getCollectorType("None"))) {
            try {
                lookup.call();
                fail();
            } catch (ComponentTypeNotFoundException e) {
                // refused
            }
        }
    }
}
