/*
 * Checks how ProcessIsolationSettings reads the port range, extra class path and JVM arguments
 * from system properties. Each test runs between a snapshot and a restore of all properties, so
 * values set by one test can't reach the next or other test classes.
 */
package com.zalberio.midev.dp.geodatabase.api;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class ProcessIsolationSettingsTest {
	private Properties m_saved;

	@BeforeEach
	void clearProperties() {
		// The clone is needed because setProperties in restoreProperties swaps in the whole set.
		// Clearing the three keys makes the defaults test independent of how the JVM was launched.
		m_saved = (Properties) System.getProperties().clone();
		System.clearProperty(FileGDBAPIs.RMI_PORT_RANGE);
		System.clearProperty(FileGDBAPIs.ISOLATED_ADDITONAL_CLASSPATH);
		System.clearProperty(FileGDBAPIs.ISOLATED_JVM_ARGS);
	}

	@AfterEach
	void restoreProperties() {
		System.setProperties(m_saved);
	}

	@Test
	void defaultsWhenPropertiesAreUnset() {
		ProcessIsolationSettings settings = new ProcessIsolationSettings();
		// An unset range defaults to 1100 to 32767 with both ends included.
		assertEquals(Range.closed(1100, 32767), settings.getRMIPortRange());
		assertEquals("", settings.getAdditionalClasspath());
		assertEquals(ImmutableList.of(), settings.getJVMArgs());
	}

	@Test
	void readsRangeClassPathAndCommaSeparatedJvmArgs() {
		System.setProperty(FileGDBAPIs.RMI_PORT_RANGE, "5000-5002");
		System.setProperty(FileGDBAPIs.ISOLATED_ADDITONAL_CLASSPATH, "/opt/extra.jar");
		System.setProperty(FileGDBAPIs.ISOLATED_JVM_ARGS, "-Xmx1g, -Dname=value");
		ProcessIsolationSettings settings = new ProcessIsolationSettings();
		assertEquals(Range.closed(5000, 5002), settings.getRMIPortRange());
		assertEquals("/opt/extra.jar", settings.getAdditionalClasspath());
		// The arguments are split on commas only, so the space after the comma stays on the second
		// argument.
		assertEquals(ImmutableList.of("-Xmx1g", " -Dname=value"), settings.getJVMArgs());
	}

	@Test
	void rejectsMalformedRangeNamingTheProperty() {
		// A lone number, non-numeric bounds and a reversed range must each fail, with the message
		// quoting geodb.process.portRange and the raw value in brackets.
		for (String range : new String[] {"5000", "low-high", "5002-5000"}) {
			System.setProperty(FileGDBAPIs.RMI_PORT_RANGE, range);
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, ProcessIsolationSettings::new);
			assertEquals("Unable to parse geodb.process.portRange of [" + range + "]", e.getMessage());
		}
	}
}
