/*
 * Runs every native call on one shared daemon worker thread and keeps the native objects in a
 * static cache keyed by weakly held NativeObjectReference handles. createNativeObject builds an
 * object on the worker and returns a new handle to it, the process overloads run actions that find
 * objects through SimpleThreadOperations, and closeNativeObject closes and drops an entry. Each
 * caller blocks until its task finishes, so calls from any thread run one at a time in submission
 * order. When a handle is no longer reachable, the removal listener closes the value of the
 * collected entry.
 */
package com.zalberio.midev.dp.geodatabase.internal.threading;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalCause;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

final class SimpleThreadControl implements ThreadControl {
    /**
     * One thread means native objects are created, used and closed one task at a time, and the
     * daemon flag keeps the worker from holding the JVM open.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor((r) -> {
        Thread thread = new Thread(r, "GeoDB-Worker");
        thread.setDaemon(true);
        return thread;
    });

    // Native objects whose reference keys were garbage collected are closed here.
    private static final Cache<NativeObjectReference,Object> NATIVE_CACHE =
        CacheBuilder.newBuilder().weakKeys().removalListener(notification -> {
            // Only entries whose keys were garbage collected are closed here, because
            // closeNativeObject closes the object itself before it invalidates the entry; failures
            // from close are ignored.
            if (notification.getCause() == RemovalCause.COLLECTED) {
                Object value = notification.getValue();
                if (value instanceof AutoCloseable) {
                    try {
                        ((AutoCloseable)value).close();
                    } catch (Exception e) {
                    }
                }
            }
        }).build();

    private static final ThreadOperations THREAD_OPERATIONS = new SimpleThreadOperations();

    @Override
    public NativeObjectReference createNativeObject(Function<ThreadOperations, Object> nativeSupplier) {
        try {
            return WORKER.submit(() -> {
                // A null result stores nothing, and the caller gets null instead of a handle.
                Object nativeObject = nativeSupplier.apply(THREAD_OPERATIONS);
                if (nativeObject == null)
                    return null;
                NativeObjectReference refKey = newCacheKey();
                NATIVE_CACHE.put(refKey, nativeObject);
                return refKey;
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            // A runtime exception thrown by the task reaches the caller unwrapped, while checked
            // causes, errors and interruption are wrapped in IllegalStateException.
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T> T process(Function<ThreadOperations, T> action) {
        try {
            // get() blocks the calling thread until the worker has run the action and produced its
            // value.
            return WORKER.submit(() -> action.apply(THREAD_OPERATIONS)).get();
        } catch (InterruptedException | ExecutionException e) {
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void process(Consumer<ThreadOperations> action) {
        try {
            WORKER.submit(() -> action.accept(THREAD_OPERATIONS)).get();
        } catch (InterruptedException | ExecutionException e) {
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void closeNativeObject(NativeObjectReference nativeReference) {
        try {
            WORKER.submit(() -> {
                Object nativeObject = NATIVE_CACHE.getIfPresent(nativeReference);
                // A handle that was already closed or never stored gives IllegalArgumentException,
                // which reaches the caller unwrapped.
                if (nativeObject == null)
                    throw new IllegalArgumentException("Cannot close native object, no longer exists.");
                // The cast is inside the try, so an object that is not AutoCloseable also ends in
                // IllegalStateException, and finally drops the entry whether close succeeds or
                // fails.
                try {
                    ((AutoCloseable) nativeObject).close();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    NATIVE_CACHE.invalidate(nativeReference);
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e);
        }
    }

    static long testCacheSize() {
        // cleanUp runs pending eviction first, so entries whose keys were collected are removed
        // and closed before the count is taken.
        NATIVE_CACHE.cleanUp();
        return NATIVE_CACHE.size();
    }

    private NativeObjectReference newCacheKey() {
        NativeObjectReference key;
        // Draws new references until one has no cached value, so the put in createNativeObject
        // does not replace a live entry.
        do {
            key = new NativeObjectReference();
        } while (NATIVE_CACHE.getIfPresent(key) != null);
        return key;
    }

    private static class SimpleThreadOperations implements ThreadOperations {
        @Override
        public Object getNativeObject(NativeObjectReference nativeRef) {
            // Only called from tasks on the worker; a null result means the entry was closed or
            // its key was collected.
            Object result = NATIVE_CACHE.getIfPresent(nativeRef);
            if (result == null)
                throw new IllegalArgumentException("Referenced object no longer available.");
            return result;
        }
    }
}
