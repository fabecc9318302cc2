/*
 * Enumerates the three dataset kinds that listing can request, and maps each one to the type label
 * string that the native listing call receives.
 */
package com.zalberio.midev.dp.geodatabase.internal.jni;

enum DatasetType
{
	Table, FeatureClass, FeatureDataset;
	
	public static String toString(final DatasetType type)
	{
		switch (type)
		{
			case Table:
				return "Table";
			case FeatureClass:
				return "Feature Class";
			case FeatureDataset:
				return "Feature Dataset";
			default:
				return "";
		}
	}
}
