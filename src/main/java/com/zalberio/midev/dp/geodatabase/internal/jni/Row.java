/*
 * Reads typed values from one native row handle, by field index. Each indexed getter checks the
 * index against the field count given at construction before it calls native code. The global ID
 * and geometry getters take no index and skip that check. AutoCloseable lets RowSet release the
 * handle with try-with-resources.
 */
package com.zalberio.midev.dp.geodatabase.internal.jni;

import com.zalberio.midev.dp.geodatabase.internal.common.FGDBRuntimeException;

class Row
		implements AutoCloseable
{
	/**
	 * Field count from the row set's schema; it is the exclusive upper bound for valid indices.
	 */
	private final int m_count;
	private final long m_cppObject;
	
	Row(long cppObject, int count)
	{
		m_cppObject = cppObject;
		m_count = count;
	}
	
	public boolean isNull(int idx)
	{
		checkIndex(idx);
		return isNull(m_cppObject, idx);
	}
	
	public short getShort(int idx)
	{
		checkIndex(idx);
		return getShort(m_cppObject, idx);
	}
	
	public int getOID(int idx)
	{
		checkIndex(idx);
		return getOID(m_cppObject, idx);
	}
	
	public int getInteger(int idx)
	{
		checkIndex(idx);
		return getInteger(m_cppObject, idx);
	}
	
	public float getFloat(int idx)
	{
		checkIndex(idx);
		return getFloat(m_cppObject, idx);
	}
	
	public double getDouble(int idx)
	{
		checkIndex(idx);
		return getDouble(m_cppObject, idx);
	}
	
	public String getString(int idx)
	{
		checkIndex(idx);
		return getString(m_cppObject, idx);
	}
	
	public String getGuid(int idx)
	{
		checkIndex(idx);
		return getGuid(m_cppObject, idx);
	}
	
	public String getGlobalID()
	{
		return getGlobalID(m_cppObject);
	}
	
	public String getDate(int idx)
	{
		checkIndex(idx);
		return getDate(m_cppObject, idx);
	}
	
	public byte[] getGeometry()
	{
		return getGeometry(m_cppObject);
	}
	
	@Override
	public void close()
	{
		close(m_cppObject);
	}

	private void checkIndex(int idx)
	{
		// With a count of 3, indices 0, 1 and 2 pass, while -1 and 3 throw with a fixed code
		// before any native call.
		if(idx >= 0 && idx < m_count)
			return;

		throw new FGDBRuntimeException(0x80040653);
	}

	private native boolean isNull(final long cppObject, final int idx);
	private native short getShort(final long cppObject, final int idx);
	private native int getOID(final long cppObject, final int idx);
	private native int getInteger(final long cppObject, final int idx);
	private native float getFloat(final long cppObject, final int idx);
	private native double getDouble(final long cppObject, final int idx);
	private native String getString(final long cppObject, final int idx);
	private native String getGuid(final long cppObject, final int idx);
	private native String getGlobalID(final long cppObject);
	private native String getDate(final long cppObject, final int idx);
	private native byte[] getGeometry(final long cppObject);
	private native void close(final long cppObject);
}
