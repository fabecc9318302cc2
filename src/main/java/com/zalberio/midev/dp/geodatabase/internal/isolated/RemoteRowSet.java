/*
 * Remote cursor over search results in the child; getFieldInfo describes the columns, and each
 * next call returns a list of field values.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.zalberio.midev.dp.geodatabase.api.FieldInfo;
import com.zalberio.midev.dp.geodatabase.api.FieldValue;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

interface RemoteRowSet extends Remote
{
    FieldInfo getFieldInfo() throws RemoteException;

    List<FieldValue> next() throws RemoteException;

    void close() throws RemoteException;
}
