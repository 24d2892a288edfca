/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A method of a class: its name, its return type, its qualifiers and its parameters.
 */
public class CIMMethod {

	private final String mName;
	private final CIMDataType mDataType;
	private final CIMQualifier<?>[] mQualifiers;
	private final CIMParameter[] mParameters;

	public CIMMethod(String name, CIMDataType dataType, CIMQualifier<?>[] qualifiers, CIMParameter[] parameters) {
		mName = name;
		mDataType = dataType;
		mQualifiers = qualifiers.clone();
		mParameters = parameters.clone();
	}

	public String getName() {
		return mName;
	}

	/**
	 * @return the type of the return value
	 */
	public CIMDataType getDataType() {
		return mDataType;
	}

	public CIMParameter[] getParameters() {
		return mParameters.clone();
	}

	/**
	 * @return the value of the qualifier of that name, or null where there is none
	 */
	public Object getQualifierValue(String name) {
		return CIMQualifier.valueOf(mQualifiers, name);
	}
}
