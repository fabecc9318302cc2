/*
 * Drives the in-process API end to end against the geodatabase named by the test.gdb property:
 * opening, listing, field metadata, searches, typed values, definitions, index rebuilding and
 * closing. Each test gets a fresh Geodatabase from open() and gives it up in close(). The last two
 * tests watch SimpleThreadControl.testCacheSize(): dropped wrappers must be closed once collected,
 * while objects still reachable through a held RowSet stay open.
 */
package com.zalberio.midev.dp.geodatabase.internal.threading;

import com.google.common.collect.ImmutableList;
import com.zalberio.midev.dp.geodatabase.api.FieldInfo;
import com.zalberio.midev.dp.geodatabase.api.FieldType;
import com.zalberio.midev.dp.geodatabase.api.FieldValue;
import com.zalberio.midev.dp.geodatabase.api.FileGDBAPI;
import com.zalberio.midev.dp.geodatabase.api.FileGDBAPIs;
import com.zalberio.midev.dp.geodatabase.api.Geodatabase;
import com.zalberio.midev.dp.geodatabase.api.RowSet;
import com.zalberio.midev.dp.geodatabase.api.Table;
import com.zalberio.midev.dp.geodatabase.internal.common.FGDBRuntimeException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs 1-12 through FileGDBAPIs.getAPI(), on the geodatabase the build writes from src/test/data.
 */
class InProcessAPITest {
    static final String GDB = System.getProperty("test.gdb");

    private static final FileGDBAPI API = FileGDBAPIs.getAPI();
    private Geodatabase m_gdb;

    @BeforeEach
    void open() {
        // JUnit runs close() even after a failed test, so a handle never carries over to the next
        // test.
        m_gdb = API.openGeodatabase(GDB);
    }

    @AfterEach
    void close() {
        m_gdb.close();
    }

    /**
     * The message of FGDBRuntimeException holds the error name, such as FGDB_E_TABLE_NOT_FOUND, so
     * tests compare names rather than numbers.
     */
    static void assertFGDB(String name, Runnable call) {
        assertEquals(name, assertThrows(FGDBRuntimeException.class, call::run).getMessage());
    }

    /**
     * next() returns null at the end. The RowSet is closed before returning, so callers must not
     * use it afterwards.
     */
    static List<List<FieldValue>> readAll(RowSet rows) {
        List<List<FieldValue>> all = new ArrayList<>();
        for (List<FieldValue> row = rows.next(); row != null; row = rows.next())
            all.add(row);
        rows.close();
        return all;
    }

    @Test
    void opensGeodatabaseAndReportsBadPaths() {
        // An empty path is rejected with a message checked word for word, while a path that
        // doesn't exist yields the native FGDB_E_FILE_NOT_FOUND.
        assertEquals("path cannot be empty.", assertThrows(RuntimeException.class, () -> API.openGeodatabase("")).getMessage());
        assertFGDB("FGDB_E_FILE_NOT_FOUND", () -> API.openGeodatabase(GDB + "-missing"));
    }

    @Test
    void listsTablesAndFeatureClassesInsideDatasets() {
        assertEquals(ImmutableList.of("\\Inspections", "\\Cities", "\\Transport\\Roads"), m_gdb.listTables());
    }

    @Test
    void opensTablesByCatalogPath() {
        try (Table roads = m_gdb.openTable("\\Transport\\Roads")) {
            assertEquals(1, roads.getRowCount());
        }
        // The dataset path \Transport is not a table, so opening it fails the same way as a path
        // that doesn't exist.
        assertFGDB("FGDB_E_TABLE_NOT_FOUND", () -> m_gdb.openTable("\\Transport"));
        assertFGDB("FGDB_E_TABLE_NOT_FOUND", () -> m_gdb.openTable("\\Nowhere"));
    }

