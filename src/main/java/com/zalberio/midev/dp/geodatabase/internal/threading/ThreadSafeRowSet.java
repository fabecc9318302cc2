/*
 * Wraps a native row set handle so that every call reads from the native row set on the worker
 * thread through the shared ThreadControl.
 */
package com.zalberio.midev.dp.geodatabase.internal.threading;

import com.zalberio.midev.dp.geodatabase.api.FieldInfo;
import com.zalberio.midev.dp.geodatabase.api.FieldValue;
import com.zalberio.midev.dp.geodatabase.api.RowSet;

import java.util.List;

final class ThreadSafeRowSet implements RowSet {
    private final ThreadControl m_threadControl;
    private final NativeObjectReference m_nativeReference;
    // Held so that garbage collection does not close the table, or its geodatabase, while rows are read.
    private final ThreadSafeTable m_table;

    public ThreadSafeRowSet(ThreadControl threadControl, NativeObjectReference nativeReference, ThreadSafeTable table) {
        m_threadControl = threadControl;
        m_nativeReference = nativeReference;
        m_table = table;
    }

    @Override
    public FieldInfo getFieldInfo() {
        return m_threadControl.process((threadOperations) -> { return ((RowSet)threadOperations.getNativeObject(m_nativeReference)).getFieldInfo(); });
    }

    @Override
    public List<FieldValue> next() {
        // Each call is a separate blocking task, so each row costs one round trip to the worker.
        return m_threadControl.process((threadOperations) -> { return ((RowSet)threadOperations.getNativeObject(m_nativeReference)).next(); });
    }

    @Override
    public void close() {
        // Only this row set's entry is closed; later calls through this wrapper throw
        // IllegalArgumentException from getNativeObject, and the table stays open.
        m_threadControl.closeNativeObject(m_nativeReference);
    }
}
