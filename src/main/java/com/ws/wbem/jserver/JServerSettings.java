package com.ws.wbem.jserver;

/**
 * Server settings that are not plain properties.
 */
public class JServerSettings {

	/**
	 * System property naming the schema whose prefix the server's own classes carry
	 */
	public static final String SCHEMA_NAME_PROPERTY = "com.ws.wbem.jserver.schemaName";

	private static final String DEFAULT_SCHEMA = "WS";

	/**
	 * Swaps the leading WS_ schema prefix of a class name for the configured schema name, for
	 * example WS_ProtocolServiceSettingData becomes ACME_ProtocolServiceSettingData. Other names
	 * are returned as they are.
	 */
	public static String replaceSchemaClassName(String className) {
		String prefix = DEFAULT_SCHEMA + "_";
		if (className == null || !className.startsWith(prefix)) {
			return className;
		}
		return System.getProperty(SCHEMA_NAME_PROPERTY, DEFAULT_SCHEMA) + "_" + className.substring(prefix.length());
	}
}
