/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A property of a CIM instance, or a key of an object path.
 */
public class CIMProperty<E> extends CIMValuedElement<E> {

	private final boolean mKey;

	public CIMProperty(String name, CIMDataType dataType, E value) {
		this(name, dataType, value, false);
	}

	public CIMProperty(String name, CIMDataType dataType, E value, boolean key) {
		super(name, dataType, value);
		mKey = key;
	}

	public boolean isKey() {
		return mKey;
	}
}
