package com.ws.utilities;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * TLS cipher suite helpers.
 */
public class CipherUtilities {

	/**
	 * Checks cipher suite names against those this JVM supports.
	 * 
	 * @param ciphers
	 *            the names, or null
	 * @return null when every name is supported (or there are none), else the unsupported names
	 *         separated by commas
	 */
	public static String validateCiphers(String[] ciphers) {
		if (ciphers == null) {
			return null;
		}
		List<String> supported;
		try {
			supported = Arrays.asList(SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites());
		} catch (NoSuchAlgorithmException e) {
			supported = new ArrayList<String>();
		}
		List<String> invalid = new ArrayList<String>();
		for (String cipher : ciphers) {
			if (!supported.contains(cipher)) {
				invalid.add(cipher);
			}
		}
		return invalid.isEmpty() ? null : String.join(",", invalid);
	}
}
