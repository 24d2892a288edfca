/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A qualifier declaration: its name, its type and its default value.
 */
public class CIMQualifierType<E> extends CIMValuedElement<E> {

	public CIMQualifierType(String name, CIMDataType dataType, E value) {
		super(name, dataType, value);
	}
}
