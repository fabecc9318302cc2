/*
 * Checks that a native library missing from either source, a folder named by a property or the
 * class path, fails with an UnsatisfiedLinkError naming it.
 */
package com.zalberio.dp.jni.common;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class NativeUtilsTest {
	@Test
	void failsNamingTheLibraryThatIsMissing(@TempDir File folder) {
		// The property points at an empty folder, so nothing is extracted, and dependents load
		// before the library, so the error names fgdbunixrtl rather than Missing.
		System.setProperty("test.empty.native.dir", folder.getPath());
		UnsatisfiedLinkError e = assertThrows(UnsatisfiedLinkError.class,
			() -> NativeUtils.loadLibraryWithPossibleExtract("test.empty.native.dir", "Missing", new String[] {"fgdbunixrtl"}));
		assertTrue(e.getMessage().contains("fgdbunixrtl"));
		// An unset property switches to extracting from native/ on the class path, where Missing
		// is expected to be absent.
		e = assertThrows(UnsatisfiedLinkError.class,
			() -> NativeUtils.loadLibraryWithPossibleExtract("test.unset.native.dir", "Missing", new String[0]));
		assertTrue(e.getMessage().contains("Missing"));
	}
}
