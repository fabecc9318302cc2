package com.zalberio.midev.dp.geodatabase.internal.isolated;

import java.rmi.RemoteException;

/**
 * Interface used to abstract away all the common set of things to catch when performing remote execution
 * @param <I> Input (Remote reference class)
 * @param <R> Return type
 */
interface RemoteFunction<I, R>
{
    /**
     * May throw RemoteException. RecoverableRemoteHandler decides whether to retry or wrap it.
     */
    R apply(I input) throws RemoteException;
}