    @Test
    void describesFieldsCountsRowsAndExtent() {
        try (Table cities = m_gdb.openTable("\\Cities"); Table inspections = m_gdb.openTable("\\Inspections")) {
            FieldInfo fields = cities.getFieldInfo();
            List<String> names = new ArrayList<>();
            List<FieldType> types = new ArrayList<>();
            for (int i = 0; i < fields.getFieldCount(); i++) {
                names.add(fields.getFieldName(i));
                types.add(fields.getFieldType(i));
            }
            assertEquals(ImmutableList.of("SHAPE", "OBJECTID", "NAME", "POPULATION", "AREA", "FOUNDED"), names);
            assertEquals(ImmutableList.of(FieldType.Geometry, FieldType.OID, FieldType.String, FieldType.Integer, FieldType.Double, FieldType.Date), types);
            // NAME at index 2 has length 32. OBJECTID at index 1 is not nullable while NAME is,
            // and index 6 is one past the six fields.
            assertEquals(32, fields.getFieldLength(2));
            assertFalse(fields.isNullable(1));
            assertTrue(fields.isNullable(2));
            assertFGDB("FGDB_E_INDEX_NOT_FOUND", () -> fields.getFieldName(6));

            FieldInfo inspectionFields = inspections.getFieldInfo();
            assertEquals(FieldType.SmallInteger, inspectionFields.getFieldType(1));
            assertEquals(FieldType.Single, inspectionFields.getFieldType(2));
            assertEquals(FieldType.GUID, inspectionFields.getFieldType(3));
            assertEquals(FieldType.GlobalID, inspectionFields.getFieldType(4));
            assertEquals(FieldType.XML, inspectionFields.getFieldType(5));

            assertEquals(4, cities.getRowCount());
            // The extent comes back as four doubles, while Inspections is expected to have none
            // and return null.
            assertArrayEquals(new double[] {-0.13, 41.9, 13.4, 52.52}, cities.getExtent(), 1e-9);
            assertNull(inspections.getExtent());
        }
    }

    @Test
    void listsIndexedColumns() {
        try (Table cities = m_gdb.openTable("\\Cities")) {
            assertEquals(ImmutableList.of("OBJECTID", "SHAPE"), cities.getIndexedColumns());
        }
    }

    @Test
    void searchesWithFieldsWhereClauseAndEnvelope() {
        try (Table cities = m_gdb.openTable("\\Cities")) {
            // Values follow the order of the field list, not table order, so get(0) is OBJECTID
            // and get(4) is SHAPE.
            List<List<FieldValue>> rows = readAll(cities.search("OBJECTID, NAME, POPULATION, FOUNDED, SHAPE", "POPULATION > 3000000", null));
            assertEquals(2, rows.size());
            assertEquals(2, rows.get(0).get(0).getOID());
            assertEquals("London", rows.get(0).get(1).getString());
            assertEquals(8982000, rows.get(0).get(2).getInteger());
            // A null value still arrives as a FieldValue, with isNull() true.
            assertTrue(rows.get(0).get(3).isNull());
            assertTrue(rows.get(1).get(1).isNull());
            // The geometry bytes are read little-endian: byte 0 is 1, the int at offset 1 is 1,
            // and the double at offset 5 is 13.4.
            ByteBuffer point = ByteBuffer.wrap(rows.get(1).get(4).getGeometry()).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(1, point.get(0));
            assertEquals(1, point.getInt(1));
            assertEquals(13.4, point.getDouble(5), 1e-9);

            // An empty where clause matches all rows, and the envelope {0, 40, 20, 50} narrows
            // four cities to two. With * the values follow table order, so index 2 is NAME and 5
            // is FOUNDED.
            rows = readAll(cities.search("*", "", new double[] {0, 40, 20, 50}));
            assertEquals(2, rows.size());
            assertEquals("Rome", rows.get(1).get(2).getString());
            assertTrue(rows.get(1).get(3).isNull());
            assertEquals(1285.0, rows.get(1).get(4).getDouble());
            // Date values come back as text in the form yyyy-MM-ddTHH:mm:ss with no zone.
            assertEquals("2000-02-29T23:59:59", rows.get(1).get(5).getDate());

            // A broken where clause and an unknown field name each fail when search is called,
            // before any row is read.
            assertFGDB("FGDB_E_INVALID_SQL", () -> cities.search("*", "POPULATION >", null));
            assertFGDB("FGDB_E_FIELD_NOT_FOUND", () -> cities.search("NAME, NOSUCH", "", null));
        }
    }

