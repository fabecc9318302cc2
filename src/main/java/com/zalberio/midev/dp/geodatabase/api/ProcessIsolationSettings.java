/*
 * Holds the RMI port range, extra classpath and JVM argument list used to start an isolated
 * process. The no-argument constructor seeds all three from system properties, and setters can
 * replace them afterwards. Equality, hashing and toString all cover the same three fields.
 */
package com.zalberio.midev.dp.geodatabase.api;

import com.google.common.base.Strings;
import com.google.common.collect.Range;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Settings used when using process isolation for {@link FileGDBAPI} usage.
 */
public final class ProcessIsolationSettings implements Serializable{
	private static final long serialVersionUID = -4783173194830284630L;
	
	private Range<Integer> m_rmiPortRange;
	private String m_additionalClasspath;
	private List<String> m_jvmArgs;

	public ProcessIsolationSettings() {
		// With the default "1100-32767" this yields the closed range [1100, 32767], so both end
		// ports are included.
		m_rmiPortRange = parseRange(System.getProperty(FileGDBAPIs.RMI_PORT_RANGE, "1100-32767"));
		m_additionalClasspath = System.getProperty(FileGDBAPIs.ISOLATED_ADDITONAL_CLASSPATH, "");
		// Going through setJVMArgs makes the stored list unmodifiable, as it is for lists passed
		// in later.
		setJVMArgs(parseJVMArgs(System.getProperty(FileGDBAPIs.ISOLATED_JVM_ARGS)));
	}

	public Range<Integer> getRMIPortRange() {
		return m_rmiPortRange;
	}

	public void setRMIPortRange(final Range<Integer> rmiPortRange) {
		m_rmiPortRange = rmiPortRange;
	}

	public String getAdditionalClasspath() {
		return m_additionalClasspath;
	}

	public void setAdditionalClasspath(final String additionalClasspath) {
		m_additionalClasspath = additionalClasspath;
	}

	public List<String> getJVMArgs() {
		return m_jvmArgs;
	}

	public void setJVMArgs(final List<String> jvmArgs) {
		// The list is copied before it is wrapped, so later changes to the caller's list do not
		// show here. An empty input becomes the shared empty list, and a null input throws
		// NullPointerException on size().
		m_jvmArgs = jvmArgs.size() > 0 ? Collections.unmodifiableList(new ArrayList<>(jvmArgs)): Collections.emptyList();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final ProcessIsolationSettings that = (ProcessIsolationSettings) o;

		return Objects.equals(m_rmiPortRange, that.m_rmiPortRange)
				&& Objects.equals(m_additionalClasspath, that.m_additionalClasspath)
				&& Objects.equals(m_jvmArgs, that.m_jvmArgs);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_rmiPortRange, m_additionalClasspath, m_jvmArgs);
	}

	@Override
	public String toString() {
		return "ProcessIsolationSettings{" +
				"m_rmiPortRange=" + m_rmiPortRange +
				", m_additionalClasspath='" + m_additionalClasspath + '\'' +
				", m_jvmArgs=" + m_jvmArgs +
				'}';
	}

	private List<String> parseJVMArgs(final String jvmArgsValue) {
		if(Strings.isNullOrEmpty(jvmArgsValue)) {
			return Collections.emptyList();
		}
		// The value is split only on commas and not trimmed, so "-Xmx1g, -Xss2m" gives "-Xmx1g"
		// and " -Xss2m" with a leading space.
		return Arrays.stream(jvmArgsValue.split(",")).collect(Collectors.toList());
	}

	private Range<Integer> parseRange(String rangeValue) {
		// Splitting "1100-32767" on the dash gives two bounds. Any parts after the second are
		// ignored, so "1-2-3" gives [1, 2]. A missing dash, a non-number, or a lower bound above
		// the upper all fall into the catch and become IllegalArgumentException.
		final String[] rangeValues = rangeValue.split("-");
		try {
			return Range.closed(Integer.parseInt(rangeValues[0]), Integer.parseInt(rangeValues[1]));
		} catch (final Exception e) {
			throw new IllegalArgumentException("Unable to parse "+FileGDBAPIs.RMI_PORT_RANGE+" of ["+rangeValue+"]");
		}
	}
}
