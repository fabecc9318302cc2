package com.zalberio.midev.dp.geodatabase.internal.threading;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Every call blocks until it has run on the single native thread. Actions must not call back into
 * this interface from that thread. Runtime exceptions from an action reach the caller as thrown.
 */
interface ThreadControl {

    /**
     * Creates a native object within the native thread and stores it within the cache.
     *
     * @param nativeSupplier function that creates the native object. The object creation
     *                       will occur on the native thread.
     * @return handle used later to access the native object in a thread safe manner,
     *         or {@code null} if the supplier returned {@code null}.
     */
    NativeObjectReference createNativeObject(Function<ThreadOperations,Object> nativeSupplier);

    /**
     * Executes the supplied action on the native thread returning the value.
     *
     * @param action action to perform on the native thread
     *
     * @return the result of the expression performed on the native thread.
     */
    <T> T process(Function<ThreadOperations,T> action);

    /**
     * Executes the supplied consumer on the native thread.
     *
     * @param action action to perform on the native thread
     */
    void process(Consumer<ThreadOperations> action);

    /**
     * Closes the native object. The native object should implement {@code AutoCloseable}
     * as close will then be invoked.
     *
     * @param nativeReference reference to the native object returned when created
     */
    void closeNativeObject(NativeObjectReference nativeReference);

}
