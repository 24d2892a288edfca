/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A property of a class: its type, its default value and its qualifiers. It is a key where its
 * Key qualifier is true.
 */
public class CIMClassProperty<E> extends CIMProperty<E> {

	private final CIMQualifier<?>[] mQualifiers;

	public CIMClassProperty(String name, CIMDataType dataType, E value, CIMQualifier<?>[] qualifiers) {
		super(name, dataType, value, Boolean.TRUE.equals(CIMQualifier.valueOf(qualifiers, "Key")));
		mQualifiers = qualifiers.clone();
	}

	/**
	 * @return the value of the qualifier of that name, or null where there is none
	 */
	public Object getQualifierValue(String name) {
		return CIMQualifier.valueOf(mQualifiers, name);
	}
}
