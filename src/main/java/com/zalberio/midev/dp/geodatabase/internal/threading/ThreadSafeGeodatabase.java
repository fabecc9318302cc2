package com.zalberio.midev.dp.geodatabase.internal.threading;

import com.zalberio.midev.dp.geodatabase.api.Geodatabase;
import com.zalberio.midev.dp.geodatabase.api.Table;

import java.util.List;

/**
 * Holding m_nativeReference keeps the native geodatabase cached, and each table opened here holds
 * this wrapper. Once neither is reachable without close, closing is left to garbage collection.
 */
final class ThreadSafeGeodatabase implements Geodatabase {
    private final ThreadControl m_threadControl;
    private final NativeObjectReference m_nativeReference;

    public ThreadSafeGeodatabase(ThreadControl threadControl, NativeObjectReference nativeReference) {
        m_threadControl = threadControl;
        m_nativeReference = nativeReference;
    }

    @Override
    public Table openTable(String path) {
        return new ThreadSafeTable(m_threadControl,
            m_threadControl.createNativeObject((threadOperations) -> ((Geodatabase)threadOperations.getNativeObject(m_nativeReference)).openTable(path)), this);
    }

    @Override
    public List<String> listTables() {
        return m_threadControl.process((threadOperations) -> { return ((Geodatabase)threadOperations.getNativeObject(m_nativeReference)).listTables(); });
    }

    @Override
    public void close() {
        // Afterwards every call, including another close, throws IllegalArgumentException.
        m_threadControl.closeNativeObject(m_nativeReference);
    }
}
