package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.google.common.base.Throwables;

import java.net.SocketException;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class that attempts to abstract away some of the dirty bits of remote execution. If we find that
 * the remote API has become invalid, it will attempt to get a new remote API and reexecute.
 *
 * Note that this does create a little bit of a race condition. If two threads both have remote APIs that are invalid,
 * it is a race condition to determine which threads remote API gets replaced.
 *
 * But this race condition should only exist when one of the processes actually crashes, which should be rare.
 *
 * @param <T> Type of the remote proxy
 */
final class RecoverableRemoteHandler<T>
{
    /**
     * Called again to replace the remote after a connection failure.
     */
    private final RemoteSupplier<T> m_remoteSupplier;
    private final AtomicReference<T> m_remoteReference;

    public RecoverableRemoteHandler(RemoteSupplier<T> remoteSupplier)
    {
        m_remoteSupplier = remoteSupplier;
        // The supplier runs once at construction, so a failing supplier makes construction fail.
        m_remoteReference = new AtomicReference<>(remoteSupplier.get());
    }

    /**
     * Runs function against the current remote. A ConnectException, or any error whose root cause
     * is a SocketException, replaces the remote and retries once; the retry is not retried. Other
     * RemoteExceptions become IllegalStateException.
     */
    public <R> R execute(RemoteFunction<T, R> function)
    {
        try {
            final T originalRemote = m_remoteReference.get();
            try {
                return function.apply(originalRemote);
            } catch (Exception e) {
                if ((e instanceof ConnectException) || (Throwables.getRootCause(e) instanceof SocketException)) {
                    synchronized (m_remoteReference) {
                        final T latestRemote = m_remoteReference.get();
                        // Replaces the remote only if no other thread already did, so concurrent
                        // failures cause one restart rather than several.
                        if (latestRemote == originalRemote) {
                            m_remoteReference.set(m_remoteSupplier.get());
                        }
                    }
                    return function.apply(m_remoteReference.get());
                } else {
                    throw e;
                }
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
