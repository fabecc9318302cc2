/*
 * Holds field metadata as four parallel lists that are read by the same index. The names list
 * alone sets the field count and the bounds for every lookup. The lists are stored as given, not
 * copied.
 */
package com.zalberio.midev.dp.geodatabase.internal.common;

import com.zalberio.midev.dp.geodatabase.api.FieldType;

import java.util.List;

public final class FieldInfo implements com.zalberio.midev.dp.geodatabase.api.FieldInfo {
	
	private final List<String> m_names;
	private final List<FieldType> m_types;
	private final List<Integer> m_lengths;
	private final List<Boolean> m_isNulls;
	
	public FieldInfo(
			final List<String> names, 
			final List<FieldType> types, 
			final List<Integer> lengths,
			final List<Boolean> isNulls) {
		this.m_names = names;
		this.m_types = types;
		this.m_lengths = lengths;
		this.m_isNulls = isNulls;
	}
	
	@Override
	public int getFieldCount() {
		return m_names.size();
	}
	
	@Override
	public String getFieldName(final int idx) {
		checkIndex(idx);
		return m_names.get(idx);
	}
	
	@Override
	public int getFieldLength(final int idx) {
		checkIndex(idx);
		// A null entry in the lengths list throws NullPointerException when it is unboxed.
		return m_lengths.get(idx);
	}
	
	@Override
	public FieldType getFieldType(final int idx) {
		checkIndex(idx);
		return m_types.get(idx);
	}

	@Override
	public boolean isNullable(final int idx) {
		checkIndex(idx);
		return m_isNulls.get(idx);
	}
	
	private void checkIndex(final int idx) {
		// Only the names list is checked, so a shorter types, lengths or nullability list throws
		// IndexOutOfBoundsException instead of FGDBRuntimeException.
		if (idx < 0 || idx >= m_names.size()) {
			throw new FGDBRuntimeException(0x80040753);
		}		
	}

}
