/*
 * Checks the rules that turn native numbers into Java values: error codes into exception messages,
 * type numbers into FieldType, and indexes into FieldInfo entries.
 */
package com.zalberio.midev.dp.geodatabase.internal.common;

import com.google.common.collect.ImmutableList;
import com.zalberio.midev.dp.geodatabase.api.FieldType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CommonRulesTest {
	@Test
	void namesKnownCodesAndFallsBackForUnknownOnes() {
		assertEquals("FGDB_E_TABLE_NOT_FOUND", new FGDBRuntimeException(0x80040351L).getMessage());
		// As an int, 0x80040351 is negative, so the cast sign-extends it. Both the plain and the
		// sign-extended long must map to the same name, and an unknown code falls back to
		// FGDB_ERROR.
		assertEquals("FGDB_E_TABLE_NOT_FOUND", new FGDBRuntimeException((long) 0x80040351).getMessage());
		assertEquals("FGDB_ERROR", new FGDBRuntimeException(-1L).getMessage());
	}

	@Test
	void mapsFieldTypeNumbersAndRejectsOthers() {
		assertEquals(FieldType.SmallInteger, FieldType.fromValue(0));
		assertEquals(FieldType.XML, FieldType.fromValue(12));
		// 0 and 12 are accepted, and 13 must throw.
		assertThrows(RuntimeException.class, () -> FieldType.fromValue(13));
	}

	@Test
	void rejectsFieldIndexOutOfRange() {
		FieldInfo info = new FieldInfo(ImmutableList.of("A"), ImmutableList.of(FieldType.Integer), ImmutableList.of(4), ImmutableList.of(true));
		assertEquals("A", info.getFieldName(0));
		// Index 1 is one past the single field and -1 is below zero; both must report the index
		// error rather than an array exception.
		assertEquals("FGDB_E_INDEX_NOT_FOUND", assertThrows(FGDBRuntimeException.class, () -> info.isNullable(1)).getMessage());
		assertEquals("FGDB_E_INDEX_NOT_FOUND", assertThrows(FGDBRuntimeException.class, () -> info.getFieldType(-1)).getMessage());
	}
}
