package com.zalberio.midev.dp.geodatabase.api;

import java.util.List;

/**
 * Wrapper around the ESRI Geodatabase API.
 * Provides a safe way to close the Geodatabase (through close()), open tables, and query rowsets.
 */
public interface Geodatabase extends AutoCloseable {

	/**
	 * Open a table in a geodatabase.
	 * @param name - The name of the table to be opened
	 * @return {@link Table} object which can be used to query the opened table.
	 */
	Table openTable(String name);
	
	/**
	 * List the tables in the geodatabase.
	 * @return A list of the table names.
	 */
	List<String> listTables();
	
	/**
	 * Close the geodatabase API instance. After calling this, 
	 * all objects derived from this one should be considered invalid.
	 */
	@Override
	void close();
}
