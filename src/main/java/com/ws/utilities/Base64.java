package com.ws.utilities;

/**
 * Base64 helpers.
 */
public class Base64 {

	/**
	 * Decodes standard Base64 text.
	 * 
	 * @throws IllegalArgumentException
	 *             where the text is not Base64
	 */
	public static byte[] decode(String encoded) {
		return java.util.Base64.getDecoder().decode(encoded);
	}
}
