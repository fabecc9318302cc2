/*
 * Wraps a native geodatabase handle so tables can be opened and their paths listed. Listing walks
 * the dataset tree: at each path it collects tables and feature classes, then recurses into every
 * feature dataset found there. Native listing returns one comma-separated string per dataset type.
 * Closing goes back through the owning FileGDBAPI, and tables close through this object.
 */
package com.zalberio.midev.dp.geodatabase.internal.jni;

import com.google.common.base.Strings;
import com.zalberio.midev.dp.geodatabase.internal.common.FGDBRuntimeException;

import java.util.ArrayList;
import java.util.List;

class Geodatabase
		implements com.zalberio.midev.dp.geodatabase.api.Geodatabase
{
	private final long m_cppObject;
	private final FileGDBAPI m_gdbapi;

	Geodatabase(long cppObject, FileGDBAPI gdbapi)
	{
		m_cppObject = cppObject;
		m_gdbapi = gdbapi;
	}

	@Override
	public Table openTable(final String path)
	{
		if(Strings.isNullOrEmpty(path))
			throw new RuntimeException("Path cannot be empty.");

		final long cppObject = openTable(m_cppObject, path);
		if(cppObject < 0)
			throw new FGDBRuntimeException(cppObject);

		return new Table(cppObject, this);
	}

	@Override
	public List<String> listTables()
	{
		// Starts the recursive walk at the path made of a single backslash.
		return listTable("\\");
	}

	private List<String> listTables(final String path, final DatasetType type)
	{
		final String content = listTables(m_cppObject, path, DatasetType.toString(type));
		final String[] tokens = content.split(",");
		final List<String> tables = new ArrayList<>(tokens.length);
		for(String token : tokens)
		{
			// An empty result string splits into one empty token, so skipping empty tokens turns
			// it into an empty list rather than a single blank name.
			if(!token.isEmpty())
				tables.add(token);
		}

		return tables;
	}

	@Override
	public void close()
	{
		m_gdbapi.closeGeodatabase(this);
	}
	
	// Collects tables and feature classes, descending into feature datasets
	private List<String> listTable(final String path)
	{
		final List<String> tables = listTables(path, DatasetType.Table);
		tables.addAll(listTables(path, DatasetType.FeatureClass));
		List<String> folders = listTables(path, DatasetType.FeatureDataset);
		if(folders.size() > 0)
			folders.forEach(folder -> tables.addAll(listTable(folder)));

		return tables;
	}

	void closeTable(Table table)
	{
		closeTable(table.getCppObject());
	}
	
	long getCppObject()
	{
		return m_cppObject;
	}

	private native long openTable(final long cppObject, final String path);
	private native void closeTable(final long cppObject);
	private native String listTables(final long cppObject, final String path, final String type);
}
