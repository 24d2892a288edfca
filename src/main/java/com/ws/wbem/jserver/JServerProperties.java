package com.ws.wbem.jserver;

/**
 * Server-wide properties, each read from a system property with a plain default.
 */
public class JServerProperties {

	/**
	 * System property naming the interop namespace
	 */
	public static final String INTEROP_NAMESPACE_PROPERTY = "com.ws.wbem.jserver.interopNamespace";

	/**
	 * System property naming the server's base directory
	 */
	public static final String BASEDIR_PROPERTY = "com.ws.wbem.jserver.basedir";

	/**
	 * @return the interop namespace, root/interop unless set
	 */
	public static String getInteropNamespace() {
		return System.getProperty(INTEROP_NAMESPACE_PROPERTY, "root/interop");
	}

	/**
	 * @return the base directory, the working directory unless set
	 */
	public static String getBasedir() {
		return System.getProperty(BASEDIR_PROPERTY, System.getProperty("user.dir"));
	}
}
