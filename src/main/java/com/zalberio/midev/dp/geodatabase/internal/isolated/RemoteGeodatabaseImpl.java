/*
 * Child-side geodatabase exported over RMI; each call passes straight to the local geodatabase it
 * wraps.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.Geodatabase;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

final class RemoteGeodatabaseImpl extends UnicastRemoteObject implements RemoteGeodatabase
{
    private final transient Geodatabase m_delegate;

    RemoteGeodatabaseImpl(Geodatabase geodatabase) throws RemoteException {
        m_delegate = geodatabase;
    }

    @Override
    public RemoteTable openTable(String relativePath) throws RemoteException
    {
        // Each call exports a fresh table object, so opening the same path twice yields two
        // separate remote tables.
        return new RemoteTableImpl(m_delegate.openTable(relativePath));
    }

    @Override
    public List<String> listTables()
    {
        return m_delegate.listTables();
    }

    @Override
    public void close()
    {
        m_delegate.close();
    }
}
