/*
 * Tests the namespace helpers of WBEMServerNamespace and the TLS lookups of TLSInfo against a
 * StandInServer built from MOF text written to a temporary folder. Each test starts from setUp,
 * which compiles a schema, two CIM_WBEMServerNamespace instances and several managed elements
 * joined to WS_ProtocolServiceSettingData instances by CIM_ElementSettingData. The namespace tests
 * create, delete, list and probe namespace names. The TLS tests check that good settings come back
 * in full, and that a bad cipher, a bad password or no settings at all give null.
 */
package com.ws.utilities.wbem.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ws.wbem.TLSInfo;
import com.ws.wbem.jserver.JServerProperties;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.wbem.client.WBEMClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class NamespaceAndTLSTest {

	private static final Logger LOG = Logger.getLogger(NamespaceAndTLSTest.class.getName());
	private static final String CIPHER = "TLS_AES_128_GCM_SHA256";
	/**
	 * Path of the CIM_WBEMServer class in the interop namespace, passed wherever the helpers take
	 * the server's interop path; it carries no keys.
	 */
	private static final CIMObjectPath INTEROP = new CIMObjectPath("https", "localhost", "5989",
			JServerProperties.getInteropNamespace(), "CIM_WBEMServer", null);

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private StandInServer mServer;

	/**
	 * Base schema: the Key and Association qualifiers the class text uses, the classes the helpers
	 * look up, and one CIM_WBEMServer and one CIM_Namespace instance; root/old is seen only by the
	 * fallback test, where NAMESPACES is left out.
	 */
	private static final String SCHEMA = "qualifier Key : boolean = false, scope(property, reference);\n"
			+ "qualifier Association : boolean = false, scope(association);\n"
			+ "class CIM_ManagedElement { string Caption; string ElementName; };\n"
			+ "class CIM_WBEMServer : CIM_ManagedElement { [Key] string Name; };\n"
			+ "class CIM_Namespace : CIM_ManagedElement { [Key] string Name; };\n"
			+ "class CIM_ProtocolService : CIM_ManagedElement { [Key] string Name; };\n"
			+ "class CIM_ObjectManagerAdapter : CIM_ManagedElement { [Key] string Name; };\n"
			+ "class CIM_SettingData : CIM_ManagedElement { [Key] string InstanceID; };\n"
			+ "class WS_ProtocolServiceSettingData : CIM_SettingData { string EnabledCipherSuites[];\n"
			+ " boolean MutualAuthenticationRequired; string KeyStoreFile; string TrustStoreFile;\n"
			+ " string KeyStorePassword; };\n"
			+ "[Association] class CIM_ElementSettingData { [Key] CIM_ManagedElement REF ManagedElement;\n"
			+ " [Key] CIM_SettingData REF SettingData; };\n"
			+ "instance of CIM_WBEMServer { Name = \"server\"; };\n"
			+ "instance of CIM_Namespace { Name = \"root/old\"; };\n";

	/**
	 * Kept apart from SCHEMA so a repository built from SCHEMA alone has no
	 * CIM_WBEMServerNamespace class and must fall back to CIM_Namespace.
	 */
	private static final String NAMESPACES = "class CIM_WBEMServerNamespace : CIM_ManagedElement { [Key] string Name; };\n"
			+ "instance of CIM_WBEMServerNamespace { Name = \"root/cimv2\"; };\n"
			+ "instance of CIM_WBEMServerNamespace { Name = \"root/other\"; };\n";

	private StandInServer repository(String... mofs) throws Exception {
		File dir = mFolder.newFolder();
		for (int i = 0; i < mofs.length; i++) {
			Files.writeString(new File(dir, i + ".mof").toPath(), mofs[i]);
		}
		return new StandInServer(dir.getPath());
	}

	/**
	 * Encrypts with DESede under a fixed key and Base64-encodes the result, giving the
	 * KeyStorePassword form the settings carry; assertSettings expects TLSInfo to turn it back
	 * into the plain text.
	 */
	private static String encrypt(String password) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec("<DESEDE_MAGIC_KEY_PLACEHOLDER>".getBytes("UTF8"))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes("UTF8")));
	}

	/**
	 * A managed element and its setting data, joined by CIM_ElementSettingData
	 */
	private static String service(String className, String name, String cipher, String password) {
		// The $name and $nameSD aliases let the association's two references name the instances by
		// path; the {0} in the store file names is expected back as the server base directory.
		return "instance of " + className + " as $" + name + " { Name = \"" + name + "\"; };\n"
				+ "instance of WS_ProtocolServiceSettingData as $" + name + "SD { InstanceID = \"" + name
				+ "\"; EnabledCipherSuites = { \"" + cipher + "\" }; MutualAuthenticationRequired = true;\n"
				+ " KeyStoreFile = \"{0}/keys.jks\"; TrustStoreFile = \"{0}/trust.jks\"; KeyStorePassword = \""
				+ password + "\"; };\n"
				+ "instance of CIM_ElementSettingData { ManagedElement = $" + name + "; SettingData = $" + name
				+ "SD; };\n";
	}

	/**
	 * Keeps the array order, so comparing with List.of also checks the order in which the server
	 * returns namespaces.
	 */
	private static List<Object> names(CIMInstance[] instances) {
		List<Object> names = new ArrayList<Object>();
		for (CIMInstance instance : instances) {
			names.add(instance.getPropertyValue("Name"));
		}
		return names;
	}

	@Before
	public void setUp() throws Exception {
		// Five MOF texts: two elements with good settings, one with an unknown cipher suite, one
		// with a password value not made by encrypt, and a bare CIM_ProtocolService with no
		// setting data.
		mServer = repository(SCHEMA, NAMESPACES, service("CIM_ProtocolService", "good", CIPHER, encrypt("secret")),
				service("CIM_ObjectManagerAdapter", "adapter", CIPHER, encrypt("secret")),
				service("CIM_ProtocolService", "badcipher", "TLS_BOGUS", encrypt("secret")),
				service("CIM_ProtocolService", "badpassword", CIPHER, "bm90IGl0"),
				"instance of CIM_ProtocolService { Name = \"bare\"; };\n");
	}

	@Test
	public void createNamespaceMakesANamespaceThatThenExists() throws Exception {
		CIMObjectPath created = WBEMServerNamespace.createNamespace(mServer, INTEROP, "root/test");
		assertEquals("root/test", created.getKey("Name").getValue());
		// The class name x is in no schema, so namespaceExist answers from the path's namespace
		// alone.
		assertTrue(WBEMServerNamespace.namespaceExist(mServer, new CIMObjectPath(null, null, null, "root/test", "x", null)));
		assertNull("an existing namespace is not created again",
				WBEMServerNamespace.createNamespace(mServer, INTEROP, "root/test"));
	}

	@Test
	public void deleteNamespaceRemovesEveryInstanceOfThatName() throws Exception {
		List<String> searched = new ArrayList<String>();
		// Forwards every call to mServer while recording the namespace of each enumerateInstances
		// path, to show that deleteNamespace searches only the interop namespace.
		WBEMClient client = (WBEMClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WBEMClient.class }, (p, m, a) -> {
					if ("enumerateInstances".equals(m.getName())) {
						searched.add(((CIMObjectPath) a[0]).getNamespace());
					}
					return m.invoke(mServer, a);
				});
		new WBEMServerNamespace().deleteNamespace(client, JServerProperties.getInteropNamespace(), "root/cimv2");
		assertEquals(List.of(JServerProperties.getInteropNamespace()), searched);
		assertEquals(List.of("root/other"), names(new WBEMServerNamespace().enumerateNamespaces(mServer, INTEROP)));
	}

	@Test
	public void enumerateNamespacesFallsBackToCIMNamespace() throws Exception {
		assertEquals(List.of("root/cimv2", "root/other"),
				names(new WBEMServerNamespace().enumerateNamespaces(mServer, INTEROP)));
		// Without the CIM_WBEMServerNamespace class the list comes from the CIM_Namespace instance
		// in SCHEMA.
		assertEquals(List.of("root/old"),
				names(new WBEMServerNamespace().enumerateNamespaces(repository(SCHEMA), INTEROP)));
	}

	@Test
	public void namespaceExistIsFalseForAnAbsentName() {
		assertFalse(WBEMServerNamespace.namespaceExist(mServer, new CIMObjectPath(null, null, null, "root/none", "x", null)));
	}

	/**
	 * Good settings in full: the one cipher, mutual authentication, both store files with {0}
	 * replaced by the base directory, and the decrypted password.
	 */
	private static void assertSettings(TLSInfo info) {
		assertArrayEquals(new String[] { CIPHER }, info.ciphers);
		assertTrue(info.authReq);
		assertEquals(JServerProperties.getBasedir() + "/keys.jks", info.keystoreFile);
		assertEquals(JServerProperties.getBasedir() + "/trust.jks", info.truststoreFile);
		assertEquals("secret", info.keystorePassword);
	}

	private static CIMObjectPath servicePath(String name) {
		return CIMObjectPath.parse("CIM_ProtocolService.Name=\"" + name + "\"");
	}

	@Test
	public void getTLSInfoReadsAdapterSettings() throws Exception {
		// The instance has no properties, so the adapter's settings can be found only through its
		// path.
		assertSettings(TLSInfo.getTLSInfo(mServer,
				new CIMInstance(CIMObjectPath.parse("CIM_ObjectManagerAdapter.Name=\"adapter\""), null), LOG));
	}

	@Test
	public void getProtocolServiceTLSInfoReadsServiceSettings() throws Exception {
		assertSettings(TLSInfo.getProtocolServiceTLSInfo(mServer, servicePath("good"), LOG));
	}

	@Test
	public void badSettingsGiveNull() throws Exception {
		// Each bad service is tried through both entry points; getTLSInfo gets the service path
		// wrapped in an instance with no properties.
		for (String name : new String[] { "badcipher", "badpassword", "bare" }) {
			assertNull(name, TLSInfo.getProtocolServiceTLSInfo(mServer, servicePath(name), LOG));
			assertNull(name, TLSInfo.getTLSInfo(mServer, new CIMInstance(servicePath(name), null), LOG));
		}
	}
}
