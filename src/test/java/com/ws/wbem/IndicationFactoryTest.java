/*
 * Tests IndicationFactory against a StandInServer whose repository holds only the CIM_Indication
 * class chain and a WS_InstCreation subclass. The tests cover registering filter queries,
 * authorizing and activating filters, delivering indications to subscriptions, and building
 * numbered indication instances. Delivered indications are read back from the server's mDelivered
 * list as pairs of an indication and the array of subscriptions it went to.
 */
package com.ws.wbem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import javax.cim.CIMDataType;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class IndicationFactoryTest {

	private static final String MODIFICATION = "SELECT * FROM CIM_InstModification WHERE SourceInstance ISA CIM_Foo"
			+ " AND SourceInstance.Count > 5";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private StandInServer mServer;

	@Before
	public void setUp() throws Exception {
		File dir = mFolder.newFolder();
		// Gives FilterQuery a superclass chain to walk, so the last test can type WS_InstCreation
		// as InstanceCreation.
		Files.writeString(new File(dir, "events.mof").toPath(), "class CIM_Indication { };\n"
				+ "class CIM_InstIndication : CIM_Indication { };\n"
				+ "class CIM_InstCreation : CIM_InstIndication { };\n"
				+ "class WS_InstCreation : CIM_InstCreation { };\n");
		mServer = new StandInServer(dir.getPath());
	}

	/**
	 * The path key Name holds the property name, and the single property, typed OBJECT_T, holds
	 * the value.
	 */
	private static CIMInstance instance(String className, String name, Object value) {
		return new CIMInstance(CIMObjectPath.parse(className + ".Name=\"" + name + "\""),
				new CIMProperty<?>[] { new CIMProperty<Object>(name, CIMDataType.OBJECT_T, value) });
	}

	private static CIMInstance indication(long count) {
		return instance("CIM_InstModification", "SourceInstance", instance("CIM_Foo", "Count", new UnsignedInteger32(count)));
	}

	@Test
	public void deliversMatchingIndicationsToActiveSubscriptions() throws Exception {
		IndicationFactory factory = new IndicationFactory(mServer, "CIM_Foo");
		factory.registerSupportedFilterQueries(new String[] { MODIFICATION, "SELECT * FROM WS_Alert" });
		// The filter's query is the registered one upper-cased and authorizeFilter accepts it, so
		// matching against registered queries ignores case.
		CIMInstance filter = instance("CIM_IndicationFilter", "Query", MODIFICATION.toUpperCase());
		factory.authorizeFilter(filter);
		try {
			factory.authorizeFilter(instance("CIM_IndicationFilter", "Query", "SELECT * FROM CIM_Other"));
			fail("an unregistered query must be refused");
		} catch (WBEMException e) {
			assertEquals(WBEMException.CIM_ERR_FAILED, e.getID());
		}
		CIMInstance first = instance("CIM_IndicationSubscription", "Handler", "h1");
		CIMInstance second = instance("CIM_IndicationSubscription", "Handler", "h2");
		// activateFilter gives true for the first subscription to a filter and false when a second
		// one joins.
		assertTrue(factory.activateFilter(filter, first));
		assertFalse(factory.activateFilter(filter, second));

		CIMInstance match = indication(7);
		factory.handleIndication(IndicationType.InstanceModification, match);
		// Count 3 fails Count > 5, so only the first call delivers, once, to both subscriptions
		// together.
		factory.handleIndication(IndicationType.InstanceModification, indication(3));
		assertEquals(1, mServer.mDelivered.size());
		assertSame(match, mServer.mDelivered.get(0).getKey());
		assertArrayEquals(new CIMInstance[] { first, second }, mServer.mDelivered.get(0).getValue());

		// A new instance with the same content as the first subscription still removes it, as the
		// later false from hasActiveSubscriptions shows; false here means subscriptions remain.
		assertFalse(factory.deactivateFilter(filter, instance("CIM_IndicationSubscription", "Handler", "h1")));
		assertTrue(factory.hasActiveSubscriptions(IndicationType.InstanceModification));
		assertTrue(factory.deactivateFilter(filter, second));
		assertFalse(factory.hasActiveSubscriptions(IndicationType.InstanceModification));
	}

	@Test
	public void classIndicationFiltersActivateAndDeliver() throws Exception {
		// A class indication query: the ISA is on ClassDefinition, and the type becomes
		// ClassCreation.
		String query = "SELECT * FROM CIM_ClassCreation WHERE ClassDefinition ISA CIM_Foo";
		IndicationFactory factory = new IndicationFactory(mServer, "CIM_Foo");
		factory.registerSupportedFilterQuery(query);
		CIMInstance filter = instance("CIM_IndicationFilter", "Query", query);
		CIMInstance subscription = instance("CIM_IndicationSubscription", "Handler", "h1");
		assertTrue(factory.activateFilter(filter, subscription));
		assertTrue(factory.hasActiveSubscriptions(IndicationType.ClassCreation));
		// ClassDefinition is given as a string naming the class, and the filter still treats it as
		// matching ISA CIM_Foo.
		CIMInstance indication = instance("CIM_ClassCreation", "ClassDefinition", "CIM_Foo");
		factory.handleIndication(IndicationType.ClassCreation, indication);
		assertSame(indication, mServer.mDelivered.get(0).getKey());
		assertTrue(factory.deactivateFilter(filter, subscription));
	}

	@Test
	public void createsIndicationInstancesWithRisingSequenceNumbers() {
		IndicationFactory factory = new IndicationFactory(mServer, "CIM_Foo");
		CIMInstance source = instance("CIM_Foo", "Count", new UnsignedInteger32(1));
		// SequenceNumber is a Long that starts at 0 for a new factory and rises by one with each
		// created instance.
		CIMInstance first = factory.createIndicationInstance("root/x", "CIM_InstCreation", null, null, source, null);
		CIMInstance second = factory.createIndicationInstance("root/x", "CIM_InstCreation", null, null, source, null);
		assertTrue(first.getPropertyValue("IndicationTime") instanceof CIMDateTimeAbsolute);
		assertEquals(Long.valueOf(0), first.getPropertyValue("SequenceNumber"));
		assertEquals(Long.valueOf(1), second.getPropertyValue("SequenceNumber"));
		assertSame(source, first.getPropertyValue("SourceInstance"));
		// SourceInstanceModelPath holds the source path as text, and the namespace argument goes
		// on the new instance's path.
		assertEquals(source.getObjectPath().toString(), first.getPropertyValue("SourceInstanceModelPath"));
		assertEquals("root/x", first.getObjectPath().getNamespace());
	}

	@Test
	public void subclassOfInstCreationInRepositoryIsInstanceCreation() {
		// With the repository given, a subclass of CIM_InstCreation resolves to InstanceCreation,
		// while an unknown class with the same WHERE stays Process.
		assertEquals(IndicationType.InstanceCreation,
				new FilterQuery(mServer, "SELECT * FROM WS_InstCreation WHERE SourceInstance ISA CIM_Foo").getIndicationType());
		assertEquals(IndicationType.Process,
				new FilterQuery(mServer, "SELECT * FROM WS_Other WHERE SourceInstance ISA CIM_Foo").getIndicationType());
	}
}
