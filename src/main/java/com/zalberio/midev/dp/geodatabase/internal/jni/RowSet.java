/*
 * Iterates the rows of a native search result and turns each row into a list of field values. The
 * constructor fetches the result's field info once, through the jni FieldInfo, which copies it and
 * frees that handle. Each call to next gets the next row handle, reads every field according to
 * its schema type, and releases the row before returning. When native code returns a negative
 * handle, next returns null, which ends iteration.
 */
package com.zalberio.midev.dp.geodatabase.internal.jni;

import com.zalberio.midev.dp.geodatabase.api.FieldValue;
import com.zalberio.midev.dp.geodatabase.internal.common.FGDBRuntimeException;

import java.util.ArrayList;
import java.util.List;

class RowSet
		implements com.zalberio.midev.dp.geodatabase.api.RowSet
{
	private final long m_cppObject;
	private final com.zalberio.midev.dp.geodatabase.api.FieldInfo m_fieldInfo;
	
	RowSet(long cppObject)
	{
		m_cppObject = cppObject;
		// A negative handle is an error code, thrown before any field info is copied.
		long cppObj = getFieldInfo(m_cppObject);
		if(cppObj < 0)
			throw new FGDBRuntimeException(cppObj);

		m_fieldInfo = new FieldInfo(cppObj).getFieldInfo();
	}

	@Override
	public com.zalberio.midev.dp.geodatabase.api.FieldInfo getFieldInfo()
	{
		return m_fieldInfo;
	}

	@Override
	public List<FieldValue> next()
	{
		final long cppObject = next(m_cppObject);
		if(cppObject < 0)
			return null;

		final int fieldCount = m_fieldInfo.getFieldCount();
		final List<FieldValue> fieldValues = new ArrayList<>(fieldCount);
		// try-with-resources closes the row handle even when a getter or the unexpected-type
		// branch throws.
		try(Row row = new Row(cppObject, fieldCount))
		{
			for(int i = 0; i < fieldCount; i++)
			{
				// A null field still gets an empty value, so the list keeps one entry per field
				// and position i matches field i.
				if(row.isNull(i))
					fieldValues.add(new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue());
				else
				{
					final FieldValue fieldValue;
					switch (m_fieldInfo.getFieldType(i))
					{
						case SmallInteger:
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getShort(i));
							break;
						case OID:
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getOID(i));
							break;
						case Integer:
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getInteger(i));
							break;
						case Single:
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getFloat(i));
							break;
						case Double:
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getDouble(i));
							break;
						case String:
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getString(i));
							break;
						case Date:
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getDate(i));
							break;
						case Geometry:
							// Geometry and global ID are read from the row as a whole, not by
							// index i.
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getGeometry());
							break;
						case GUID:
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getGuid(i));
							break;
						case GlobalID:
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue(row.getGlobalID());
							break;
						case Blob:
						case XML:
						case Raster:
							// These field types are not read; they yield an empty value
							fieldValue = new com.zalberio.midev.dp.geodatabase.internal.common.FieldValue();
							break;
						default:
							throw new IllegalStateException("Unexpected value: " + m_fieldInfo.getFieldType(i));
					}
					
					fieldValues.add(fieldValue);
				}
			}
		}

		return fieldValues;
	}

	@Override
	public void close()
	{
		close(m_cppObject);
	}

	private native long getFieldInfo(final long cppObject);
	private native long next(final long cppObject);
	private native void close(final long cppObject);
}
