/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

import java.math.BigInteger;

/**
 * A CIM uint16 value.
 */
public class UnsignedInteger16 extends UnsignedNumber<UnsignedInteger16> {

	private static final long serialVersionUID = 1L;

	public UnsignedInteger16(int value) {
		super(BigInteger.valueOf(value), 16);
	}

	public UnsignedInteger16(String value) {
		super(new BigInteger(value), 16);
	}
}
