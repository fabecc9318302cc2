/*
 * Parent-side RowSet over a remote row set stub. Unlike the other wrappers it holds the stub
 * directly with no recovery handler, so a lost child surfaces as an IllegalStateException from any
 * call.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.FieldInfo;
import com.zalberio.midev.dp.geodatabase.api.FieldValue;
import com.zalberio.midev.dp.geodatabase.api.RowSet;

import java.rmi.RemoteException;
import java.util.List;

final class RemoteRowSetWrapper implements RowSet
{
    private final RemoteRowSet m_delegate;

    public RemoteRowSetWrapper(RemoteRowSet delegate) {m_delegate = delegate;}

    @Override
    public FieldInfo getFieldInfo()
    {
        try {
            return m_delegate.getFieldInfo();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<FieldValue> next()
    {
        try {
            // A failure here cannot be resumed, because the cursor position exists only in the
            // child.
            return m_delegate.next();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close()
    {
        try {
            m_delegate.close();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
