/*
 * Tests FilterQuery parsing and matching with no repository: the indication type taken from the
 * FROM class and the WHERE clause, matching on nested SourceInstance properties, OR branches, and
 * the effect of the select list.
 */
package com.ws.wbem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;

import org.junit.Test;

public class FilterQueryTest {

	/**
	 * The ISA on SourceInstance is what lets the type resolve to InstanceModification rather than
	 * Process.
	 */
	private static final String WHERE = " FROM CIM_InstModification WHERE SourceInstance ISA CIM_Foo"
			+ " AND SourceInstance.Count > 5";

	/**
	 * Builds a CIM_InstModification whose SourceInstance is an embedded CIM_Foo with an unsigned
	 * 32-bit Count, the value the WHERE compares with 5.
	 */
	private static CIMInstance indication(long count) {
		CIMInstance source = new CIMInstance(new CIMObjectPath("CIM_Foo"), new CIMProperty<?>[] {
				new CIMProperty<UnsignedInteger32>("Count", CIMDataType.UINT32_T, new UnsignedInteger32(count)) });
		return new CIMInstance(new CIMObjectPath("CIM_InstModification"), new CIMProperty<?>[] {
				new CIMProperty<CIMInstance>("SourceInstance", CIMDataType.OBJECT_T, source) });
	}

	@Test
	public void matchesIndicationsOfItsType() {
		FilterQuery query = new FilterQuery(null, "SELECT *" + WHERE);
		assertEquals(IndicationType.InstanceModification, query.getIndicationType());
		// The event class name comes back in lower case.
		assertEquals("cim_instmodification", query.getEventClassname());
		assertTrue(query.matchIndication(indication(7)));
		assertFalse(query.matchIndication(indication(3)));
	}

	@Test
	public void matchesWhenAnyOrBranchPasses() {
		FilterQuery query = new FilterQuery(null,
				"SELECT * FROM ACME_ThermalAlert WHERE Zone = 'rack-1' OR Zone = 'rack-2'");
		assertTrue(query.matchIndication(alert("rack-1")));
		assertTrue(query.matchIndication(alert("rack-2")));
		assertFalse(query.matchIndication(alert("rack-3")));
	}

	private static CIMInstance alert(String zone) {
		return new CIMInstance(new CIMObjectPath("ACME_ThermalAlert"), new CIMProperty<?>[] {
				new CIMProperty<String>("Zone", CIMDataType.STRING_T, zone) });
	}

	@Test
	public void queryWithoutWhereOrIsaIsProcess() {
		FilterQuery noWhere = new FilterQuery(null, "SELECT * FROM CIM_InstModification");
		assertEquals(IndicationType.Process, noWhere.getIndicationType());
		// With no WHERE clause every indication of the class matches, even one with Count 3.
		assertTrue(noWhere.matchIndication(indication(3)));
		assertEquals(IndicationType.Process, new FilterQuery(null,
				"SELECT * FROM CIM_InstModification WHERE SourceInstance.Count > 5").getIndicationType());
	}

	@Test
	public void selectListLeavingOutComparedPropertyDoesNotMatch() {
		// A select list without SourceInstance leaves the WHERE nothing to compare, so even Count
		// 7 fails; adding it back restores the match.
		assertFalse(new FilterQuery(null, "SELECT IndicationTime" + WHERE).matchIndication(indication(7)));
		assertTrue(new FilterQuery(null, "SELECT IndicationTime, SourceInstance" + WHERE)
				.matchIndication(indication(7)));
	}

	@Test
	public void indicationTypeByClassName() {
		assertEquals(IndicationType.InstanceCreation, IndicationType.getIndicationTypeByClassName("CIM_InstCreation"));
		assertEquals(IndicationType.ClassDeletion, IndicationType.getIndicationTypeByClassName("cim_classdeletion"));
		// The parent name CIM_InstIndication and null both give null, and the lookup ignores case.
		assertNull(IndicationType.getIndicationTypeByClassName("CIM_InstIndication"));
		assertNull(IndicationType.getIndicationTypeByClassName(null));
	}
}
