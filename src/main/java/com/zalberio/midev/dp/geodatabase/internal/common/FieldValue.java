/*
 * Holds one column value as a Serializable object plus a null flag. Every getter casts that same
 * object to its own return type, so callers must choose the getter that matches the field's type.
 */
package com.zalberio.midev.dp.geodatabase.internal.common;

import java.io.Serializable;

public final class FieldValue implements com.zalberio.midev.dp.geodatabase.api.FieldValue {
	private final boolean m_isNull;
	private final Serializable m_data;

	/**
	 * On a null value the object getters return null, while the primitive getters throw
	 * NullPointerException when they unbox.
	 */
	public FieldValue() {
		m_isNull = true;
		m_data = null;
	}
	
	public FieldValue(final Serializable data) {
		m_isNull = false;
		m_data = data;
	}
	
	@Override
	public boolean isNull() {
		return m_isNull;
	}

	@Override
	public short getShort() {
		// Calling the wrong getter, such as getShort on an Integer value, throws
		// ClassCastException.
		return (Short) m_data;
	}
	
	@Override
	public int getOID() {
		return (Integer) m_data;
	}

	@Override
	public int getInteger() {
		return (Integer) m_data;
	}
	
	@Override
	public float getFloat() {
		return (Float) m_data;
	}
	
	@Override
	public double getDouble() {
		return (Double) m_data;
	}
	
	@Override
	public String getString() {
		return (String) m_data;
	}

	@Override
	public String getGuid() {
		return (String) m_data;
	}

	@Override
	public String getGlobalID() {
		return (String) m_data;
	}

	@Override
	public String getDate() {
		return (String) m_data;
	}
	
	@Override
	public byte[] getGeometry() {
		return (byte[])m_data;
	}
	
}
