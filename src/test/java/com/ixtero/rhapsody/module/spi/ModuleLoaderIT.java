/*
 * Integration tests that start an embedded Felix framework with the engine's bundles and drive the
 * module loader and the component type registry through their OSGi services. Module jars are built
 * in memory from the test module's UpperActivator and UpperFilter classes, added through the
 * loader, and followed into the registry and the module directory. Services are reached through
 * call by reflection, and bundles are found by symbolic name. The framework and the temporary
 * folder are shared by every test in the class.
 */
package com.ixtero.rhapsody.module.spi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtero.rhapsody.taskscheduler.Task;
import com.ixtero.rhapsody.testmodule.UpperActivator;
import com.ixtero.rhapsody.testmodule.UpperFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.service.component.ComponentContext;
import org.osgi.util.tracker.ServiceTracker;

/** The module loader and the registry in the Felix framework, joined as the engine's start joins them. */
public class ModuleLoaderIT {
    /**
     * Shared by the whole class; it holds the framework cache, the module directory and the
     * folders made by single tests.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Framework framework;
    private static File modules;

    @BeforeClass
    public static void startFramework() throws Exception {
        File engine = new File(System.getProperty("engine.dir"));
        modules = new File(folder.getRoot(), "modules");
        // Set before any bundle starts; the first test expects added jars to appear in this
        // folder.
        System.setProperty("ModuleServiceDirectory", modules.getPath());
        Map<String, String> configuration = new HashMap<>();
        // The framework cache lives in the temporary folder, so each run starts with an empty
        // cache.
        configuration.put("org.osgi.framework.storage", folder.newFolder("cache").getPath());
        framework = new FrameworkFactory().newFramework(configuration);
        framework.start();
        List<Bundle> bundles = new ArrayList<>();
        // Every bundle is installed before any is started, so each can resolve against the others
        // whatever order listFiles returns. Jars with gogo in the name are skipped.
        for (File jar : new File(engine, "bundle").listFiles()) {
            if (!jar.getName().contains("gogo")) {
                bundles.add(framework.getBundleContext().installBundle(jar.toURI().toString()));
            }
        }
        for (Bundle bundle : bundles) {
            bundle.start();
        }
    }

    @AfterClass
    public static void stopFramework() throws Exception {
        framework.stop();
        // Waits up to ten seconds for the stop to finish.
        framework.waitForStop(10000);
    }

    /**
     * Returns the first matching service, waiting up to ten seconds, or null if none appears in
     * that time. The result stays typed as Object and is used through call.
     */
    private static Object service(String name) throws InterruptedException {
        ServiceTracker<Object, Object> tracker = new ServiceTracker<>(framework.getBundleContext(), name, null);
        // all services: the test's class path holds the same service classes as the bundle
        tracker.open(true);
        return tracker.waitForService(10000);
    }

