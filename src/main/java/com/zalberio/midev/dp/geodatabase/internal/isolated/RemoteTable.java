/*
 * Remote view of one open table in the child: metadata, row count, extent, indexed columns,
 * searches that return remote row sets, index rebuild and close.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.FieldInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

interface RemoteTable extends Remote
{
    FieldInfo getFieldInfo() throws RemoteException;
    int getRowCount() throws RemoteException;
    double[] getExtent() throws RemoteException;
    List<String> getIndexedColumns() throws RemoteException;
    /**
     * Each search returns a new remote row set rather than the rows themselves.
     */
    RemoteRowSet search(String columns, String where, double[] envelope) throws RemoteException;
    String getDefinition() throws RemoteException;
    String getDocumentation() throws RemoteException;
    void rebuildIndex() throws RemoteException;
    void close() throws RemoteException;
}
