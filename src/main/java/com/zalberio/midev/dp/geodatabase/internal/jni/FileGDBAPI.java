/*
 * Loads the native libraries once, when the class initializes. It then opens geodatabases by path
 * and closes them for the Geodatabase objects it hands out. A negative handle from the native open
 * call is treated as an error code and thrown as FGDBRuntimeException.
 */
package com.zalberio.midev.dp.geodatabase.internal.jni;

import com.google.common.base.Strings;
import com.zalberio.dp.jni.common.NativeUtils;
import com.zalberio.midev.dp.geodatabase.api.FileGDBAPIs;
import com.zalberio.midev.dp.geodatabase.internal.common.FGDBRuntimeException;

public final class FileGDBAPI
		implements com.zalberio.midev.dp.geodatabase.api.FileGDBAPI
{
	static
	{
		String FGDB_LIBRARY_NAME = "FileGDBJNI";
		// On Windows only the API library is listed as a dependency of the JNI library; other
		// platforms list one more dependent library ahead of it.
		if(NativeUtils.isWindows(FGDB_LIBRARY_NAME))
		{
			final String[] FGDB_DEPENDENT_LIBRARIES = { "FileGDBAPI" };
			NativeUtils.loadLibraryWithPossibleExtract(FileGDBAPIs.FGDB_NATIVE_DIRECTORY_PROPERTY, FGDB_LIBRARY_NAME, FGDB_DEPENDENT_LIBRARIES);
		}
		else
		{
			final String[] FGDB_DEPENDENT_LIBRARIES = { "fgdbunixrtl", "FileGDBAPI" };
			NativeUtils.loadLibraryWithPossibleExtract(FileGDBAPIs.FGDB_NATIVE_DIRECTORY_PROPERTY, FGDB_LIBRARY_NAME, FGDB_DEPENDENT_LIBRARIES);
		}
	}
	
	@Override
	public Geodatabase openGeodatabase(String path)
	{
		if(Strings.isNullOrEmpty(path))
			throw new RuntimeException("path cannot be empty.");

		long cppObject = openFileGeodatabase(path);
		if(cppObject < 0)
			throw new FGDBRuntimeException(cppObject);

		return new Geodatabase(cppObject, this);
	}

	void closeGeodatabase(Geodatabase gdb)
	{
		if(gdb == null)
			throw new RuntimeException("gdb cannot be null.");

		// Closing works through the handle held by the Geodatabase, so the gdb object must have
		// come from openGeodatabase.
		closeFileGeodatabase(gdb.getCppObject());
	}

	private static native long openFileGeodatabase(final String path);
	private static native void closeFileGeodatabase(final long cppObject);
}
