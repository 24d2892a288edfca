/*
 * Tests FQLPropertyCompareExpression.evaluate against one fixed instance, mInstance, which holds a
 * property for each CIM scalar type plus arrays and null values. One eval helper passes a scalar
 * operator with no array operator, no LIKE and no negation. The other fixes Equals and passes the
 * array operator, LIKE and NOT flags. The value text may be a quoted or numeric literal, a braced
 * array, NULL, or another property name with an optional index.
 */
package com.ws.wbem.query.fql;

import static com.ws.wbem.query.fql.ScalarOperator.Equals;
import static com.ws.wbem.query.fql.ScalarOperator.GreaterThen;
import static com.ws.wbem.query.fql.ScalarOperator.LessThen;
import static com.ws.wbem.query.fql.ScalarOperator.NotEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.cim.CIMDataType;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.cim.UnsignedInteger8;

import org.junit.Test;

public class FQLPropertyCompareExpressionTest {

	/**
	 * S32 and Other share -7 for property-to-property checks, Ports and Same hold the same
	 * elements in another order, and Missing and NoPorts are null.
	 */
	private final CIMInstance mInstance = new CIMInstance(new CIMObjectPath("CIM_Foo"), new CIMProperty<?>[] {
			prop("U8", CIMDataType.UINT8, new UnsignedInteger8((short) 8)),
			prop("S8", CIMDataType.SINT8, Byte.valueOf((byte) -8)),
			prop("U16", CIMDataType.UINT16, new UnsignedInteger16(16)),
			prop("S16", CIMDataType.SINT16, Short.valueOf((short) 16)),
			prop("U32", CIMDataType.UINT32, new UnsignedInteger32(32)),
			prop("S32", CIMDataType.SINT32, Integer.valueOf(-7)),
			prop("Other", CIMDataType.SINT32, Integer.valueOf(-7)),
			prop("U64", CIMDataType.UINT64, new UnsignedInteger64("64")),
			prop("S64", CIMDataType.SINT64, Long.valueOf(6400000000L)),
			prop("Name", CIMDataType.STRING, "disk-42"),
			prop("Missing", CIMDataType.STRING, null),
			prop("On", CIMDataType.BOOLEAN, Boolean.TRUE),
			prop("R32", CIMDataType.REAL32, Float.valueOf(1.5F)),
			prop("R64", CIMDataType.REAL64, Double.valueOf(2.5D)),
			prop("When", CIMDataType.DATETIME, new CIMDateTimeAbsolute("20260101120000.000000+000")),
			prop("Letter", CIMDataType.CHAR16, Character.valueOf('c')),
			prop("Ref", CIMDataType.REFERENCE, CIMObjectPath.parse("root/x:CIM_Disk.Id=\"d1\"")),
			new CIMProperty<Integer[]>("Ports", new CIMDataType(CIMDataType.SINT32, 0), new Integer[] { 5, 3, 9 }),
			new CIMProperty<Integer[]>("Same", new CIMDataType(CIMDataType.SINT32, 0), new Integer[] { 9, 5, 3 }),
			new CIMProperty<Integer[]>("NoPorts", new CIMDataType(CIMDataType.SINT32, 0), null) });

	/**
	 * Size -1 makes each of these properties a scalar.
	 */
	private static CIMProperty<Object> prop(String name, int type, Object value) {
		return new CIMProperty<Object>(name, new CIMDataType(type, -1), value);
	}

	private boolean eval(String spec, String value, ScalarOperator op) {
		return new FQLPropertyCompareExpression(spec, value, op, null, false, false).evaluate(mInstance);
	}

	private boolean eval(String spec, String value, ArrayOperator arrayOp, boolean like, boolean not) {
		return new FQLPropertyCompareExpression(spec, value, Equals, arrayOp, like, not).evaluate(mInstance);
	}

