/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * An input or output argument of a method call.
 */
public class CIMArgument<E> extends CIMValuedElement<E> {

	public CIMArgument(String name, CIMDataType dataType, E value) {
		super(name, dataType, value);
	}
}
