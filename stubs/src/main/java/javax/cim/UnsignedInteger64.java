/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

import java.math.BigInteger;

/**
 * A CIM uint64 value.
 */
public class UnsignedInteger64 extends UnsignedNumber<UnsignedInteger64> {

	private static final long serialVersionUID = 1L;

	public UnsignedInteger64(BigInteger value) {
		super(value, 64);
	}

	public UnsignedInteger64(String value) {
		super(new BigInteger(value), 64);
	}
}
