/*
 * Tests WSICommandLine: the helper cli builds a parser for the tool with the given option names
 * and one positional command, ns. The tests check parsing into a JAAS Subject, the client
 * properties set through a recording proxy, default values, and password prompting with System.in
 * and System.out swapped. Help output and exit codes are checked by running this class's main in a
 * child JVM.
 */
package com.ws.wbem.apps.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.client.WBEMClient;

import org.junit.Test;

public class WSICommandLineTest {

	private static WSICommandLine cli(String... opts) {
		WSICommandLine cl = new WSICommandLine("tool");
		cl.setOptions(opts);
		cl.setCommands(new String[] { "ns" });
		return cl;
	}

	@Test
	public void parsesGivesSubjectAndSetsClient() {
		WSICommandLine cl = cli("u", "p", "d", "sc", "nc", "tf", "kf", "kp");
		// -nc takes no value here, so root/interop is left over as the ns command.
		cl.parse(new String[] { "-u", "admin", "-p", "secret", "-sc", "A,B", "-tf", "t.jks", "-kf", "k.jks",
				"-kp", "kpw", "-nc", "root/interop" });
		assertEquals("root/interop", cl.getCommandValue(0));
		Subject s = cl.getSubject();
		assertEquals("admin", s.getPrincipals(UserPrincipal.class).iterator().next().getName());
		assertArrayEquals("secret".toCharArray(),
				s.getPrivateCredentials(PasswordCredential.class).iterator().next().getUserPassword());
		Map<String, String> got = new HashMap<>();
		// The proxy handler records the first two arguments of every call as a key and a value, so
		// the map holds each property that initClientSettings sets on the client.
		cl.initClientSettings((WBEMClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WBEMClient.class }, (p, m, a) -> got.put((String) a[0], (String) a[1])));
		String c = "javax.wbem.client.";
		assertEquals("false", got.get("javax.wbem.chunking"));
		assertEquals("false", got.get(c + "log.console.enabled"));
		assertEquals("A,B", got.get(c + "ciphers"));
		assertEquals("t.jks", got.get(c + "trustStore"));
		assertEquals("k.jks", got.get(c + "keyStore"));
		assertEquals("kpw", got.get(c + "keyStorePassword"));
	}

	@Test
	public void defaultsComeFromBundleAndOptionsOverrideThem() {
		WSICommandLine cl = cli("d", "sc");
		cl.parse(new String[0]);
		// With no arguments, d still reads "false" and ns reads root/cimv2 without either being
		// typed, while isOptionSelected stays false.
		assertEquals("false", cl.getOptionValue("d"));
		assertNull(cl.getOptionValue("sc"));
		assertEquals("root/cimv2", cl.getCommandValue(0));
		assertFalse(cl.isOptionSelected("d"));
		cl = cli("d", "sc");
		cl.parse(new String[] { "-d", "true", "root/x" });
		assertEquals("true", cl.getOptionValue("d"));
		assertEquals("root/x", cl.getCommandValue(0));
	}

	@Test
	public void promptsForMissingPasswords() {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		try {
			// The input holds two lines, one ending in CRLF and one in LF; the prompts read them
			// in order, the KeyStore password first, and drop the line endings.
			System.setIn(new ByteArrayInputStream("kpw\r\npw\n".getBytes()));
			// Autoflush makes every prompt land in shown before it is compared.
			System.setOut(new PrintStream(shown, true));
			WSICommandLine cl = cli("u", "p", "tf", "kf", "kp");
			// Passing -kf and -u without -kp or -p triggers both prompts.
			cl.parse(new String[] { "-tf", "t", "-kf", "k", "-u", "admin" });
			assertEquals("kpw", cl.getOptionValue("kp"));
			assertEquals("pw", cl.getOptionValue("p"));
			assertEquals("Enter your KeyStore password: Enter your password: ", shown.toString());
			cl = cli("u", "p");
			cl.parse(new String[] { "-u", "admin" });
			// The input is already used up, so the password comes back as "" rather than null.
			assertEquals("", cl.getOptionValue("p"));
			// A stream whose read throws leaves both passwords null instead of failing the parse.
			System.setIn(new InputStream() {
				public int read() throws IOException {
					throw new IOException("closed");
				}
			});
			cl = cli("u", "p", "tf", "kf", "kp");
			cl.parse(new String[] { "-tf", "t", "-kf", "k", "-u", "admin" });
			assertNull(cl.getOptionValue("kp"));
			assertNull(cl.getOptionValue("p"));
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
	}

	/**
	 * Entry point for the child JVM started by run; "parsed" is printed only when parse returns
	 * normally.
	 */
	public static void main(String[] args) {
		WSICommandLine cl = new WSICommandLine("tool");
		cl.setOptions(new String[] { "h", "u" });
		cl.setCommands(new String[] { "repository", "mof" });
		cl.parse(args);
		System.out.println("parsed");
	}

	private static String run(int exit, String... args) throws Exception {
		// Starts the same java binary with the same classpath, running this class's main.
		String[] cmd = { System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				WSICommandLineTest.class.getName() };
		// Merges stderr into stdout so that help text is captured whichever stream it goes to.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.command().addAll(java.util.Arrays.asList(args));
		Process p = pb.start();
		// Reads all output before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, exit, p.waitFor());
		return out;
	}

	@Test
	public void helpAndMissingCommandExit() throws Exception {
		// With -h, help is printed and the process exits 0 before "parsed", even though one
		// command is still missing.
		String help = run(0, "-h", "r");
		assertTrue(help, help.startsWith("Usage: tool [options] <repository> <mof>"));
		assertTrue(help.contains("-u <value>\tuser name"));
		assertFalse(help.contains("parsed"));
		// A missing second command, or -u without its value, prints the same help and exits with
		// status 255.
		assertEquals(help, run(255, "r"));
		assertEquals(help, run(255, "-u"));
		assertEquals("parsed\n", run(0, "r", "m"));
	}
}
