package com.zalberio.midev.dp.geodatabase.internal.isolated;

/**
 * Function used to get a remote.
 *
 * @param <X> Remote type
 */
public interface RemoteSupplier<X>
{
    /**
     * Called once when a handler is created, and again each time its remote must be replaced.
     */
    X get();
}
