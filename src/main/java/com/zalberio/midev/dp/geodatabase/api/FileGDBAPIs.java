package com.zalberio.midev.dp.geodatabase.api;

import com.zalberio.midev.dp.geodatabase.internal.isolated.IsolatedProcessHelper;
import com.zalberio.midev.dp.geodatabase.internal.threading.ThreadSafeFileGDBAPI;

/**
 * Allows obtaining an instance of the FileGDBAPI implementation
 */
public final class FileGDBAPIs {
	/**
	 * Keys of the system properties read by getAPI() and the ProcessIsolationSettings constructor.
	 */
	public final static String USE_ISOLATED_PROCESS = "geodb.process.isolated";
	public final static String RMI_PORT_RANGE = "geodb.process.portRange";
	public final static String ISOLATED_ADDITONAL_CLASSPATH = "geodb.process.additionalClassPath";
	public final static String ISOLATED_JVM_ARGS = "geodb.process.jvmArgs";
	public final static String FGDB_NATIVE_DIRECTORY_PROPERTY = "com.pb.midev.dp.fgdb.native.dir";

	/**
	 * Return an instance of the FileGDBAPI.
	 * Using this method will check the system property geodb.process.isolated
	 * to determine if an isolated FGDB process should be used.
	 * @return an instance of the FileGDBAPI
	 */
	public static FileGDBAPI getAPI() {
		// Boolean.parseBoolean gives false for an unset property or any value other than "true",
		// so the in-process thread-safe API is the default.
		return getAPI(Boolean.parseBoolean(System.getProperty(USE_ISOLATED_PROCESS)));
	}

	/**
	 * Return an instance of the FileGDBAPI.
	 * If memoryIsolation is {@code true}, then the {@link ProcessIsolationSettings} will be based on system properties.
	 *
	 * @param memoryIsolation - Whether or not a separate JVM process should be created for
	 *                        memory isolation
	 * @return an instance of the FileGDBAPI
	 */
	public static FileGDBAPI getAPI(boolean memoryIsolation) {
		if (memoryIsolation) {
			// Port range, classpath and JVM arguments are read from system properties at this
			// call, not later when the process is started.
			return getAPI(new ProcessIsolationSettings());
		} else {
			return new ThreadSafeFileGDBAPI();
		}
	}

	/**
	 * Return an instance of the FileGDBAPI running in an isolated process.
	 *
	 * @param processIsolationSettings - Settings to be used when creating the isolated process.
	 * @return an instance of the FileGDBAPI
	 */
	public static FileGDBAPI getAPI(ProcessIsolationSettings processIsolationSettings) {
		return IsolatedProcessHelper.getAPI(processIsolationSettings);
	}

	/**
	 * Static factory only; not instantiable.
	 */
	private FileGDBAPIs() {}
}
