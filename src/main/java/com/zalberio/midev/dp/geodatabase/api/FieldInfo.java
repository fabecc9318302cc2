package com.zalberio.midev.dp.geodatabase.api;

import java.io.Serializable;

/**
 * Wraps information about a geodatabase table's field names, types, length, and nullability.
 */
public interface FieldInfo extends Serializable {
	
	/**
	 * The number of fields in a RowSet.
	 * @return The number of fields in a RowSet.
	 */
	int getFieldCount();

	/**
	 * Get a field's name by field index.
	 * @param idx The index of the field to name
	 * @return The field's name.
	 */
	String getFieldName(int idx);
	
	/**
	 * Get a field's length by field index.
	 * @param idx The index of the field to check the length
	 * @return The field's length.
	 */
	int getFieldLength(int idx);
	
	/**
	 * Get a field's type by field index.
	 * @param idx The index of the field to get the type
	 * @return The field's type.
	 */
	FieldType getFieldType(int idx);
	
	/**
	 * Check whether a field is nullable.
	 * @param idx The index of the field to check.
	 * @return true if the field is nullable; false otherwise. 
	 */
	boolean isNullable(int idx);
	
}