    /**
     * Invokes the first public method, inherited ones included, with the given name and argument
     * count; parameter types are not compared, so overloads of equal arity are not told apart.
     * setAccessible lets a public method of a non-public implementation class be invoked. An
     * exception thrown inside the method is rethrown as itself, so callers can catch IOException
     * directly.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Null means no bundle with that name is installed, which the tests use to check
     * uninstallation.
     */
    private static Bundle bundle(String symbolicName) {
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            if (symbolicName.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        return null;
    }

    /**
     * Builds a bundle jar in memory that holds UpperActivator and UpperFilter, copied from the
     * test class path, under the given symbolic name and version. Each class becomes an entry
     * path, for example com.ixtero.rhapsody.testmodule.UpperFilter becoming
     * com/ixtero/rhapsody/testmodule/UpperFilter.class.
     */
    static byte[] moduleJar(String symbolicName, String version) throws IOException {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Bundle-ManifestVersion 2 puts the jar under the OSGi R4 and later header rules, which
        // require a Bundle-SymbolicName.
        attributes.putValue("Bundle-ManifestVersion", "2");
        attributes.putValue("Bundle-SymbolicName", symbolicName);
        attributes.putValue("Bundle-Version", version);
        attributes.putValue("Bundle-Activator", UpperActivator.class.getName());
        attributes.putValue("Import-Package", "com.ixtero.rhapsody.message,com.ixtero.rhapsody.module,com.ixtero.rhapsody.module.filter,org.osgi.framework");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest)) {
            for (Class<?> moduleClass : new Class<?>[] { UpperActivator.class, UpperFilter.class }) {
                String entry = moduleClass.getName().replace('.', '/') + ".class";
                jar.putNextEntry(new JarEntry(entry));
                jar.write(moduleClass.getClassLoader().getResourceAsStream(entry).readAllBytes());
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Follows one jar through its life: added, installed and started with its filter type
     * registered, then listed, served, backed up, refused under an escaping name, and removed.
     */
    @Test
    public void moduleJarsAreAddedServedBackedUpAndRemoved() throws Exception {
        Object loader = service("com.ixtero.rhapsody.module.ModuleLoader");
        Object registry = service("com.ixtero.rhapsody.module.ComponentTypeRegistry");
        byte[] jar = moduleJar("upper", "1.0.0");
        call(loader, "addModuleJar", "upper.jar", jar);
        assertEquals(Bundle.ACTIVE, bundle("upper").getState());
        // UpperActivator is expected to register a single filter type whose id is "Upper".
        List<?> filterTypes = (List<?>) call(registry, "getFilterTypes");
        assertEquals(1, filterTypes.size());
        assertEquals("Upper", call(filterTypes.get(0), "getID"));

        File file = new File(modules, "upper.jar");
        // Listings map each jar name to its file's modification time.
        assertEquals(Map.of("upper.jar", file.lastModified()), call(loader, "listModules"));
        assertEquals(file.lastModified(), call(loader, "lastModified", "upper.jar"));
        byte[] served = (byte[]) call(loader, "getModuleJar", "upper.jar");
        // The test expects a zero byte ahead of the jar's own bytes in what getModuleJar serves.
        assertEquals(0, served[0]);
        assertArrayEquals(jar, Arrays.copyOfRange(served, 1, served.length));

        File backup = folder.newFolder("backup");
        new File(backup, "modules").mkdirs();
        // A backup file 100 bytes longer than the jar is already in place, so the later comparison
        // shows that backup replaces the file whole instead of writing over its start.
        Files.write(new File(backup, "modules/upper.jar").toPath(), new byte[jar.length + 100]);
        call(loader, "backup", backup);
        assertArrayEquals(jar, Files.readAllBytes(new File(backup, "modules/upper.jar").toPath()));

        try {
            // A name that climbs out of the module directory is refused with IOException, and no
            // file is written beside that directory.
            call(loader, "addModuleJar", "../outside.jar", jar);
            fail();
        } catch (IOException e) {
            assertFalse(new File(folder.getRoot(), "outside.jar").exists());
        }

        // Removal uninstalls the bundle, deletes the file and withdraws its filter type.
        call(loader, "removeModuleJar", "upper.jar");
        assertNull(bundle("upper"));
        assertFalse(file.exists());
        assertTrue(((List<?>) call(registry, "getFilterTypes")).isEmpty());
    }

    /**
     * A jar whose activator class is missing cannot start: adding it must fail with IOException
     * and leave no bundle behind, and removing it afterwards must not throw and must leave no
     * file.
     */
    @Test
    public void moduleThatFailsToStartIsNotLeftInstalled() throws Exception {
        Object loader = service("com.ixtero.rhapsody.module.ModuleLoader");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", "broken");
        manifest.getMainAttributes().putValue("Bundle-Activator", "com.example.Missing");
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // The jar holds only its manifest.
        new JarOutputStream(jar, manifest).close();
        try {
            call(loader, "addModuleJar", "broken.jar", jar.toByteArray());
            fail();
        } catch (IOException e) {
            assertNull(bundle("broken"));
        }
        call(loader, "removeModuleJar", "broken.jar");
        assertFalse(new File(modules, "broken.jar").exists());
    }

    /**
     * Runs a ModuleLoaderImpl outside the container, with lambdas for its services, so the
     * periodic check can be run by hand against the shared framework.
     */
    @Test
    public void periodicCheckInstallsUpdatesAndUninstallsJars() throws Exception {
        File directory = folder.newFolder("checked");
        List<Task> tasks = new ArrayList<>();
        ModuleLoaderImpl loader = new ModuleLoaderImpl();
        // Whatever directory is asked for, the loader gets the checked folder.
        loader.setInitialisationService((name, defaultDirectory) -> directory);
        // Keeps the scheduled task instead of running it; the handle it returns clears the list
        // when called, which is how cancellation on deactivate shows up at the end.
        loader.setTaskSchedulerService((task, unit, period) -> {
            tasks.add(task);
            return () -> tasks.clear();
        });
        // The proxy answers every ComponentContext method with the framework's bundle context.
        loader.activate((ComponentContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ComponentContext.class },
                (proxy, method, args) -> framework.getBundleContext()));
        Task check = tasks.get(0);

        File jar = new File(directory, "checked.jar");
        Files.write(jar.toPath(), moduleJar("checked", "1.0.0"));
        // A file that is not a jar; the single listed module shows that it is ignored.
        Files.write(new File(directory, "notes.txt").toPath(), new byte[] { 1 });
        check.run();
        Bundle bundle = bundle("checked");
        assertNotNull(bundle);
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertEquals(1, loader.listModules().size());

        Files.write(jar.toPath(), moduleJar("checked", "1.0.1"));
        // Moving the timestamp two seconds ahead makes the change visible even where the file
        // system keeps coarse modification times.
        jar.setLastModified(jar.lastModified() + 2000);
        check.run();
        // The bundle object found before now reports the new version, so the check updated the
        // bundle rather than installing a new one.
        assertEquals("1.0.1", bundle.getVersion().toString());

        jar.delete();
        // Once the jar is gone, the check uninstalls its bundle.
        check.run();
        assertEquals(Bundle.UNINSTALLED, bundle.getState());
        loader.deactivate(null);
        assertTrue(tasks.isEmpty());
    }
}
