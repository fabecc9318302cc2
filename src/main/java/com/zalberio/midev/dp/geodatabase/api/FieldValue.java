package com.zalberio.midev.dp.geodatabase.api;

import java.io.Serializable;

/**
 * The value of a single column in a single row of a table in a geodatabase.
 */
public interface FieldValue extends Serializable {
	/**
	 * Determine if this field is null.
	 * @return true if the field is null; false otherwise.
	 */
	boolean isNull();

	/**
	 * Get the 2 byte short value for the field.
	 * @return A 2 byte short field.
	 */
	short getShort();

	/**
	 * Get the 4 byte OID value for the field.
	 * @return A 4 byte OID field.
	 */
	int getOID();

	/**
	 * Get the 4 byte integer value for the field.
	 * @return A 4 byte integer field.
	 */
	int getInteger();
	
	/**
	 * Get the 4 byte floating point value for the field.
	 * @return A 4 byte floating point field.
	 */
	float getFloat();

	/**
	 * Get the 8 byte double value for the field.
	 * @return A 8 byte double field.
	 */
	double getDouble();

	/**
	 * Get the string value for the field.
	 * @return A string field.
	 */
	String getString();

	/**
	 * Get the string representation of a guid field.
	 * @return A guid field.
	 */
	String getGuid(); 

	/**
	 * Get the string representation of a globalid field.
	 * @return A globalid field.
	 */
	String getGlobalID();

	/**
	 * Get the string representation of a date field.
	 * @return A date field.
	 */
	String getDate();

	/**
	 * Get the byte array representation of a geometry field.
	 * @return A geometry field.
	 */
	byte[] getGeometry();
}
