package com.zalberio.midev.dp.geodatabase.api;

import java.util.List;

/**
 * Wrapper around the ESRI Geodatabase API.
 * Provides a safe way to close the Table (through close()) and query rowsets.
 */
public interface Table extends AutoCloseable {

	/**
	 * Get the FieldInfo for this table.
	 * @return The {@link FieldInfo} for this table.
	 */
	FieldInfo getFieldInfo();
	
	/**
	 * Get the row count for this table.
	 * @return The row count for this table.
	 */
	int getRowCount();

	/**
	 * Get the full rectangular geometric extents of the dataset.
 	 * @return [xmin, ymin, xmax, ymax]
	 */
	double[] getExtent();

	/**
	 * Get the indexed columns for this table.
	 * @return Indexed columns for this table.
	 */
	List<String> getIndexedColumns();

	/**
	 * Perform a query action for a table.
	 * This queries return a RowSet which can be read through one at a time.
	 * @param fields - Fields to query.
	 * @param whereClause - A clause to filter the query
	 * @param extent - 4 doubles to filter by BBOX.
	 * @return {@link RowSet} object which can be used to read query results one row at a time.
	 */
	RowSet search(final String fields, final String whereClause, final double[] extent);
	
	/**
	 * Get the definition (XML) of the given table.
	 * @return Definition (XML) of the given table.
	 */
	String getDefinition();

	/**
	 * Get the documentation (XML) of the given table.
	 * @return Documentation (XML) of the given table.
	 */
	String getDocumentation();

	/**
	 * Rebuild index on table.
	 */
	void rebuildIndex();

	/**
	 * Close this Table.
	 */
	@Override
	void close();
	
}
