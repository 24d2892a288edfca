package com.ws.wbem.apps.mofcompiler;

import com.ws.utilities.wbem.ValueHelper;

import java.io.File;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMDataType;
import javax.cim.CIMDateTime;
import javax.cim.CIMInstance;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMParameter;
import javax.cim.CIMProperty;
import javax.cim.CIMQualifier;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.cim.UnsignedInteger8;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

/**
 * Compiles MOF files (DMTF DSP0004 syntax: qualifier declarations, classes, instances and the
 * include and namespace pragmas) and hands each qualifier type, class and instance to a
 * WBEMClient. The first error stops the compile with an exception naming the file, the line and
 * what was expected.
 */
public class MOFCompiler {

	// The CIM type names, at the index of their CIMDataType code
	private static final List<String> TYPES = Arrays.asList("uint8", "sint8", "uint16", "sint16", "uint32",
			"sint32", "uint64", "sint64", "string", "boolean", "real32", "real64", "datetime", "char16");

	// The Java class of an array element, at the index of its CIMDataType code
	private static final Class<?>[] ELEMENT_CLASSES = { UnsignedInteger8.class, Byte.class,
			UnsignedInteger16.class, Short.class, UnsignedInteger32.class, Integer.class,
			UnsignedInteger64.class, Long.class, String.class, Boolean.class, Float.class, Double.class,
			CIMDateTime.class, Character.class, CIMObjectPath.class };

	/**
	 * A token of a MOF file. Its kind is 'a' for a name, '9' for a number, '"' for a string, '\''
	 * for a char16, '$' for an alias, 'p' for a punctuation mark and 'e' for the end of the input.
	 */
	private record Token(char kind, String text, File file, int line) {
	}

	private final boolean mQuiet;
	private final WBEMClient mClient;
	// Qualifier types and classes of this compile, and alias paths, by lower-case name
	private final Map<String, CIMQualifierType<?>> mQualifierTypes = new HashMap<String, CIMQualifierType<?>>();
	private final Map<String, CIMClass> mClasses = new HashMap<String, CIMClass>();
	private final Map<String, CIMObjectPath> mAliases = new HashMap<String, CIMObjectPath>();
	private String mNamespace;
	private List<Token> mTokens;
	private int mPos;

	private MOFCompiler(boolean quiet, WBEMClient client) {
		mQuiet = quiet;
		mClient = client;
	}

	/**
	 * Compiles the files in turn, handing qualifier declarations to setQualifierType, classes to
	 * createClass and instances to createInstance.
	 * 
	 * @param fileNames
	 *            the MOF files
	 * @param quiet
	 *            false to print one line per compiled element on standard output
	 * @param client
	 *            receives what is compiled, and is asked for the superclasses, classes and
	 *            qualifier types the files do not declare
	 * @throws Exception
	 *             the first error, naming file and line, or one raised by the client
	 */
	public static void parseMOF(String[] fileNames, boolean quiet, WBEMClient client) throws Exception {
		MOFCompiler compiler = new MOFCompiler(quiet, client);
		for (String fileName : fileNames) {
			compiler.mTokens = tokenize(new File(fileName));
			compiler.mPos = 0;
			while (compiler.peek().kind() != 'e') {
				compiler.production();
			}
		}
	}

	private static IllegalArgumentException error(File file, int line, String message) {
		return new IllegalArgumentException(file.getPath() + ":" + line + ": " + message);
	}

	private static IllegalArgumentException error(Token at, String expected) {
		return error(at.file(), at.line(), "expected " + expected + ", found "
				+ (at.kind() == 'e' ? at.text() : "'" + at.text() + "'"));
	}

