package com.zalberio.midev.dp.geodatabase.api;

/**
 * The ESRI data type of the a FieldInfo field.
 */
public enum FieldType {
	
	SmallInteger,
	Integer,
	Single,
	Double,
	String,
	Date,
	OID,
	Geometry,
	Blob,
	Raster,
	GUID,
	GlobalID,
	XML;
	
	/**
	 * Maps a numeric type value to its FieldType.
	 */
	public static FieldType fromValue(int ordinal) {
		// The numeric value is matched explicitly, not by constant position, so reordering
		// constants keeps the mapping; any value outside 0-12 throws.
		switch (ordinal) {
			case 0: return SmallInteger;
			case 1: return Integer;
			case 2: return Single;
			case 3: return Double;
			case 4: return String;
			case 5: return Date;
			case 6: return OID;
			case 7: return Geometry;
			case 8: return Blob;
			case 9: return Raster;
			case 10: return GUID;
			case 11: return GlobalID;
			case 12: return XML;
			default: throw new RuntimeException("Unsupported type");
		}
	}
}
