/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * The type of a CIM value: one of the type codes below, scalar or array, and for a reference the
 * class it refers to.
 */
public class CIMDataType {

	public static final int UINT8 = 0, SINT8 = 1, UINT16 = 2, SINT16 = 3, UINT32 = 4, SINT32 = 5,
			UINT64 = 6, SINT64 = 7, STRING = 8, BOOLEAN = 9, REAL32 = 10, REAL64 = 11,
			DATETIME = 12, CHAR16 = 13, REFERENCE = 14, OBJECT = 15;

	public static final CIMDataType STRING_T = new CIMDataType(STRING, -1);
	public static final CIMDataType STRING_ARRAY_T = new CIMDataType(STRING, 0);
	public static final CIMDataType UINT16_T = new CIMDataType(UINT16, -1);
	public static final CIMDataType UINT32_T = new CIMDataType(UINT32, -1);
	public static final CIMDataType SINT64_T = new CIMDataType(SINT64, -1);
	public static final CIMDataType DATETIME_T = new CIMDataType(DATETIME, -1);
	public static final CIMDataType OBJECT_T = new CIMDataType(OBJECT, -1);
	public static final CIMDataType OBJECT_ARRAY_T = new CIMDataType(OBJECT, 0);

	private final int mType;
	// -1 for a scalar, 0 for an array of any length, else the fixed array length
	private final int mSize;
	private final String mRefClassName;

	/**
	 * Creates a type from its code; size -1 makes a scalar, 0 an unbounded array and a larger
	 * number an array of that length.
	 */
	public CIMDataType(int type, int size) {
		mType = type;
		mSize = size;
		mRefClassName = null;
	}

	/**
	 * Creates a scalar reference type to the given class.
	 */
	public CIMDataType(String refClassName) {
		mType = REFERENCE;
		mSize = -1;
		mRefClassName = refClassName;
	}

	/**
	 * @return the type code; for an array, the code of its elements
	 */
	public int getType() {
		return mType;
	}

	public boolean isArray() {
		return mSize >= 0;
	}

	public String getRefClassName() {
		return mRefClassName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CIMDataType && ((CIMDataType) o).mType == mType
				&& ((CIMDataType) o).isArray() == isArray();
	}

	@Override
	public int hashCode() {
		return mType * 2 + (isArray() ? 1 : 0);
	}
}