	/**
	 * Splits a file into tokens, ending with an end token; comments and white space are dropped.
	 */
	private static List<Token> tokenize(File file) throws Exception {
		String s = Files.readString(file.toPath());
		List<Token> tokens = new ArrayList<Token>();
		int n = s.length(), i = 0, line = 1;
		while (true) {
			while (i < n && Character.isWhitespace(s.charAt(i))) {
				line += s.charAt(i++) == '\n' ? 1 : 0;
			}
			if (i >= n) {
				tokens.add(new Token('e', "end of file", file, line));
				return tokens;
			}
			char c = s.charAt(i), d = i + 1 < n ? s.charAt(i + 1) : ' ';
			int start = i;
			if (c == '/' && d == '/') {
				while (i < n && s.charAt(i) != '\n') {
					i++;
				}
				continue;
			}
			if (c == '/' && d == '*') {
				i = s.indexOf("*/", i + 2);
				if (i < 0) {
					throw error(file, line, "expected the end of a comment, found end of file");
				}
				line += s.substring(start, i += 2).split("\n", -1).length - 1;
				continue;
			}
			char kind;
			String text;
			if (c == '"' || c == '\'') {
				StringBuilder b = new StringBuilder();
				for (i++; i < n && s.charAt(i) != c && s.charAt(i) != '\n'; ) {
					char e = s.charAt(i++);
					if (e == '\\' && i < n) {
						e = s.charAt(i++);
						int k = "btnfr\"'\\".indexOf(e), j = i;
						if (k >= 0) {
							e = "\b\t\n\f\r\"'\\".charAt(k);
						} else if (e == 'x' || e == 'X') {
							while (j < n && j < i + 4 && Character.digit(s.charAt(j), 16) >= 0) {
								j++;
							}
							if (j == i) {
								throw error(file, line, "expected hex digits after \\x");
							}
							e = (char) Integer.parseInt(s.substring(i, j), 16);
							i = j;
						} else {
							throw error(file, line, "expected an escape sequence, found \\" + e);
						}
					}
					b.append(e);
				}
				if (i >= n || s.charAt(i++) != c) {
					throw error(file, line, "expected the closing " + c);
				}
				kind = c;
				text = b.toString();
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				for (i++; i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'); i++) {
				}
				kind = c == '$' ? '$' : 'a';
				text = s.substring(c == '$' ? start + 1 : start, i);
			} else if (Character.isDigit(c) || (c == '+' || c == '-' || c == '.') && (Character.isDigit(d) || d == '.')) {
				for (i++; i < n; i++) {
					char e = s.charAt(i);
					if (!Character.isLetterOrDigit(e) && e != '.'
							&& !((e == '+' || e == '-') && (s.charAt(i - 1) | 32) == 'e')) {
						break;
					}
				}
				kind = '9';
				text = s.substring(start, i);
			} else {
				i++;
				kind = 'p';
				text = String.valueOf(c);
			}
			tokens.add(new Token(kind, text, file, line));
		}
	}

	private Token peek() {
		return mTokens.get(mPos);
	}

	private Token next() {
		Token token = mTokens.get(mPos);
		if (token.kind() != 'e') {
			mPos++;
		}
		return token;
	}

	/**
	 * Reads the next token where it is the given punctuation mark or name, ignoring case.
	 */
	private boolean accept(String text) {
		Token token = peek();
		if ((token.kind() == 'p' || token.kind() == 'a') && token.text().equalsIgnoreCase(text)) {
			mPos++;
			return true;
		}
		return false;
	}

	private void expect(String text) {
		if (!accept(text)) {
			throw error(peek(), "'" + text + "'");
		}
	}

	private String name(String expected) {
		if (peek().kind() != 'a') {
			throw error(peek(), expected);
		}
		return next().text();
	}

	private CIMObjectPath path(String name) {
		return new CIMObjectPath(null, null, null, mNamespace, name, null);
	}

	private void print(String line) {
		if (!mQuiet) {
			System.out.println(line);
		}
	}

	private void production() throws Exception {
		if (accept("#")) {
			pragma();
		} else if (accept("qualifier")) {
			qualifierDeclaration();
		} else {
			CIMQualifier<?>[] qualifiers = qualifiers();
			if (accept("class")) {
				classDeclaration(qualifiers);
			} else if (accept("instance")) {
				expect("of");
				instance();
			} else {
				throw error(peek(), "class, instance, qualifier or #pragma");
			}
		}
	}

