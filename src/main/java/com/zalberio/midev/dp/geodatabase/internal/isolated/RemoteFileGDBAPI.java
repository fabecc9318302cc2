/*
 * Remote interface the child binds in the registry for opening geodatabases.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import java.rmi.Remote;
import java.rmi.RemoteException;

interface RemoteFileGDBAPI extends Remote
{
    RemoteGeodatabase openGeodatabase(String geodatabasePath) throws RemoteException;
}
