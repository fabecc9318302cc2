/*
 * Wraps a native table handle and exposes its schema, row count, extent, indexed columns,
 * searches, definition and documentation. Native calls return strings or handles. Comma-separated
 * text is parsed into arrays or lists. A negative search handle, or a null definition or
 * documentation, becomes an FGDBRuntimeException. The schema is cached after the first request,
 * and closing goes through the owning Geodatabase.
 */
package com.zalberio.midev.dp.geodatabase.internal.jni;

import com.zalberio.midev.dp.geodatabase.internal.common.FGDBRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class Table implements com.zalberio.midev.dp.geodatabase.api.Table
{
	private final long m_cppObject;
	private final Geodatabase m_geodatabase;
	/**
	 * Null until getFieldInfo first runs; it is then filled once and reused.
	 */
	private com.zalberio.midev.dp.geodatabase.api.FieldInfo m_fieldInfo;
	
	Table(long cppObject, Geodatabase geodatabase)
	{
		m_cppObject = cppObject;
		m_geodatabase = geodatabase;
	}
	
	@Override
	public com.zalberio.midev.dp.geodatabase.api.FieldInfo getFieldInfo()
	{
		if(m_fieldInfo == null)
		{
			// An always-false filter yields the schema without fetching rows
			final RowSet rows = search("*", "1 = 0", null);
			m_fieldInfo = rows.getFieldInfo();
			// The row set can be closed straight away, because its field info was already copied
			// when the set was built.
			rows.close();
		}

		return m_fieldInfo;
	}
	
	@Override
	public int getRowCount()
	{
		return getRowCount(m_cppObject);
	}
	
	@Override
	public double[] getExtent()
	{
		final String extentString = getExtent(m_cppObject);
		if(extentString != null)
		{
			// Four comma-separated numbers are parsed in order; for example, "1.5,2,10,20" gives
			// {1.5, 2.0, 10.0, 20.0}. A null string yields null.
			final String[] tokens = extentString.split(",");
			final double[] extent = new double[4];
			extent[0] = Double.parseDouble(tokens[0]);
			extent[1] = Double.parseDouble(tokens[1]);
			extent[2] = Double.parseDouble(tokens[2]);
			extent[3] = Double.parseDouble(tokens[3]);
			return extent;
		}
			
		return null;
	}
	
	@Override
	public List<String> getIndexedColumns()
	{
		final String columnString = getIndexedColumns(m_cppObject);
		if(columnString != null)
		{
			final String[] tokens = columnString.split(",");
			final List<String> indexedColumns = new ArrayList<>(tokens.length);
			indexedColumns.addAll(Arrays.asList(tokens));
			
			return indexedColumns;
		}

		// When native code returns no string, the result is an empty immutable list; otherwise the
		// tokens are returned in a new mutable list.
		return Collections.emptyList();
	}
	
	@Override
	public RowSet search(final String select, final String where, final double[] envelope)
	{
		long cppObject;
		// Without an envelope only the where filter applies. With one, its four values are passed
		// as minX, minY, maxX and maxY, in that order.
		if(envelope == null)
			cppObject = search(m_cppObject, select, where);
		else
			cppObject = search(m_cppObject, select, where, envelope[0], envelope[1], envelope[2], envelope[3]);

		if(cppObject < 0)
			throw new FGDBRuntimeException(cppObject);

		return new RowSet(cppObject);
	}

	@Override
	public String getDefinition()
	{
		String def = getDefinition(m_cppObject);
		if(def == null)
			throw new FGDBRuntimeException(-1L);
		
		return def;
	}

	@Override
	public String getDocumentation()
	{
		String def = getDocumentation(m_cppObject);
		if(def == null)
			throw new FGDBRuntimeException(-1L);

		return def;
	}
	
	@Override
	public void rebuildIndex()
	{
		rebuildIndex(m_cppObject);
	}

	@Override
	public void close()
	{
		m_geodatabase.closeTable(this);
	}

	long getCppObject()
	{
		return m_cppObject;
	}
	
	private native String getDefinition(final long cppObject);
	private native String getDocumentation(final long cppObject);
	private native String getExtent(final long cppObject);
	private native int getRowCount(final long cppObject);
	private native String getIndexedColumns(final long cppObject);
	private native void rebuildIndex(final long tableObject);
	private native long search(final long tableObject, final String select, final String where);
	private native long search(final long tableObject, final String select, final String where,
							   final double minX, final double minY, final double maxX, final double maxY);
}