	/**
	 * Reads a pragma after its '#'. An include pragma puts the tokens of the included file next in
	 * line; namespace sets the namespace of the paths that follow; other pragmas are ignored.
	 */
	private void pragma() throws Exception {
		expect("pragma");
		String name = name("a pragma name");
		expect("(");
		if (!name.equalsIgnoreCase("include") && !name.equalsIgnoreCase("namespace")) {
			while (!accept(")")) {
				if (next().kind() == 'e') {
					throw error(peek(), "')'");
				}
			}
			return;
		}
		Token at = peek();
		if (!(value() instanceof String text)) {
			throw error(at, "a string");
		}
		expect(")");
		if (name.equalsIgnoreCase("namespace")) {
			mNamespace = text;
			return;
		}
		File file = new File(text);
		if (!file.isAbsolute()) {
			file = new File(at.file().getParentFile(), text);
		}
		if (!file.isFile()) {
			throw error(at, "an existing file");
		}
		List<Token> included = tokenize(file);
		mTokens.addAll(mPos, included.subList(0, included.size() - 1));
	}

	private void qualifierDeclaration() throws Exception {
		String name = name("a qualifier name");
		expect(":");
		CIMDataType type = array(dataType());
		Object value = null;
		if (accept("=")) {
			Token at = peek();
			value = convert(value(), type, at);
		}
		expect(",");
		expect("scope");
		names();
		if (accept(",")) {
			expect("flavor");
			names();
		}
		expect(";");
		CIMQualifierType<Object> qualifierType = new CIMQualifierType<Object>(name, type, value);
		mQualifierTypes.put(name.toLowerCase(), qualifierType);
		mClient.setQualifierType(qualifierType);
		print("qualifier " + name);
	}

	private void names() {
		expect("(");
		do {
			name("a name");
		} while (accept(","));
		expect(")");
	}

	/**
	 * Reads a qualifier list where one starts. Each value takes the type of its declaration; a
	 * qualifier without a value is true where boolean, else its declared default.
	 */
	private CIMQualifier<?>[] qualifiers() throws Exception {
		List<CIMQualifier<?>> qualifiers = new ArrayList<CIMQualifier<?>>();
		if (accept("[")) {
			do {
				Token at = peek();
				String name = name("a qualifier name");
				CIMQualifierType<?> qualifierType = mQualifierTypes.get(name.toLowerCase());
				if (qualifierType == null) {
					try {
						qualifierType = mClient.getQualifierType(path(name));
					} catch (WBEMException e) {
						// not found
					}
					if (qualifierType == null) {
						throw error(at, "a declared qualifier");
					}
					mQualifierTypes.put(name.toLowerCase(), qualifierType);
				}
				CIMDataType type = qualifierType.getDataType();
				Object value = qualifierType.getValue();
				boolean braces = peek().kind() == 'p' && peek().text().equals("{");
				if (braces || accept("(")) {
					at = peek();
					value = convert(value(), type, at);
					if (!braces) {
						expect(")");
					}
				} else if (type.getType() == CIMDataType.BOOLEAN) {
					value = Boolean.TRUE;
				}
				qualifiers.add(new CIMQualifier<Object>(name, type, value));
			} while (accept(","));
			expect("]");
		}
		return qualifiers.toArray(new CIMQualifier<?>[qualifiers.size()]);
	}

	/**
	 * Reads a CIM type name, or a class name followed by REF.
	 */
	private CIMDataType dataType() {
		Token at = peek();
		String name = name("a CIM type");
		if (accept("ref")) {
			return new CIMDataType(name);
		}
		int code = TYPES.indexOf(name.toLowerCase());
		if (code < 0) {
			throw error(at, "a CIM type");
		}
		return new CIMDataType(code, -1);
	}

	/**
	 * Reads an array mark, [] or [n], where one follows, and gives the array form of the type.
	 */
	private CIMDataType array(CIMDataType type) {
		if (!accept("[")) {
			return type;
		}
		int size = 0;
		if (peek().kind() == '9') {
			Token at = next();
			if (!at.text().matches("[1-9][0-9]{0,8}")) {
				throw error(at, "an array size");
			}
			size = Integer.parseInt(at.text());
		}
		expect("]");
		return new CIMDataType(type.getType(), size);
	}

