/*
 * Parent-side Geodatabase whose calls run through a handler that reopens the geodatabase after a
 * connection loss and repeats the call once.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.Geodatabase;
import com.zalberio.midev.dp.geodatabase.api.Table;

import java.util.List;

final class RemoteGeodatabaseWrapper implements Geodatabase
{
    private final RecoverableRemoteHandler<RemoteGeodatabase> m_handler;

    public RemoteGeodatabaseWrapper(RecoverableRemoteHandler<RemoteGeodatabase> handler)
    {
        m_handler = handler;
    }

    @Override
    public Table openTable(String relativePath)
    {
        // As with geodatabases, the table is opened at once and reopened by path on recovery,
        // going through this geodatabase's handler.
        return new RemoteTableWrapper(new RecoverableRemoteHandler<>(() -> openRemoteTable(relativePath)));
    }

    private RemoteTable openRemoteTable(String path)
    {
        return m_handler.execute(input -> input.openTable(path));
    }

    @Override
    public List<String> listTables()
    {
        return m_handler.execute(RemoteGeodatabase::listTables);
    }

    @Override
    public void close()
    {
        // The lambda returns null only because RemoteFunction requires a result.
        m_handler.execute(input -> {
            input.close();
            return null;
        });
    }
}
