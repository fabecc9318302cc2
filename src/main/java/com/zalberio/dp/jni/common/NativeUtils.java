package com.zalberio.dp.jni.common;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Loads native libraries either from a folder named by a system property or, when that is unset,
 * from the class path folder "native/", extracted into a temporary folder first.
 */
public final class NativeUtils
{
	private static final String RESOURCE_FOLDER = "native/";

	/**
	 * Whether the given library's platform file name is a Windows one (name.dll).
	 */
	public static boolean isWindows(final String library)
	{
		return System.mapLibraryName(library).endsWith(".dll");
	}

	/**
	 * Loads the dependents in order, then the library itself. A library that can't be found fails
	 * with UnsatisfiedLinkError naming it.
	 */
	public static void loadLibraryWithPossibleExtract(final String property, final String library, final String[] dependents)
	{
		final String directory = System.getProperty(property);
		final boolean extract = Strings.isNullOrEmpty(directory);
		final File folder = extract ? createTemporaryFolder() : new File(directory);
		for(String dependent : dependents)
			load(folder, dependent, extract);
		load(folder, library, extract);
	}

	private static void load(final File folder, final String library, final boolean extract)
	{
		final File file = new File(folder, System.mapLibraryName(library));
		if(extract)
		{
			try(InputStream in = NativeUtils.class.getClassLoader().getResourceAsStream(RESOURCE_FOLDER + file.getName()))
			{
				if(in == null)
					throw new UnsatisfiedLinkError("Native library " + library + " not found on the class path under " + RESOURCE_FOLDER);
				Files.copy(in, file.toPath());
			}
			catch(IOException e)
			{
				throw new UnsatisfiedLinkError("Unable to extract native library " + library + ": " + e);
			}
			file.deleteOnExit();
		}
		else if(!file.isFile())
			throw new UnsatisfiedLinkError("Native library " + library + " not found at " + file.getAbsolutePath());

		System.load(file.getAbsolutePath());
	}

	private static File createTemporaryFolder()
	{
		try
		{
			final File folder = Files.createTempDirectory("native").toFile();
			folder.deleteOnExit();
			return folder;
		}
		catch(IOException e)
		{
			throw new UnsatisfiedLinkError("Unable to create a folder for native libraries: " + e);
		}
	}

	private NativeUtils() {}
}
