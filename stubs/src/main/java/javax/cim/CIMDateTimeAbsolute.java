/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * A point in time in the 25-character CIM form yyyymmddhhmmss.mmmmmmsutc, where sutc is the
 * offset from UTC in minutes with its sign.
 */
public class CIMDateTimeAbsolute extends CIMDateTime {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss.SSSSSS");

	private final String mText;
	// microseconds since 1970-01-01 UTC
	private final long mMicros;

	/**
	 * Creates the current time, in UTC.
	 */
	public CIMDateTimeAbsolute() {
		this(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MICROS).format(FORMAT) + "+000");
	}

	/**
	 * Reads the CIM form.
	 * 
	 * @throws IllegalArgumentException
	 *             for any other text
	 */
	public CIMDateTimeAbsolute(String text) {
		char sign = text.length() == 25 ? text.charAt(21) : ' ';
		if (sign != '+' && sign != '-') {
			throw new IllegalArgumentException("Not a CIM datetime: " + text);
		}
		try {
			LocalDateTime time = LocalDateTime.parse(text.substring(0, 21), FORMAT);
			int offsetMinutes = Integer.parseInt(text.substring(22)) * (sign == '-' ? -1 : 1);
			mMicros = ChronoUnit.MICROS.between(LocalDateTime.of(1970, 1, 1, 0, 0), time)
					- offsetMinutes * 60000000L;
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Not a CIM datetime: " + text, e);
		}
		mText = text;
	}

	public int compareTo(CIMDateTime other) {
		return Long.compare(mMicros, ((CIMDateTimeAbsolute) other).mMicros);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CIMDateTimeAbsolute && ((CIMDateTimeAbsolute) o).mMicros == mMicros;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(mMicros);
	}

	@Override
	public String toString() {
		return mText;
	}
}
