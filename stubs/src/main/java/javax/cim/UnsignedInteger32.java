/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

import java.math.BigInteger;

/**
 * A CIM uint32 value.
 */
public class UnsignedInteger32 extends UnsignedNumber<UnsignedInteger32> {

	private static final long serialVersionUID = 1L;

	public UnsignedInteger32(long value) {
		super(BigInteger.valueOf(value), 32);
	}

	public UnsignedInteger32(String value) {
		super(new BigInteger(value), 32);
	}
}
