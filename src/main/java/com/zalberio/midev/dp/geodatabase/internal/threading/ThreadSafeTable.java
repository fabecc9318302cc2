/*
 * Wraps a native table handle: each query method looks the table up on the worker and returns its
 * result, search creates a native row set there and wraps it in a ThreadSafeRowSet that holds this
 * table, and close drops the table's cache entry.
 */
package com.zalberio.midev.dp.geodatabase.internal.threading;

import com.zalberio.midev.dp.geodatabase.api.FieldInfo;
import com.zalberio.midev.dp.geodatabase.api.RowSet;
import com.zalberio.midev.dp.geodatabase.api.Table;

import java.util.List;

final class ThreadSafeTable implements Table {
    private final ThreadControl m_threadControl;
    private final NativeObjectReference m_nativeReference;
    // Held so that garbage collection does not close the geodatabase while this table is in use.
    private final ThreadSafeGeodatabase m_geodatabase;

    public ThreadSafeTable(ThreadControl threadControl, NativeObjectReference nativeReference, ThreadSafeGeodatabase geodatabase) {
        m_threadControl = threadControl;
        m_nativeReference = nativeReference;
        m_geodatabase = geodatabase;
    }

    @Override
    public FieldInfo getFieldInfo() {
        return m_threadControl.process((threadOperations) -> { return ((Table)threadOperations.getNativeObject(m_nativeReference)).getFieldInfo(); });
    }

    @Override
    public int getRowCount() {
        // The count comes back boxed from the worker task and is unboxed here.
        return m_threadControl.process((threadOperations) -> { return ((Table)threadOperations.getNativeObject(m_nativeReference)).getRowCount(); });
    }

    @Override
    public double[] getExtent() {
        // The array the native table returns is passed straight back to the caller.
        return m_threadControl.process((threadOperations) -> { return ((Table)threadOperations.getNativeObject(m_nativeReference)).getExtent(); });
    }

    @Override
    public List<String> getIndexedColumns() {
        return m_threadControl.process((threadOperations) -> { return ((Table)threadOperations.getNativeObject(m_nativeReference)).getIndexedColumns(); });
    }

    @Override
    public RowSet search(String select, String where, double[] envelope) {
        // The search runs on the worker with the given select, where and envelope arguments, and
        // the row set wrapper keeps this table reachable while rows are read.
        return new ThreadSafeRowSet(m_threadControl,
            m_threadControl.createNativeObject((threadOperations) -> ((Table)threadOperations.getNativeObject(m_nativeReference)).search(select, where, envelope)), this);
    }

    @Override
    public String getDefinition() {
        return m_threadControl.process((threadOperations) -> { return ((Table)threadOperations.getNativeObject(m_nativeReference)).getDefinition(); });
    }

    @Override
    public String getDocumentation() {
        return m_threadControl.process((threadOperations) -> { return ((Table)threadOperations.getNativeObject(m_nativeReference)).getDocumentation(); });
    }

    @Override
    public void rebuildIndex() {
        // The block body returns no value, so this resolves to the Consumer overload of process.
        // It blocks until the rebuild finishes.
        m_threadControl.process((threadOperations) -> { ((Table)threadOperations.getNativeObject(m_nativeReference)).rebuildIndex(); });
    }

    @Override
    public void close() {
        // Closes only this table's entry; later calls through this wrapper throw
        // IllegalArgumentException, and the geodatabase stays open.
        m_threadControl.closeNativeObject(m_nativeReference);
    }
}
