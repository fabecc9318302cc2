/*
 * Parent-side Table whose calls go through a handler that reopens the table after a connection
 * loss and repeats the call once. A second failure of a RemoteException kind surfaces as an
 * IllegalStateException.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.FieldInfo;
import com.zalberio.midev.dp.geodatabase.api.RowSet;
import com.zalberio.midev.dp.geodatabase.api.Table;

import java.util.List;

final class RemoteTableWrapper implements Table
{
    private final RecoverableRemoteHandler<RemoteTable> m_handler;

    public RemoteTableWrapper(RecoverableRemoteHandler<RemoteTable> handler) {
        m_handler = handler;
    }

    @Override
    public FieldInfo getFieldInfo()
    {
        return m_handler.execute(RemoteTable::getFieldInfo);
    }

    @Override
    public int getRowCount()
    {
        return m_handler.execute(RemoteTable::getRowCount);
    }

    @Override
    public double[] getExtent()
    {
        return m_handler.execute(RemoteTable::getExtent);
    }

    @Override
    public List<String> getIndexedColumns()
    {
        return m_handler.execute(RemoteTable::getIndexedColumns);
    }

    @Override
    public RowSet search(String columns, String where, double[] envelope)
    {
        // A failed search is retried on the reopened table, but the returned row set has no
        // handler, so a connection loss while reading rows is not retried.
        return m_handler.execute(input -> new RemoteRowSetWrapper(input.search(columns, where, envelope)));
    }

    @Override
    public String getDefinition()
    {
        return m_handler.execute(RemoteTable::getDefinition);
    }

    @Override
    public String getDocumentation()
    {
        return m_handler.execute(RemoteTable::getDocumentation);
    }

    @Override
    public void rebuildIndex()
    {
        // The lambda returns null only because RemoteFunction requires a result.
        m_handler.execute(input -> {
            input.rebuildIndex();
            return null;
        });
    }

    @Override
    public void close()
    {
        // After a connection loss, the handler reopens the table first, so close then acts on that
        // freshly reopened table.
        m_handler.execute(input -> {
            input.close();
            return null;
        });
    }
}
