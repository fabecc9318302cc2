/*
 * Runs the FileGDB API in a separate JVM and reaches it over RMI. In the parent, getAPI starts an
 * RMI registry on the first free port in the settings' range, launches a child JVM whose main is
 * this class with that port as its only argument, then polls the registry until the child has
 * bound its API object under a fixed name. The registry, child process, settings and handler live
 * in static fields shared by every caller, and getAPI and the start path change them under one
 * lock. The registry must exist before the child starts, and close stops the child before
 * releasing the registry.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.google.common.base.Strings;
import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.zalberio.midev.dp.geodatabase.api.FileGDBAPI;
import com.zalberio.midev.dp.geodatabase.api.FileGDBAPIs;
import com.zalberio.midev.dp.geodatabase.api.ProcessIsolationSettings;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IsolatedProcessHelper
{
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * The child binds under this name and the parent looks it up, so both sides depend on this one
     * constant.
     */
    private static final String REMOTE_OBJ_NAME = "com.zalberio.midev.dp.geodatabase.internal.isolated.RemoteFileGDBAPI";

    private static final Object INITIALIZATION_LOCK = new Object();
    /**
     * Set only after a successful lookup, so it is non-null whenever REMOTE_API is; getAPI
     * compares later settings against it.
     */
    private static ProcessIsolationSettings ISOLATION_SETTINGS;
    /**
     * One handler shared by every wrapper getAPI returns; it stays null until a first start
     * succeeds and is cleared again by close.
     */
    private static RecoverableRemoteHandler<RemoteFileGDBAPI> REMOTE_API;
    private static Registry REGISTRY;
    /**
     * Kept so a restart reuses the registry's port when launching the new child.
     */
    private static int REGISTRY_PORT;
    /**
     * The child most recently started; each start replaces it.
     */
    private static Process REMOTE_PROCESS;
    /**
     * Registered on each child start; at JVM exit it runs close, stopping the child and releasing
     * the registry.
     */
    private static final Thread SHUTDOWN_HOOK = new Thread(IsolatedProcessHelper::close);

    /**
     * Child-process entry point, launched by startRemoteProcess with the registry port as its only
     * argument. Any failure, including a bad argument count or an unparsable port, ends main with
     * an IllegalStateException instead of a binding.
     */
    public static void main(String[] args)
    {
        try {
            LOG.debug("Starting remote process");
            if (args.length != 1) {
                throw new IllegalArgumentException("Invalid number of arguments, expected 1 got: " + args.length);
            }
            final RemoteFileGDBAPI remoteObject = new RemoteFileGDBAPIImpl();
            final int registryPort = Integer.parseInt(args[0]);
            LOG.debug("Getting registry at port: " + registryPort);
            // getRegistry only builds a stub for the registry on this host at that port; the
            // connection is first made by rebind.
            final Registry registry = LocateRegistry.getRegistry(registryPort);
            LOG.debug("Registry found at port: " + registryPort);
            // rebind replaces any object already bound under this name, such as one left by an
            // earlier child. Once bound, the exported object keeps the child JVM running after
            // main returns.
            registry.rebind(REMOTE_OBJ_NAME, remoteObject);
            LOG.debug("Bound object to registry");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

    }

    /**
     * Returns a new wrapper on each call, but all wrappers share one handler, so a child restart
     * made through one serves every other. Settings only take effect on the first successful
     * start; later calls with different settings log a warning and reuse the running child.
     */
    public static FileGDBAPI getAPI(ProcessIsolationSettings settings)
    {
        synchronized (INITIALIZATION_LOCK) {
            if (REMOTE_API != null) {
                if (!ISOLATION_SETTINGS.equals(settings))  {
                    LOG.warn("Isolated process already started with different settings [" + settings +
                        "], using original process with these settings: [" + ISOLATION_SETTINGS +"]");
                }
            } else {
                // The handler constructor calls the supplier at once, so the registry and child
                // are started here, while the lock is held.
                REMOTE_API = new RecoverableRemoteHandler<>(() -> startAndGetRemoteAPI(settings));
            }
            return new RemoteFileGDBAPIWrapper(REMOTE_API);
        }
    }

    public static FileGDBAPI getAPI()
    {
        // Uses default settings; if a child already runs with other settings, that child is used.
        return getAPI(new ProcessIsolationSettings());
    }

    /**
     * Also the recovery path: the handler calls it again after a connection failure. Any earlier
     * child is stopped and its binding removed first, and errors in that cleanup are ignored. A
     * registry that a failed start released is created again.
     */
    private static RemoteFileGDBAPI startAndGetRemoteAPI(ProcessIsolationSettings settings)
    {
        // The lock is reentrant, so on a first start this runs inside getAPI's own hold of the
        // same lock.
        synchronized (INITIALIZATION_LOCK) {
            try {
                try {
                    if (REMOTE_PROCESS != null) {
                        closeRemoteProcess();
                        REGISTRY.unbind(REMOTE_OBJ_NAME);
                    }
                } catch (Exception ignored) {}
                // A restart keeps the existing registry and its port; only a registry cleared by
                // close is created again.
                if (REGISTRY == null) {
                    REGISTRY_PORT = startRegistry(settings);
                }
                // The child must start after the registry exists, because its main finds the
                // registry by this port.
                startRemoteProcess(REGISTRY_PORT, settings);
                // Polls up to 1000 times with a 100 ms pause after each miss, so a child that
                // never binds fails the start after roughly 100 seconds.
                for(int i=0; i<1000; i++) {
                    try {
                        RemoteFileGDBAPI remoteFileGDBAPI = (RemoteFileGDBAPI)REGISTRY.lookup(REMOTE_OBJ_NAME);
                        // Recorded only on success, for getAPI's later settings check.
                        ISOLATION_SETTINGS = settings;
                        return remoteFileGDBAPI;
                    } catch (NotBoundException e){
                        Thread.sleep(100);
                        // Checked after each pause, so a child that has exited, for example
                        // because its main failed, fails the start at once with its exit code
                        // instead of waiting out the loop.
                        if (!REMOTE_PROCESS.isAlive()) {
                            throw new IllegalStateException("Remote process terminated with code: " + REMOTE_PROCESS.exitValue());
                        }
                    }
                }
                throw new IllegalStateException("Unable to lookup remote API.");
            } catch (Exception e) {
                LOG.debug("Error starting remote process and acquiring remote api.", e);
                // Stops the child and releases the registry, so the next start creates a new
                // registry; REMOTE_API is also cleared, so the next getAPI builds a new handler.
                close();
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Builds the child's command line in this order: the java launcher under this JVM's java.home,
     * the class path, the caller's JVM arguments, the native-directory property when needed, this
     * class as main class, and the registry port.
     */
    private static void startRemoteProcess(int registryPort, ProcessIsolationSettings settings) throws IOException
    {
        List<String> commands = new ArrayList<>();
        commands.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        commands.add("-classpath");
        commands.add(determineClasspath(settings.getAdditionalClasspath()));

        commands.addAll(settings.getJVMArgs());

        // Make sure we pass in the native directory when launching the remote process.
        if ((!settings.getJVMArgs().stream().anyMatch(s -> s.contains(FileGDBAPIs.FGDB_NATIVE_DIRECTORY_PROPERTY))) &&
            !Strings.isNullOrEmpty(System.getProperty(FileGDBAPIs.FGDB_NATIVE_DIRECTORY_PROPERTY))) {
            // Added only when no JVM argument mentions the property anywhere and this JVM has a
            // non-empty value for it, so a caller's own setting wins.
            commands.add("-D" + FileGDBAPIs.FGDB_NATIVE_DIRECTORY_PROPERTY + "=" + System.getProperty(FileGDBAPIs.FGDB_NATIVE_DIRECTORY_PROPERTY));
        }

        commands.add(IsolatedProcessHelper.class.getName());
        commands.add(String.valueOf(registryPort));
        LOG.debug("Starting remote with args: " + commands);

        // The child writes to this JVM's output, so a full pipe never blocks it.
        REMOTE_PROCESS = new ProcessBuilder(commands).inheritIO().start();
        // The hook is registered once, and stops the current child when this JVM exits.
        Runtime.getRuntime().removeShutdownHook(SHUTDOWN_HOOK);
        // The removal just above lets this run on every start: addShutdownHook throws
        // IllegalArgumentException for a hook already registered, while removing one not
        // registered just returns false.
        Runtime.getRuntime().addShutdownHook(SHUTDOWN_HOOK);
    }

    /**
     * Class path for the child, so it can load this class and its dependencies. For a
     * URLClassLoader each URL's file part is decoded and the parts are joined with the platform
     * separator; other loaders, such as the default application loader on newer JVMs, fall back to
     * java.class.path. Example: loader URLs for a.jar and b.jar plus additional extra.jar give
     * a.jar:b.jar:extra.jar on Unix.
     */
    private static String determineClasspath(String additionalClasspath)
    {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String classPath;
        if (classLoader instanceof URLClassLoader) {
            // Build the class path from the class loader's URLs
            classPath = Arrays.stream(((URLClassLoader) classLoader).getURLs())
                .map(url -> {
                    try {
                        // URL paths are percent-encoded, so they are decoded first, keeping any plus
                        // sign. Entries that fail to decode become empty and are dropped below.
                        return URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return "";
                    }
                })
                .filter(s -> !Strings.isNullOrEmpty(s))
                .collect(Collectors.joining(File.pathSeparator));
        } else {
            // fall back to using the class path.
            classPath = System.getProperty("java.class.path");
        }

        if (!Strings.isNullOrEmpty(additionalClasspath)) {
            classPath += File.pathSeparator + additionalClasspath;
        }

        return classPath;
    }

    /**
     * Also the shutdown hook's body, where it runs without the initialization lock. The child is
     * stopped before the registry is unexported.
     */
    private static void close()
    {
        closeRemoteProcess();
        // The registry is released, so its port is free for the next start.
        try {
            if (REGISTRY != null) {
                // Forces the unexport even with calls in progress; NoSuchObjectException means it
                // was already unexported.
                UnicastRemoteObject.unexportObject(REGISTRY, true);
            }
        } catch (NoSuchObjectException ignored) {}
        REGISTRY = null;
        REMOTE_API = null;
    }

    /**
     * Asks the child to exit with destroy and waits in 500 ms steps for about 5 seconds at most;
     * if it is still alive then, this returns anyway. Interrupts during the wait are swallowed.
     */
    static void closeRemoteProcess()
    {
        if (REMOTE_PROCESS != null && REMOTE_PROCESS.isAlive()) {
            REMOTE_PROCESS.destroy();
            long start = System.currentTimeMillis();
            while (REMOTE_PROCESS.isAlive() && System.currentTimeMillis() - start < 5000) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Tries each port of the settings' range in ascending order and keeps the first where a
     * registry can be created, setting REGISTRY as a side effect. Example: for range 5000..5002
     * with 5000 in use, createRegistry throws a RemoteException there and then succeeds at 5001,
     * which is returned. An empty range, or failure on every port, throws.
     */
    private static int startRegistry(ProcessIsolationSettings settings)
    {
        ContiguousSet<Integer> possiblePorts = ContiguousSet.create(settings.getRMIPortRange(), DiscreteDomain.integers());
        for (Integer possiblePort : possiblePorts) {
            try {
                REGISTRY = LocateRegistry.createRegistry(possiblePort);
                return possiblePort;
            } catch (AccessControlException | RemoteException e) {
                // Try next port
            }
        }
        throw new IllegalStateException("Couldn't start registry.");
    }
}