	private CIMClass findClass() throws Exception {
		Token at = peek();
		String name = name("a class name");
		CIMClass cimClass = mClasses.get(name.toLowerCase());
		if (cimClass == null) {
			try {
				cimClass = mClient.getClass(path(name), false, true, false, null);
			} catch (WBEMException e) {
				// not found
			}
		}
		if (cimClass == null) {
			throw error(at, "a known class");
		}
		return cimClass;
	}

	/**
	 * Reads a class after the word class. Its properties are those it inherits and does not
	 * override, then its own.
	 */
	private void classDeclaration(CIMQualifier<?>[] qualifiers) throws Exception {
		String name = name("a class name");
		CIMClass superClass = accept(":") ? findClass() : null;
		expect("{");
		List<CIMClassProperty<?>> own = new ArrayList<CIMClassProperty<?>>();
		List<CIMMethod> methods = new ArrayList<CIMMethod>();
		while (!accept("}")) {
			CIMQualifier<?>[] featureQualifiers = qualifiers();
			CIMDataType type = dataType();
			String featureName = name("a property or method name");
			if (accept("(")) {
				List<CIMParameter> parameters = new ArrayList<CIMParameter>();
				if (!accept(")")) {
					do {
						CIMQualifier<?>[] parameterQualifiers = qualifiers();
						CIMDataType parameterType = dataType();
						String parameterName = name("a parameter name");
						parameters.add(new CIMParameter(parameterName, array(parameterType), parameterQualifiers));
					} while (accept(","));
					expect(")");
				}
				methods.add(new CIMMethod(featureName, type, featureQualifiers,
						parameters.toArray(new CIMParameter[parameters.size()])));
			} else {
				type = array(type);
				Object value = null;
				if (accept("=")) {
					Token at = peek();
					value = convert(value(), type, at);
				}
				own.add(new CIMClassProperty<Object>(featureName, type, value, featureQualifiers));
			}
			expect(";");
		}
		expect(";");
		List<CIMClassProperty<?>> properties = new ArrayList<CIMClassProperty<?>>();
		if (superClass != null) {
			for (CIMClassProperty<?> inherited : superClass.getProperties()) {
				if (own.stream().noneMatch(p -> p.getName().equalsIgnoreCase(inherited.getName()))) {
					properties.add(inherited);
				}
			}
		}
		properties.addAll(own);
		CIMClass cimClass = new CIMClass(path(name), superClass == null ? null : superClass.getName(),
				qualifiers, properties.toArray(new CIMClassProperty<?>[properties.size()]),
				methods.toArray(new CIMMethod[methods.size()]));
		mClasses.put(name.toLowerCase(), cimClass);
		mClient.createClass(cimClass);
		print("class " + cimClass.getObjectPath());
	}

	/**
	 * Reads an instance after the words instance of. It holds every property of its class, with
	 * the class's default where the instance sets none; its path holds the key properties.
	 */
	private void instance() throws Exception {
		CIMClass cimClass = findClass();
		String alias = null;
		if (accept("as")) {
			if (peek().kind() != '$') {
				throw error(peek(), "an alias");
			}
			alias = next().text().toLowerCase();
		}
		expect("{");
		Map<String, Object> values = new HashMap<String, Object>();
		while (!accept("}")) {
			qualifiers();
			Token at = peek();
			CIMClassProperty<?> property = cimClass.getProperty(name("a property name"));
			if (property == null) {
				throw error(at, "a property of " + cimClass.getName());
			}
			expect("=");
			at = peek();
			values.put(property.getName().toLowerCase(), convert(value(), property.getDataType(), at));
			expect(";");
		}
		expect(";");
		List<CIMProperty<?>> properties = new ArrayList<CIMProperty<?>>();
		List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
		for (CIMClassProperty<?> classProperty : cimClass.getProperties()) {
			String name = classProperty.getName();
			Object value = values.containsKey(name.toLowerCase()) ? values.get(name.toLowerCase())
					: classProperty.getValue();
			CIMProperty<Object> property = new CIMProperty<Object>(name, classProperty.getDataType(), value,
					classProperty.isKey());
			properties.add(property);
			if (property.isKey()) {
				keys.add(property);
			}
		}
		CIMObjectPath path = new CIMObjectPath(null, null, null, mNamespace, cimClass.getName(),
				keys.toArray(new CIMProperty<?>[keys.size()]));
		CIMObjectPath created = mClient.createInstance(
				new CIMInstance(path, properties.toArray(new CIMProperty<?>[properties.size()])));
		if (alias != null) {
			mAliases.put(alias, created);
		}
		print("instance " + path);
	}

