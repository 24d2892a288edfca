/*
 * Tests an embedded MOF compiler by overriding its callbacks for qualifier types, classes and
 * instances, so that each compiled element is appended, in parse order, to the shared list got.
 * Before each test, a repository directory gets a base MOF with four qualifier declarations and
 * class T_Base. compile then points the compiler at that directory and parses a file t.mof written
 * into the temporary folder. The tests check the recorded elements, the literal and include forms,
 * and that each error message names the file, the line and what was expected.
 */
package com.ws.wbem.apps.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.cim.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmbeddedMOFCompilerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit creates a new test object for each test method, so this list starts empty every time.
	 */
	private final List<Object> got = new ArrayList<Object>();

	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// Creates the repo or inc subdirectory first, since Files.writeString fails when the
		// parent directory does not exist.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Before
	public void repository() throws Exception {
		// T_Base declares Id as a key and gives Level the default 3; the compilesAgainstRepository
		// test expects T_Sub to inherit both.
		write("repo/base.mof", "qualifier Key : boolean = false, scope(property, reference), flavor(ToSubclass);\n"
				+ "qualifier Description : string, scope(any);\nqualifier MaxLen : uint32, scope(property);\n"
				+ "qualifier Out : boolean, scope(parameter);\nclass T_Base { [Key] string Id; uint16 Level = 3; };");
	}

	private void compile(String text) throws Exception {
		EmbeddedMOFCompiler compiler = new EmbeddedMOFCompiler() {
			public void onSetQualifierType(CIMQualifierType<?> qualifierType) {
				got.add(qualifierType);
			}

			public void onCreateClass(CIMClass cimClass) {
				got.add(cimClass);
			}

			public CIMObjectPath onCreateInstance(CIMInstance instance) {
				got.add(instance);
				// Delegates to super, so the compiler's own handling of the instance still runs
				// and supplies the returned path.
				return super.onCreateInstance(instance);
			}
		};
		// Points the compiler at the repository before parsing, so names such as T_Base, Key and
		// MaxLen can resolve; a class missing from it fails as in the T_None case below.
		compiler.standalone(tmp.getRoot() + "/repo");
		compiler.parseMOF(new String[] { write("t.mof", text).getPath() });
	}

	@Test
	public void compilesAgainstRepository() throws Exception {
		compile("#pragma namespace (\"root/x\")\nqualifier Tag : uint8 = 7, scope(class);\n"
				+ "[Tag] class T_Sub : T_Base {\n [MaxLen(8)] string Name;\n"
				+ " [Description(\"run\")] uint32 Go(string Arg, [Out] T_Base REF Result);\n};\n"
				+ "class T_Link { [Key] T_Base REF Ref; };\n"
				+ "instance of T_Sub as $A { Id = \"a\"; Name = \"x\"; Level = 0x10; };\n"
				+ "instance of T_Link { Ref = $A; };");
		assertEquals(5, got.size());
		assertEquals("Tag", ((CIMQualifierType<?>) got.get(0)).getName());
		CIMClass sub = (CIMClass) got.get(1);
		assertEquals("T_Base", sub.getSuperClassName());
		// The lower-case lookup still finds Tag, and [Tag] with no value takes the declared
		// default 7.
		assertEquals(new UnsignedInteger8((short) 7), sub.getQualifierValue("tag"));
		CIMClassProperty<?>[] properties = sub.getProperties();
		// Inherited Id and Level come before the new Name, so index 0 is the key Id and index 1
		// carries the default 3.
		assertEquals(3, properties.length);
		assertTrue(properties[0].isKey());
		assertEquals(new UnsignedInteger16(3), properties[1].getValue());
		assertEquals(new UnsignedInteger32(8), sub.getProperty("name").getQualifierValue("MaxLen"));
		CIMMethod go = sub.getMethods()[0];
		assertEquals("run", go.getQualifierValue("Description"));
		assertEquals(CIMDataType.UINT32_T, go.getDataType());
		CIMParameter result = go.getParameters()[1];
		assertEquals(Boolean.TRUE, result.getQualifierValue("Out"));
		assertEquals("T_Base", result.getDataType().getRefClassName());
		CIMInstance a = (CIMInstance) got.get(3);
		assertEquals("root/x:T_Sub.Id=\"a\"", a.getObjectPath().toString());
		// Level = 0x10 is hexadecimal, so 16.
		assertEquals(new UnsignedInteger16(16), a.getPropertyValue("Level"));
		// The reference assigned from $A must name the same class and key as instance A's own
		// path.
		assertTrue(a.getObjectPath().equalsModelPath((CIMObjectPath) ((CIMInstance) got.get(4)).getPropertyValue("ref")));
	}

	@Test
	public void includeAndLiteralForms() throws Exception {
		write("inc/l.mof", "class T_L { sint32 I[]; string S; char16 C; real64 R[2]; boolean B; string N = \"d\"; };");
		// got.get(0) will be class T_L from the included file and got.get(1) its instance.
		compile("#pragma include (\"inc/l.mof\")\n#pragma locale (\"en_US\")\n/* literals */\ninstance of T_L {\n"
				+ " I = {10, -0x1F, 101b, 017}; // all forms\n S = \"a\\\"\\x41\" \"b\"; C = '\\n';\n"
				+ " R = {1.5e1, -2}; B = true; N = null; };");
		CIMInstance l = (CIMInstance) got.get(1);
		// 10 is decimal, -0x1F is hex -31, 101b is binary 5 and 017 is octal 15.
		assertArrayEquals(new Integer[] { 10, -31, 5, 15 }, (Integer[]) l.getPropertyValue("I"));
		// The escapes give a, a quote and A (\x41); the adjacent literal "b" is joined on, giving
		// a"Ab.
		assertEquals("a\"Ab", l.getPropertyValue("S"));
		assertEquals('\n', l.getPropertyValue("C"));
		assertArrayEquals(new Double[] { 15.0, -2.0 }, (Double[]) l.getPropertyValue("R"));
		assertEquals(Boolean.TRUE, l.getPropertyValue("B"));
		// An explicit null replaces the class default "d".
		assertNull(l.getPropertyValue("N"));
	}

	/**
	 * fail throws AssertionError, an Error rather than an Exception, so a compile that does not
	 * throw is not swallowed by the catch below.
	 */
	private void fails(String text, String message) {
		try {
			compile(text);
			fail(message);
		} catch (Exception e) {
			// The expected message is the absolute path of t.mof, a colon, the line number, then
			// the message text.
			assertEquals(tmp.getRoot() + "/t.mof:" + message, e.getMessage());
		}
	}

	@Test
	public void errorsNameFileLineAndExpected() {
		fails("class T_X {\n string A\n};", "3: expected ';', found '}'");
		fails("class T_X : T_None {};", "1: expected a known class, found 'T_None'");
		// The leading newline puts the line at 2; Abstract is not declared in the repository.
		fails("\n[Abstract] class T_X {};", "2: expected a declared qualifier, found 'Abstract'");
		fails("instance of T_Base { Nope = 1; };", "1: expected a property of T_Base, found 'Nope'");
		// -1 lies outside the unsigned uint16 range.
		fails("instance of T_Base { Level = -1; };", "1: expected a uint16 value, found '-1'");
		fails("instance of T_Base { Id = {\"a\"}; };", "1: expected a scalar value, found '{'");
		fails("class T_X { uint8 A = $B; };", "1: expected a defined alias, found 'B'");
	}
}
