/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

import java.util.ArrayList;
import java.util.List;

/**
 * The path of a CIM class or instance: scheme, host, port, namespace, class name and, for an
 * instance, its keys. Its text form is [scheme:][//host[:port]/][namespace:]Class[.Key=value,...],
 * with strings, char16, datetime and reference values in double quotes.
 */
public class CIMObjectPath {

	private final String mScheme;
	private final String mHost;
	private final String mPort;
	private final String mNamespace;
	private final String mObjectName;
	private final CIMProperty<?>[] mKeys;

	public CIMObjectPath(String objectName) {
		this(null, null, null, null, objectName, null);
	}

	public CIMObjectPath(String scheme, String host, String port, String namespace, String objectName,
			CIMProperty<?>[] keys) {
		mScheme = scheme;
		mHost = host;
		mPort = port;
		mNamespace = namespace;
		mObjectName = objectName;
		mKeys = keys == null ? new CIMProperty<?>[0] : keys.clone();
	}

	/**
	 * Reads a path from its text form. A quoted key value becomes a String, true and false a
	 * Boolean, a whole number a Long, anything else the text as it stands.
	 * 
	 * @throws IllegalArgumentException
	 *             where a key is not of the form name=value
	 */
	public static CIMObjectPath parse(String text) {
		String rest = text.trim(), scheme = null, host = null, port = null, namespace = null;
		int schemeEnd = rest.indexOf("://");
		if (schemeEnd > 0 && rest.substring(0, schemeEnd).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
			scheme = rest.substring(0, schemeEnd);
			rest = rest.substring(schemeEnd + 1);
		}
		if (rest.startsWith("//")) {
			int slash = rest.indexOf('/', 2);
			host = rest.substring(2, slash < 0 ? rest.length() : slash);
			rest = slash < 0 ? "" : rest.substring(slash + 1);
			int colon = host.lastIndexOf(':');
			if (colon >= 0) {
				port = host.substring(colon + 1);
				host = host.substring(0, colon);
			}
		}
		int colon = rest.indexOf(':'), dot = rest.indexOf('.'), quote = rest.indexOf('"');
		if (colon >= 0 && (dot < 0 || colon < dot) && (quote < 0 || colon < quote)) {
			namespace = rest.substring(0, colon);
			rest = rest.substring(colon + 1);
			dot = rest.indexOf('.');
		}
		List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
		int i = dot < 0 ? rest.length() : dot + 1;
		while (i < rest.length()) {
			int equals = rest.indexOf('=', i);
			if (equals < 0) {
				throw new IllegalArgumentException("Expected name=value at " + i + " in " + text);
			}
			String name = rest.substring(i, equals).trim();
			StringBuilder value = new StringBuilder();
			i = equals + 1;
			if (i < rest.length() && rest.charAt(i) == '"') {
				for (i++; i < rest.length() && rest.charAt(i) != '"'; i++) {
					value.append(rest.charAt(i) == '\\' ? rest.charAt(++i) : rest.charAt(i));
				}
				keys.add(new CIMProperty<String>(name, CIMDataType.STRING_T, value.toString(), true));
				i = rest.indexOf(',', i) + 1;
			} else {
				int comma = rest.indexOf(',', i);
				String token = rest.substring(i, comma < 0 ? rest.length() : comma).trim();
				keys.add(bareKey(name, token));
				i = comma + 1;
			}
			if (i <= 0) {
				break;
			}
		}
		return new CIMObjectPath(scheme, host, port, namespace,
				dot < 0 ? rest : rest.substring(0, dot), keys.toArray(new CIMProperty<?>[keys.size()]));
	}

	private static CIMProperty<?> bareKey(String name, String token) {
		if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
			return new CIMProperty<Boolean>(name, new CIMDataType(CIMDataType.BOOLEAN, -1),
					Boolean.valueOf(token), true);
		}
		try {
			return new CIMProperty<Long>(name, CIMDataType.SINT64_T, Long.valueOf(token), true);
		} catch (NumberFormatException e) {
			return new CIMProperty<String>(name, CIMDataType.STRING_T, token, true);
		}
	}

	public String getScheme() {
		return mScheme;
	}

	public String getHost() {
		return mHost;
	}

	public String getPort() {
		return mPort;
	}

	public String getNamespace() {
		return mNamespace;
	}

	public String getObjectName() {
		return mObjectName;
	}

	public CIMProperty<?>[] getKeys() {
		return mKeys.clone();
	}

	/**
	 * @return the key of that name, matched ignoring case, or null
	 */
	public CIMProperty<?> getKey(String name) {
		return CIMValuedElement.find(mKeys, name);
	}

	/**
	 * Tells whether both paths name the same class and the same key values, ignoring case in the
	 * names, and ignoring scheme, host, port and namespace. Key values compare by their text, and
	 * references by this same rule.
	 */
	public boolean equalsModelPath(CIMObjectPath other) {
		if (other == null || mObjectName == null || !mObjectName.equalsIgnoreCase(other.mObjectName)
				|| mKeys.length != other.mKeys.length) {
			return false;
		}
		for (CIMProperty<?> key : mKeys) {
			CIMProperty<?> match = other.getKey(key.getName());
			if (match == null) {
				return false;
			}
			Object a = key.getValue(), b = match.getValue();
			boolean same = a instanceof CIMObjectPath && b instanceof CIMObjectPath
					? ((CIMObjectPath) a).equalsModelPath((CIMObjectPath) b)
					: String.valueOf(a).equals(String.valueOf(b));
			if (!same) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		if (mScheme != null) {
			text.append(mScheme).append(':');
		}
		if (mHost != null) {
			text.append("//").append(mHost).append(mPort != null ? ":" + mPort : "").append('/');
		}
		if (mNamespace != null) {
			text.append(mNamespace).append(':');
		}
		text.append(mObjectName);
		for (int i = 0; i < mKeys.length; i++) {
			Object value = mKeys[i].getValue();
			text.append(i == 0 ? '.' : ',').append(mKeys[i].getName()).append('=');
			if (value instanceof Number || value instanceof Boolean) {
				text.append(value);
			} else {
				text.append('"').append(String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\""))
						.append('"');
			}
		}
		return text.toString();
	}
}
