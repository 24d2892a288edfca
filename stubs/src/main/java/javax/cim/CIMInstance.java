/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A CIM instance: its object path and its properties. Property names match ignoring case.
 */
public class CIMInstance {

	private final CIMObjectPath mPath;
	private final CIMProperty<?>[] mProperties;

	public CIMInstance(CIMObjectPath path, CIMProperty<?>[] properties) {
		mPath = path;
		mProperties = properties == null ? new CIMProperty<?>[0] : properties.clone();
	}

	public CIMObjectPath getObjectPath() {
		return mPath;
	}

	public String getClassName() {
		return mPath.getObjectName();
	}

	public CIMProperty<?>[] getProperties() {
		return mProperties.clone();
	}

	/**
	 * @return the property of that name, or null where there is none
	 */
	public CIMProperty<?> getProperty(String name) {
		return CIMValuedElement.find(mProperties, name);
	}

	/**
	 * @return the value of the property of that name, or null where there is none
	 */
	public Object getPropertyValue(String name) {
		CIMProperty<?> property = getProperty(name);
		return property == null ? null : property.getValue();
	}
}
