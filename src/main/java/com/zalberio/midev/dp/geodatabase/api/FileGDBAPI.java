package com.zalberio.midev.dp.geodatabase.api;

/**
 * Allows obtaining a reference to a Geodatabase.
 */
public interface FileGDBAPI {
	/**
	 * Callers close the returned Geodatabase; its tables and row sets then become invalid.
	 */
	Geodatabase openGeodatabase(String path);
}
