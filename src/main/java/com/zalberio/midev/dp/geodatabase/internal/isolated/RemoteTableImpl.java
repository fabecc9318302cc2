/*
 * Child-side table exported over RMI. Each method calls the same method on the local Table; only
 * search wraps its result, exporting a new row set per call.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.FieldInfo;
import com.zalberio.midev.dp.geodatabase.api.Table;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

final class RemoteTableImpl extends UnicastRemoteObject implements RemoteTable
{

    private final transient Table m_delegate;

    public RemoteTableImpl(Table delegate) throws RemoteException {
        m_delegate = delegate;
    }

    @Override
    public FieldInfo getFieldInfo()
    {
        return m_delegate.getFieldInfo();
    }

    @Override
    public int getRowCount()
    {
        return m_delegate.getRowCount();
    }

    @Override
    public double[] getExtent()
    {
        return m_delegate.getExtent();
    }

    @Override
    public List<String> getIndexedColumns()
    {
        return m_delegate.getIndexedColumns();
    }

    @Override
    public RemoteRowSet search(String columns, String where, double[] envelope) throws RemoteException
    {
        // Constructing RemoteRowSetImpl exports it, so the parent receives a stub and reads rows
        // remotely; the local row set itself never crosses the wire.
        return new RemoteRowSetImpl(m_delegate.search(columns, where, envelope));
    }

    @Override
    public String getDefinition()
    {
        return m_delegate.getDefinition();
    }

    @Override
    public String getDocumentation()
    {
        return m_delegate.getDocumentation();
    }

    @Override
    public void rebuildIndex()
    {
        // Runs in the child, so the parent's RMI call waits until the rebuild finishes.
        m_delegate.rebuildIndex();
    }

    @Override
    public void close()
    {
        m_delegate.close();
    }
}