	@Test
	public void comparesEveryScalarTypeFamily() {
		assertTrue(eval("U8", "8", Equals));
		// The operator reads property op value: -8 > -9 here, as 16 < 20 and 32 > 31 below.
		assertTrue(eval("S8", "-9", GreaterThen));
		assertTrue(eval("U16", "20", LessThen));
		assertTrue(eval("S16", "16", Equals));
		assertTrue(eval("U32", "31", GreaterThen));
		assertTrue(eval("S32", "-7", Equals));
		assertTrue(eval("S32", "-5", LessThen));
		// A leading plus sign is accepted: -7 < +5.
		assertTrue(eval("S32", "+5", LessThen));
		assertTrue(eval("U64", "64", Equals));
		// 6400000000 exceeds the int range, so the comparison must use the full 64-bit value.
		assertTrue(eval("S64", "6400000001", LessThen));
		assertTrue(eval("Name", "'disk-42'", Equals));
		// Double quotes also delimit strings; "disk" differs from "disk-42".
		assertTrue(eval("Name", "\"disk\"", NotEquals));
		assertTrue(eval("On", "'true'", Equals));
		assertTrue(eval("R32", "1.0", GreaterThen));
		assertTrue(eval("R64", "2.5", Equals));
		// 13:00 at offset +060 minutes is 12:00 UTC, the same moment as When's 12:00 at +000.
		assertTrue(eval("When", "'20260101130000.000000+060'", Equals));
		assertTrue(eval("Letter", "'c'", Equals));
		// Host, namespace and the case of the class and key names all differ, yet the test expects
		// equality, matching what CIMObjectPath.equalsModelPath ignores.
		assertTrue(eval("Ref", "'//host/root/y:cim_disk.id=\"d1\"'", Equals));
		// An unknown property yields false rather than an exception.
		assertFalse(eval("Absent", "1", Equals));
	}

	@Test
	public void comparesPropertyWithPropertyAndNull() {
		assertTrue(eval("S32", "Other", Equals));
		// Ports[0] is 5, and -7 < 5.
		assertTrue(eval("S32", "Ports[0]", LessThen));
		// NULL is recognised in any case; a null property equals it and a non-null one does not.
		assertTrue(eval("Missing", "NULL", Equals));
		assertTrue(eval("Name", "null", NotEquals));
	}

	@Test
	public void comparesArrayElementsAndWholeArrays() {
		assertTrue(eval("Ports[1]", "3", Equals));
		// Index 3 is past the end of the three-element array, which gives false and not an
		// exception.
		assertFalse(eval("Ports[3]", "3", Equals));
		assertTrue(eval("Ports", "5", ArrayOperator.ANY, false, false));
		// EVERY fails because 3 and 9 are not 5; with the not flag set the same test gives true.
		assertFalse(eval("Ports", "5", ArrayOperator.EVERY, false, false));
		assertTrue(eval("Ports", "5", ArrayOperator.EVERY, false, true));
		// Whole-array Equals ignores element order: {9, 3, 5} matches {5, 3, 9}.
		assertTrue(eval("Ports", "{9, 3, 5}", Equals));
		assertTrue(eval("Ports", "Same", Equals));
		assertTrue(eval("Ports", "{3}", NotEquals));
		// A null array gives false both when indexed and under ANY.
		assertFalse(eval("NoPorts[0]", "3", Equals));
		assertFalse(eval("NoPorts", "3", ArrayOperator.ANY, false, false));
	}

	@Test
	public void likeMatchesPatternAnywhereAndNotNegates() {
		// LIKE finds k-4 in the middle of disk-42.
		assertTrue(eval("Name", "'k-4'", null, true, false));
		// ^k is not found in disk-42, and the not flag in the next case turns this false into
		// true.
		assertFalse(eval("Name", "'^k'", null, true, false));
		assertTrue(eval("Name", "'^k'", null, true, true));
		// A null property never matches a LIKE pattern.
		assertFalse(eval("Missing", "'k'", null, true, false));
	}

	@Test(expected = IllegalArgumentException.class)
	public void arrayValueOnScalarPropertyIsRefused() {
		// A braced array value compared with the scalar S32 is rejected with
		// IllegalArgumentException.
		eval("S32", "{1,2}", Equals);
	}

	@Test
	public void scalarOperatorIsFoundByExactToken() {
		assertEquals(ScalarOperator.LessThenOrEqual, ScalarOperator.getScalarOperator("<="));
		// Lookup is by exact token, so "!=" is not recognised and gives null, and a null token
		// gives null rather than an exception.
		assertNull(ScalarOperator.getScalarOperator("!="));
		assertNull(ScalarOperator.getScalarOperator(null));
	}
}
