/*
 * Adapts the shared remote API handler to FileGDBAPI in the parent JVM.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.FileGDBAPI;
import com.zalberio.midev.dp.geodatabase.api.Geodatabase;

final class RemoteFileGDBAPIWrapper implements FileGDBAPI
{
    private final RecoverableRemoteHandler<RemoteFileGDBAPI> m_handler;

    RemoteFileGDBAPIWrapper(RecoverableRemoteHandler<RemoteFileGDBAPI> handler)
    {
        m_handler = handler;
    }


    @Override
    public Geodatabase openGeodatabase(String geodatabasePath)
    {
        // The new handler opens the geodatabase at once and, after a connection failure, reopens
        // it by path through the API handler, which may first restart the child.
        return new RemoteGeodatabaseWrapper(new RecoverableRemoteHandler<>(() -> openRemoteDatabase(geodatabasePath)));
    }

    private RemoteGeodatabase openRemoteDatabase(String geodatabasePath)
    {
        return m_handler.execute(input -> input.openGeodatabase(geodatabasePath));
    }
}
