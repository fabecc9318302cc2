/*
 * Copies the schema behind a native field-info handle into the common FieldInfo. The constructor
 * first asks native code for the field count. It then reads each field's name, type code, length
 * and nullability by index into four parallel lists and builds the common object from them. The
 * handle must not be used after the constructor returns.
 */
package com.zalberio.midev.dp.geodatabase.internal.jni;

import com.zalberio.midev.dp.geodatabase.api.FieldType;

import java.util.ArrayList;
import java.util.List;

class FieldInfo
{
	private final com.zalberio.midev.dp.geodatabase.internal.common.FieldInfo m_fieldInfo;
	
	FieldInfo(final long cppObject)
	{
		int count = getFieldCount(cppObject);
		List<String> names = new ArrayList<>(count);
		List<FieldType> types = new ArrayList<>(count);
		List<Integer> lengths = new ArrayList<>(count);
		List<Boolean> isNulls = new ArrayList<>(count);
		
		// Index i is the same in all four lists, so entry i of each list describes the same field.
		for(int i = 0; i < count; i++)
		{
			names.add(getFieldName(cppObject, i));
			// The native integer type code is converted to the API enum here, before it is stored.
			types.add(FieldType.fromValue(getFieldType(cppObject, i)));
			lengths.add(getFieldLength(cppObject, i));
			isNulls.add(getFieldIsNullable(cppObject, i));
		}
		
		m_fieldInfo = new com.zalberio.midev.dp.geodatabase.internal.common.FieldInfo(names, types, lengths, isNulls);
		// The native field info object is released once its contents are copied
		dispose(cppObject);
	}
	
	public com.zalberio.midev.dp.geodatabase.internal.common.FieldInfo getFieldInfo()
	{
		return m_fieldInfo;
	}
	
	private native int getFieldCount(final long cppObject);
	private native String getFieldName(final long cppObject, final int index);
	private native int getFieldType(final long cppObject, final int index);
	private native int getFieldLength(final long cppObject, final int index);
	private native boolean getFieldIsNullable(final long cppObject, final int index);
	private native void dispose(final long cppObject);
}
