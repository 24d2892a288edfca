/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A named, typed value: the common part of properties and method arguments.
 * 
 * @param <E>
 *            the Java type of the value
 */
public abstract class CIMValuedElement<E> {

	private final String mName;
	private final CIMDataType mDataType;
	private final E mValue;

	protected CIMValuedElement(String name, CIMDataType dataType, E value) {
		mName = name;
		mDataType = dataType;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public CIMDataType getDataType() {
		return mDataType;
	}

	public E getValue() {
		return mValue;
	}

	/**
	 * @return the element of that name, matched ignoring case, or null where there is none
	 */
	static <T extends CIMValuedElement<?>> T find(T[] elements, String name) {
		for (T element : elements) {
			if (element.getName().equalsIgnoreCase(name)) {
				return element;
			}
		}
		return null;
	}
}
