/*
 * Remote view of one open geodatabase in the child; tables come back as further remote objects and
 * table names as serialized lists.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

interface RemoteGeodatabase extends Remote
{
    RemoteTable openTable(String relativePath) throws RemoteException;
    List<String> listTables() throws RemoteException;
    void close() throws RemoteException;
}
