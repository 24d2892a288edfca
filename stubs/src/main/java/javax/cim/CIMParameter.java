/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A parameter of a method: its name, its type and its qualifiers.
 */
public class CIMParameter {

	private final String mName;
	private final CIMDataType mDataType;
	private final CIMQualifier<?>[] mQualifiers;

	public CIMParameter(String name, CIMDataType dataType, CIMQualifier<?>[] qualifiers) {
		mName = name;
		mDataType = dataType;
		mQualifiers = qualifiers.clone();
	}

	public String getName() {
		return mName;
	}

	public CIMDataType getDataType() {
		return mDataType;
	}

	/**
	 * @return the value of the qualifier of that name, or null where there is none
	 */
	public Object getQualifierValue(String name) {
		return CIMQualifier.valueOf(mQualifiers, name);
	}
}
