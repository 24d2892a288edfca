/*
 * Checks that CIM_Error.getCIM_ErrorInstance maps its arguments onto CIM_Error properties with the
 * expected CIM integer types, and that it refuses an ErrorType above ten.
 */
package com.ws.wbem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.cim.CIMInstance;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;

import org.junit.Test;

public class CIM_ErrorTest {

	@Test
	public void buildsErrorInstanceWithStatusDescription() {
		// The last argument, 6, is the CIM status code, and its description CIM_ERR_NOT_FOUND is
		// expected to be filled in from it.
		CIMInstance error = CIM_Error.getCIM_ErrorInstance(10, "other", "Owner", "MSG1", "Not there",
				new String[] { "x" }, 3, 4, "cause", null, "src", 1, null, 6);
		assertEquals("CIM_Error", error.getClassName());
		assertEquals(new UnsignedInteger16(10), error.getPropertyValue("ErrorType"));
		assertEquals("Not there", error.getPropertyValue("Message"));
		assertArrayEquals(new String[] { "x" }, (String[]) error.getPropertyValue("MessageArguments"));
		assertEquals(new UnsignedInteger16(3), error.getPropertyValue("PerceivedSeverity"));
		assertEquals(new UnsignedInteger16(4), error.getPropertyValue("ProbableCause"));
		assertEquals(new UnsignedInteger32(6), error.getPropertyValue("CIMStatusCode"));
		assertEquals("CIM_ERR_NOT_FOUND", error.getPropertyValue("CIMStatusCodeDescription"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesErrorTypeAboveTen() {
		// Eleven is the ErrorType tried; the other arguments are null or zero, with status code 1.
		CIM_Error.getCIM_ErrorInstance(11, null, null, null, null, null, 0, 0, null, null, null, 0, null, 1);
	}
}
