package com.zalberio.midev.dp.geodatabase.api;

import java.util.List;

/**
 * Provides the functionality of reading data from a geodatabase query.
 * This object allows one at a time queries against a geodatabase by returning a list of fields.
 */
public interface RowSet extends AutoCloseable {

	/**
	 * Get the FieldInfo for use with the query FieldValues.
	 * Note, the order of the FieldInfo results corresponds to the order in the FieldValues results.
	 * @return The {@link FieldInfo} for this query.
	 */
	FieldInfo getFieldInfo();
	
	/**
	 * Get the next set of FieldValues for this query.
	 * @return The next set of FieldValues for this query
	 */
	List<FieldValue> next();
	
	/**
	 * Close this RowSet.
	 */
	@Override
	void close();
}