    @Test
    void readsSmallIntegerSingleGuidGlobalIdAndXml() {
        try (Table inspections = m_gdb.openTable("\\Inspections")) {
            List<List<FieldValue>> rows = readAll(inspections.search("*", "OBJECTID = 1", null));
            List<FieldValue> row = rows.get(0);
            // Each getter matches its FieldType, getShort for SmallInteger and getFloat for
            // Single. The GlobalID is only matched against a braced pattern of 36 hex digits and
            // hyphens.
            assertEquals(7, row.get(1).getShort());
            assertEquals(2.5f, row.get(2).getFloat());
            assertEquals("{0E984725-FD4B-4C8C-A0E4-2DF2E3A4A9C1}", row.get(3).getGuid());
            assertTrue(row.get(4).getGlobalID().matches("\\{[0-9A-F-]{36}}"));
            assertTrue(row.get(5).isNull());
        }
    }

    @Test
    void readsDefinitionAndDocumentation() {
        try (Table inspections = m_gdb.openTable("\\Inspections")) {
            // Only the CatalogPath element of the definition XML is checked, while the
            // documentation is compared whole.
            assertTrue(inspections.getDefinition().contains("<CatalogPath>\\Inspections</CatalogPath>"));
            assertEquals("<metadata><idinfo>Inspections</idinfo></metadata>", inspections.getDocumentation());
        }
    }

    @Test
    void rebuildsIndex() {
        // The length is taken before the rebuild, which must shrink this file. The search and
        // index list afterwards show the table still works.
        File file = new File(GDB, "a0000000b.gdbtable");
        long length = file.length();
        try (Table roads = m_gdb.openTable("\\Transport\\Roads")) {
            roads.rebuildIndex();
            assertTrue(file.length() < length);
            assertEquals(1, readAll(roads.search("NAME", "NAME = 'Main'", null)).size());
            assertEquals(ImmutableList.of("OBJECTID", "SHAPE"), roads.getIndexedColumns());
        }
    }

    @Test
    void closesInAnyOrderAndRejectsCallsAfterClose() {
        Geodatabase gdb = API.openGeodatabase(GDB);
        Table table = gdb.openTable("\\Cities");
        RowSet rows = table.search("NAME", "", null);
        // Closing the Geodatabase first leaves its Table and RowSet usable, and closing the Table
        // leaves the RowSet readable. Only a handle's own close ends it, after which any call,
        // even a second close, throws IllegalArgumentException.
        gdb.close();
        assertEquals(4, table.getRowCount());
        table.close();
        assertNotNull(rows.next());
        rows.close();
        assertThrows(IllegalArgumentException.class, rows::next);
        assertThrows(IllegalArgumentException.class, table::getRowCount);
        assertThrows(IllegalArgumentException.class, gdb::listTables);
        assertThrows(IllegalArgumentException.class, gdb::close);
    }

    @Test
    void closesDroppedWrappersWhenCollected() throws InterruptedException {
        long before = SimpleThreadControl.testCacheSize();
        List<AutoCloseable> dropped = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Geodatabase gdb = API.openGeodatabase(GDB);
            Table table = gdb.openTable("\\Cities");
            dropped.addAll(ImmutableList.of(gdb, table, table.search("*", "", null)));
        }
        // Three rounds of Geodatabase, Table and RowSet add nine entries, counted from the
        // starting value because other tests may leave entries behind.
        assertEquals(before + 9, SimpleThreadControl.testCacheSize());
        dropped.clear();
        // Up to 50 rounds of gc and a 100 ms sleep, about five seconds, give the collector time to
        // close the dropped wrappers. The loop stops early once the count is back.
        for (int i = 0; i < 50 && SimpleThreadControl.testCacheSize() > before; i++) {
            System.gc();
            Thread.sleep(100);
        }
        // The <= lets entries left by earlier tests be closed in the same pass.
        assertTrue(SimpleThreadControl.testCacheSize() <= before);
    }

    @Test
    void keepsGeodatabaseAndTableOfAHeldRowSetOpen() throws InterruptedException {
        // Only the RowSet is kept, yet the count must not fall after five gc rounds and all four
        // rows must still read, so the Geodatabase and Table stay open while it is reachable.
        RowSet rows = API.openGeodatabase(GDB).openTable("\\Cities").search("NAME", "", null);
        long held = SimpleThreadControl.testCacheSize();
        for (int i = 0; i < 5; i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertEquals(held, SimpleThreadControl.testCacheSize());
        assertEquals(4, readAll(rows).size());
    }
}
