/*
 * Child-side row set exported over RMI, passing each call to the local RowSet it wraps.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.FieldInfo;
import com.zalberio.midev.dp.geodatabase.api.FieldValue;
import com.zalberio.midev.dp.geodatabase.api.RowSet;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

final class RemoteRowSetImpl extends UnicastRemoteObject implements RemoteRowSet
{
    private final transient RowSet m_delegate;

    public RemoteRowSetImpl(RowSet delegate) throws RemoteException {
        m_delegate = delegate;
    }

    @Override
    public FieldInfo getFieldInfo()
    {
        return m_delegate.getFieldInfo();
    }

    @Override
    public List<FieldValue> next()
    {
        // Each call is one network round trip, and the returned list is serialized back to the
        // parent, so its FieldValue elements must be serializable.
        return m_delegate.next();
    }

    @Override
    public void close()
    {
        m_delegate.close();
    }
}
