/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A CIM class: its path, its superclass, its qualifiers, its properties (its own and those it
 * inherits) and its methods. Names match ignoring case.
 */
public class CIMClass {

	private final CIMObjectPath mPath;
	private final String mSuperClassName;
	private final CIMQualifier<?>[] mQualifiers;
	private final CIMClassProperty<?>[] mProperties;
	private final CIMMethod[] mMethods;

	public CIMClass(CIMObjectPath path, String superClassName, CIMQualifier<?>[] qualifiers,
			CIMClassProperty<?>[] properties, CIMMethod[] methods) {
		mPath = path;
		mSuperClassName = superClassName;
		mQualifiers = qualifiers.clone();
		mProperties = properties.clone();
		mMethods = methods.clone();
	}

	public CIMObjectPath getObjectPath() {
		return mPath;
	}

	public String getName() {
		return mPath.getObjectName();
	}

	/**
	 * @return the name of the superclass, or null for a class with none
	 */
	public String getSuperClassName() {
		return mSuperClassName;
	}

	public CIMClassProperty<?>[] getProperties() {
		return mProperties.clone();
	}

	/**
	 * @return the property of that name, or null where there is none
	 */
	public CIMClassProperty<?> getProperty(String name) {
		return CIMValuedElement.find(mProperties, name);
	}

	public CIMMethod[] getMethods() {
		return mMethods.clone();
	}

	/**
	 * @return the value of the qualifier of that name, or null where there is none
	 */
	public Object getQualifierValue(String name) {
		return CIMQualifier.valueOf(mQualifiers, name);
	}
}
