/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A qualifier as applied to a class, property, method or parameter: its name and typed value.
 */
public class CIMQualifier<E> extends CIMValuedElement<E> {

	public CIMQualifier(String name, CIMDataType dataType, E value) {
		super(name, dataType, value);
	}

	/**
	 * @return the value of the qualifier of that name, matched ignoring case, or null where there
	 *         is none
	 */
	static Object valueOf(CIMQualifier<?>[] qualifiers, String name) {
		CIMQualifier<?> qualifier = find(qualifiers, name);
		return qualifier == null ? null : qualifier.getValue();
	}
}
