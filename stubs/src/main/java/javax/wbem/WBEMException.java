/*
 * Replacement for the JSR 48 WBEM API (javax.wbem), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.wbem;

import javax.cim.CIMInstance;

/**
 * A failed WBEM operation: a CIM status code, a message and any CIM_Error instances.
 */
public class WBEMException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int CIM_ERR_FAILED = 1;
	public static final int CIM_ERR_INVALID_PARAMETER = 4;
	public static final int CIM_ERR_INVALID_CLASS = 5;
	public static final int CIM_ERR_NOT_FOUND = 6;
	public static final int CIM_ERR_NOT_SUPPORTED = 7;
	public static final int CIM_ERR_ALREADY_EXISTS = 11;

	private final int mID;
	private final CIMInstance[] mCIMErrors;

	public WBEMException(int id) {
		this(id, null, null);
	}

	public WBEMException(int id, String message) {
		this(id, message, null);
	}

	public WBEMException(int id, String message, CIMInstance[] cimErrors) {
		super(message);
		mID = id;
		mCIMErrors = cimErrors;
	}

	/**
	 * @return the CIM status code
	 */
	public int getID() {
		return mID;
	}

	public CIMInstance[] getCIMErrors() {
		return mCIMErrors;
	}
}
