/*
 * Public entry point: the constructor builds the native API object on the shared worker and keeps
 * its handle, and openGeodatabase has that native object open a path on the worker, then wraps the
 * new handle in a ThreadSafeGeodatabase that uses the same ThreadControl.
 */
package com.zalberio.midev.dp.geodatabase.internal.threading;

import com.zalberio.midev.dp.geodatabase.api.FileGDBAPI;
import com.zalberio.midev.dp.geodatabase.api.Geodatabase;

public final class ThreadSafeFileGDBAPI implements FileGDBAPI {
    static final SimpleThreadControl THREAD_CONTROL = new SimpleThreadControl();

    private final NativeObjectReference m_nativeRef;

    public ThreadSafeFileGDBAPI() {
        m_nativeRef = THREAD_CONTROL.createNativeObject((threadOperations) -> new com.zalberio.midev.dp.geodatabase.internal.jni.FileGDBAPI());
    }

    @Override
    public Geodatabase openGeodatabase(String path) {
        return new ThreadSafeGeodatabase(THREAD_CONTROL,
            THREAD_CONTROL.createNativeObject((threadOperations) -> ((FileGDBAPI)threadOperations.getNativeObject(m_nativeRef)).openGeodatabase(path)));
    }

}
