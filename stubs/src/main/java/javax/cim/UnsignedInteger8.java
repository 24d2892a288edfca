/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

import java.math.BigInteger;

/**
 * A CIM uint8 value.
 */
public class UnsignedInteger8 extends UnsignedNumber<UnsignedInteger8> {

	private static final long serialVersionUID = 1L;

	public UnsignedInteger8(short value) {
		super(BigInteger.valueOf(value), 8);
	}

	public UnsignedInteger8(String value) {
		super(new BigInteger(value), 8);
	}
}
