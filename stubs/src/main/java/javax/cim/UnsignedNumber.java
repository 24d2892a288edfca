/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

import java.math.BigInteger;

/**
 * The common part of the unsigned integer types: a value from 0 to a maximum, refused outside
 * that range.
 */
abstract class UnsignedNumber<T extends UnsignedNumber<T>> extends Number implements Comparable<T> {

	private static final long serialVersionUID = 1L;

	private final BigInteger mValue;

	UnsignedNumber(BigInteger value, int bits) {
		if (value.signum() < 0 || value.bitLength() > bits) {
			throw new NumberFormatException(value + " is outside the range of uint" + bits);
		}
		mValue = value;
	}

	public BigInteger bigIntegerValue() {
		return mValue;
	}

	@Override
	public int intValue() {
		return mValue.intValue();
	}

	@Override
	public long longValue() {
		return mValue.longValue();
	}

	@Override
	public float floatValue() {
		return mValue.floatValue();
	}

	@Override
	public double doubleValue() {
		return mValue.doubleValue();
	}

	public int compareTo(T other) {
		return mValue.compareTo(other.bigIntegerValue());
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && mValue.equals(((UnsignedNumber<?>) o).mValue);
	}

	@Override
	public int hashCode() {
		return mValue.hashCode();
	}

	@Override
	public String toString() {
		return mValue.toString();
	}
}
