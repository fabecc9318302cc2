/*
 * Runs in the child process and exposes the local FileGDB API over RMI, wrapping each opened
 * geodatabase in its own exported remote object.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.FileGDBAPI;
import com.zalberio.midev.dp.geodatabase.api.FileGDBAPIs;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

final class RemoteFileGDBAPIImpl extends UnicastRemoteObject implements RemoteFileGDBAPI
{
    /**
     * Created with the object in the child's main, before binding, so a failure here stops the
     * child before the parent's lookup can succeed.
     */
    private final transient FileGDBAPI m_delegate = FileGDBAPIs.getAPI(false);

    RemoteFileGDBAPIImpl() throws RemoteException {}

    @Override
    public RemoteGeodatabase openGeodatabase(String geodatabasePath) throws RemoteException
    {
        // Each call exports a new object, and the parent receives its stub.
        return new RemoteGeodatabaseImpl(m_delegate.openGeodatabase(geodatabasePath));
    }
}
