package com.ws.utilities.wbem;

import javax.cim.CIMDataType;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.cim.UnsignedInteger8;

/**
 * Converts between the text of a CIM value and its Java form.
 */
public class ValueHelper {

	/**
	 * Converts text to the Java value of a CIM type; for an array type, to the value of one
	 * element. The text is trimmed first.
	 * 
	 * @param type
	 *            the CIM type
	 * @param value
	 *            the text
	 * @return Byte, Short, Integer or Long for sint8 to sint64, UnsignedInteger8 to 64 for the
	 *         unsigned types, Float, Double, Boolean, String, Character for char16,
	 *         CIMDateTimeAbsolute for datetime, CIMObjectPath for a reference
	 * @throws IllegalArgumentException
	 *             where the text is not a value of that type
	 */
	public static Object typeConvert(CIMDataType type, String value) {
		String text = value.trim();
		switch (type.getType()) {
			case CIMDataType.UINT8:
				return new UnsignedInteger8(text);
			case CIMDataType.SINT8:
				return Byte.valueOf(text);
			case CIMDataType.UINT16:
				return new UnsignedInteger16(text);
			case CIMDataType.SINT16:
				return Short.valueOf(text);
			case CIMDataType.UINT32:
				return new UnsignedInteger32(text);
			case CIMDataType.SINT32:
				return Integer.valueOf(text);
			case CIMDataType.UINT64:
				return new UnsignedInteger64(text);
			case CIMDataType.SINT64:
				return Long.valueOf(text);
			case CIMDataType.STRING:
				return text;
			case CIMDataType.BOOLEAN:
				return Boolean.valueOf(text);
			case CIMDataType.REAL32:
				return Float.valueOf(text);
			case CIMDataType.REAL64:
				return Double.valueOf(text);
			case CIMDataType.DATETIME:
				return new CIMDateTimeAbsolute(text);
			case CIMDataType.CHAR16:
				if (text.length() != 1) {
					throw new IllegalArgumentException("Not a char16: " + text);
				}
				return Character.valueOf(text.charAt(0));
			case CIMDataType.REFERENCE:
				return CIMObjectPath.parse(text);
			default:
				throw new IllegalArgumentException("No text form for CIM type " + type.getType());
		}
	}
}
