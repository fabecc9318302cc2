/*
 * Exercises the API returned by getAPI(true) against the geodatabase named by test.gdb. One test
 * reads rows, field names and a native error code across the process boundary. The other ends the
 * child process and checks which handles work after a restart and which fail.
 */
package com.zalberio.midev.dp.geodatabase.internal.isolated;

import com.google.common.collect.ImmutableList;
import com.zalberio.midev.dp.geodatabase.api.FieldValue;
import com.zalberio.midev.dp.geodatabase.api.FileGDBAPI;
import com.zalberio.midev.dp.geodatabase.api.FileGDBAPIs;
import com.zalberio.midev.dp.geodatabase.api.Geodatabase;
import com.zalberio.midev.dp.geodatabase.api.RowSet;
import com.zalberio.midev.dp.geodatabase.api.Table;
import com.zalberio.midev.dp.geodatabase.internal.common.FGDBRuntimeException;
import org.junit.jupiter.api.Test;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs 13 and 14: the API served from a child JVM, which the tests share.
 */
class IsolatedProcessTest {
    private static final String GDB = System.getProperty("test.gdb");

    @Test
    void readsTableThroughChildProcess() {
        FileGDBAPI api = FileGDBAPIs.getAPI(true);
        try (Geodatabase gdb = api.openGeodatabase(GDB); Table cities = gdb.openTable("\\Cities")) {
            assertEquals(ImmutableList.of("\\Inspections", "\\Cities", "\\Transport\\Roads"), gdb.listTables());
            assertEquals("NAME", cities.getFieldInfo().getFieldName(2));
            try (RowSet rows = cities.search("NAME, POPULATION", "NAME = 'Paris'", null)) {
                List<FieldValue> row = rows.next();
                assertEquals("Paris", row.get(0).getString());
                assertEquals(2102650, row.get(1).getInteger());
                assertNull(rows.next());
            }
            // The native error must reach the caller as an FGDBRuntimeException carrying the error
            // name.
            assertEquals("FGDB_E_TABLE_NOT_FOUND", assertThrows(FGDBRuntimeException.class, () -> gdb.openTable("\\Nowhere")).getMessage());
        }
    }

    @Test
    void recoversWhenChildProcessDies() {
        FileGDBAPI api = FileGDBAPIs.getAPI(true);
        try (Geodatabase gdb = api.openGeodatabase(GDB); Table roads = gdb.openTable("\\Transport\\Roads")) {
            RowSet rows = roads.search("*", "", null);
            // After the child is ended, the Geodatabase and Table handles must work again, but the
            // RowSet opened before must fail with IllegalStateException rather than resume.
            IsolatedProcessHelper.closeRemoteProcess();
            assertEquals(1, roads.getRowCount());
            assertEquals(3, gdb.listTables().size());
            assertThrows(IllegalStateException.class, rows::next);

            // A restart that fails, here for want of a class path, leaves the next call to restart.
            IsolatedProcessHelper.closeRemoteProcess();
            Thread thread = Thread.currentThread();
            ClassLoader loader = thread.getContextClassLoader();
            // An empty URLClassLoader as context loader makes the restart triggered by getRowCount
            // fail. The finally puts the original loader back even if the assertion fails, so
            // later calls and tests are unaffected.
            thread.setContextClassLoader(new URLClassLoader(new URL[0], loader));
            try {
                assertThrows(IllegalStateException.class, roads::getRowCount);
            } finally {
                thread.setContextClassLoader(loader);
            }
            // With the loader restored, this call must restart the child and read the single row
            // again.
            assertEquals(1, roads.getRowCount());
        }
    }
}