	/**
	 * Reads a value: a number (BigInteger or Double), a String (adjacent strings joined), a
	 * Character, a Boolean, null, the CIMObjectPath of an alias, or a List for an array.
	 */
	private Object value() {
		Token at = next();
		String text = at.text();
		switch (at.kind()) {
		case '"':
			StringBuilder joined = new StringBuilder(text);
			while (peek().kind() == '"') {
				joined.append(next().text());
			}
			return joined.toString();
		case '\'':
			if (text.length() == 1) {
				return text.charAt(0);
			}
			break;
		case '$':
			if (mAliases.containsKey(text.toLowerCase())) {
				return mAliases.get(text.toLowerCase());
			}
			throw error(at, "a defined alias");
		case '9':
			return number(at);
		case 'a':
			if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
				return Boolean.valueOf(text);
			}
			if (text.equalsIgnoreCase("null")) {
				return null;
			}
			break;
		case 'p':
			if (text.equals("{")) {
				List<Object> list = new ArrayList<Object>();
				if (!accept("}")) {
					do {
						list.add(value());
					} while (accept(","));
					expect("}");
				}
				return list;
			}
		}
		throw error(at, "a value");
	}

	/**
	 * Reads an integer (decimal, 0x hex, binary ending in b, octal with a leading 0) or a real.
	 */
	private static Object number(Token at) {
		String text = at.text(), digits = text.replaceFirst("^[+-]", "");
		BigInteger value;
		if (digits.matches("[01]+[bB]")) {
			value = new BigInteger(digits.substring(0, digits.length() - 1), 2);
		} else if (digits.matches("0[xX][0-9a-fA-F]+")) {
			value = new BigInteger(digits.substring(2), 16);
		} else if (digits.matches("0[0-7]+")) {
			value = new BigInteger(digits.substring(1), 8);
		} else if (digits.matches("0|[1-9][0-9]*")) {
			value = new BigInteger(digits);
		} else if (digits.matches("[0-9]*\\.[0-9]+([eE][+-]?[0-9]+)?")) {
			return Double.valueOf(text);
		} else {
			throw error(at, "a number");
		}
		return text.startsWith("-") ? value.negate() : value;
	}

	/**
	 * Gives a value read by value() the Java form of a CIM type: an array of the element class for
	 * an array type.
	 */
	private static Object convert(Object value, CIMDataType type, Token at) {
		int code = type.getType();
		if (value == null) {
			return null;
		}
		if (type.isArray() != value instanceof List) {
			throw error(at, type.isArray() ? "an array value" : "a scalar value");
		}
		if (value instanceof List<?> list) {
			CIMDataType element = code == CIMDataType.REFERENCE ? new CIMDataType(type.getRefClassName())
					: new CIMDataType(code, -1);
			Object array = Array.newInstance(ELEMENT_CLASSES[code], list.size());
			for (int i = 0; i < list.size(); i++) {
				Array.set(array, i, convert(list.get(i), element, at));
			}
			return array;
		}
		boolean fits = switch (code) {
		case CIMDataType.STRING, CIMDataType.DATETIME -> value instanceof String;
		case CIMDataType.BOOLEAN -> value instanceof Boolean;
		case CIMDataType.CHAR16 -> value instanceof Character;
		case CIMDataType.REFERENCE -> value instanceof String || value instanceof CIMObjectPath;
		default -> value instanceof Number;
		};
		try {
			if (fits) {
				return code == CIMDataType.STRING || !(value instanceof String || value instanceof Number) ? value
						: ValueHelper.typeConvert(type, value.toString());
			}
		} catch (IllegalArgumentException e) {
			// reported below
		}
		throw error(at, "a " + (code == CIMDataType.REFERENCE ? "reference" : TYPES.get(code)) + " value");
	}
}
