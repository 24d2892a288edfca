package com.ws.utilities;

import java.util.ResourceBundle;

/**
 * Strings of one resource bundle.
 */
public class Resources {

	private final ResourceBundle mBundle;

	/**
	 * @param bundleName
	 *            the bundle's base name, for example com.ws.wbem.apps.common.WSICommandLine
	 */
	public Resources(String bundleName) {
		mBundle = ResourceBundle.getBundle(bundleName);
	}

	/**
	 * @return the bundle's string for the key
	 * @throws java.util.MissingResourceException
	 *             where the bundle has no such key
	 */
	public String loadString(String key) {
		return mBundle.getString(key);
	}
}
