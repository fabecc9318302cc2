package com.zalberio.midev.dp.geodatabase.internal.threading;

/**
 * Only handed to actions running on the native thread, and meant for use there.
 */
interface ThreadOperations {
    /**
     * Retrieve a native object from the cache
     *
     * @param nativeRef native object ref used to retrieve the object
     * @return native object
     * @throws IllegalArgumentException if the object cannot be found
     */
    Object getNativeObject(NativeObjectReference nativeRef);
}
