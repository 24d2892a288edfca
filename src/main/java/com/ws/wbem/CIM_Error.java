/*
 * Builds one CIM_Error CIMInstance from values supplied in a single static call. Each argument
 * becomes one CIMProperty named by a CPN_ constant: strings and string arrays are stored as given,
 * and int codes are wrapped as CIM unsigned integers. The status code is used twice, once as its
 * own property and once to look up its description in mErrorStrings. The only shared state is the
 * constant names and table; nothing is cached between calls, so each call returns a new instance.
 */
package com.ws.wbem;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;

/**
 * This is a simple wrapper class around the CIM_Error class. Apart from
 * rejecting an ErrorType greater than 10, it does no validation of the input
 * data.
 */
public class CIM_Error {
	/**
	 * Serves as the class name in the returned instance's object path and as the prefix of the
	 * ErrorType rejection message.
	 */
	private static final String CCN_ERROR = "CIM_Error";

	// The ErrorType
	private static final String CPN_ERRORTYPE = "ErrorType";
	private static final String CPN_OTHERERRORTYPE = "OtherErrorType";
	private static final String CPN_OWNINGENTITY = "OwningEntity";
	private static final String CPN_MESSAGEID = "MessageID";
	private static final String CPN_MESSAGE = "Message";
	private static final String CPN_MESSAGEARGUMENTS = "MessageArguments";

	private static final String CPN_PERCEIVEDSEVERITY = "PerceivedSeverity";
	private static final String CPN_PROBABLECAUSE = "ProbableCause";
	private static final String CPN_PROBABLECAUSEDESCRIPTION = "ProbableCauseDescription";
	private static final String CPN_RECOMMENDEDACTIONS = "RecommendedActions";

	private static final String CPN_ERRORSOURCE = "ErrorSource";

	private static final String CPN_ERRORSOURCEFORMAT = "ErrorSourceFormat";
	private static final String CPN_OTHERERRORSOURCEFORMAT = "OtherErrorSourceFormat";

	/**
	 * These two properties stay in step because the description is never passed in. It is always
	 * derived from the code by the lookup at the end of the method.
	 */
	private static final String CPN_CIMSTATUSCODE = "CIMStatusCode";
	private static final String CPN_CIMSTATUSCODEDESCRIPTION = "CIMStatusCodeDescription";

	// Indexed by CIM status code - 1
	private static final String[] mErrorStrings = { "CIM_ERR_FAILED", // 1
			"CIM_ERR_ACCESS_DENIED", // 2
			"CIM_ERR_INVALID_NAMESPACE", // 3
			"CIM_ERR_INVALID_PARAMETER", // 4
			"CIM_ERR_INVALID_CLASS", // 5
			"CIM_ERR_NOT_FOUND", // 6
			"CIM_ERR_NOT_SUPPORTED", // 7
			"CIM_ERR_CLASS_HAS_CHILDREN", // 8
			"CIM_ERR_CLASS_HAS_INSTANCES", // 9
			"CIM_ERR_INVALID_SUPERCLASS", // 10
			"CIM_ERR_ALREADY_EXISTS", // 11
			"CIM_ERR_NO_SUCH_PROPERTY", // 12
			"", // 13 - No Error Mapped
			"CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED", // 14
			"CIM_ERR_INVALID_QUERY", // 15
			"CIM_ERR_METHOD_NOT_AVAILABLE", // 16
			"CIM_ERR_METHOD_NOT_FOUND", // 17
			"", // 18 - No Error Mapped
			"CIM_ERR_INVALID_RESPONSE_DESTINATION", // 19
			"CIM_ERR_NAMESPACE_NOT_EMPTY", // 20
			"CIM_ERR_INVALID_ENUMERATION_CONTEXT", // 21
			"CIM_ERR_INVALID_OPERATION_TIMEOUT", // 22
			"CIM_ERR_PULL_HAS_BEEN_ABANDONED", // 23
			"CIM_ERR_PULL_CANNOT_BE_ABANDONED", // 24
			"CIM_ERR_FILTERED_ENUMERATION_NOT_SUPPORTED", // 25
			"CIM_ERR_CONTINUATION_ON_ERROR_NOT_SUPPORTED", // 26
			"CIM_ERR_SERVER_LIMITS_EXCEEDED", // 27
			"CIM_ERR_SERVER_IS_SHUTTING_DOWN", // 28
	};

	/**
	 * Builds a CIM_Error instance. Null arguments leave the corresponding
	 * property null.
	 * 
	 * @param errorType
	 *            Must not be greater than 10, otherwise an
	 *            IllegalArgumentException is thrown.
	 * @param otherErrorType
	 * @param owningEntity
	 * @param messageId
	 * @param message
	 * @param messageArguments
	 * @param perceivedSeverity
	 * @param probableCause
	 * @param probableCauseDescription
	 * @param recommendedActions
	 * @param errorSource
	 * @param errorSourceFormat
	 * @param otherErrorSourceFormat
	 * @param cimStatusCode
	 *            Must be an int from 1 to 28 with no validation. Passing in
	 *            anything else will result in bad behavior.
	 * @return the CIM_Error instance
	 */
	public static CIMInstance getCIM_ErrorInstance(int errorType,
			String otherErrorType, String owningEntity, String messageId,
			String message, String[] messageArguments,
			int perceivedSeverity, int probableCause, String probableCauseDescription,
			String[] recommendedActions, String errorSource,
			int errorSourceFormat, String otherErrorSourceFormat,
			int cimStatusCode) {
	
		// Only the upper bound is checked, so 10 passes and 11 throws. Zero and negative values
		// pass on to the UnsignedInteger16 conversion below.
		if (errorType > 10) {
			throw new IllegalArgumentException(CCN_ERROR + "." + CPN_ERRORTYPE
					+ " can not be greater than 10");
		}
		
		// ErrorType, ProbableCause, PerceivedSeverity and ErrorSourceFormat arrive as int and are
		// each wrapped in UnsignedInteger16 to match their UINT16_T type.
		CIMProperty errorTypeCP = new CIMProperty(CPN_ERRORTYPE,
				CIMDataType.UINT16_T, new UnsignedInteger16(errorType), false);
		CIMProperty otherErrorTypeCP = new CIMProperty(CPN_OTHERERRORTYPE,
				CIMDataType.STRING_T, otherErrorType, false);
		CIMProperty owningEntityCP = new CIMProperty(CPN_OWNINGENTITY,
				CIMDataType.STRING_T, owningEntity, false);
		CIMProperty messageIdCP = new CIMProperty(CPN_MESSAGEID,
				CIMDataType.STRING_T, messageId, false);
		CIMProperty messageCP = new CIMProperty(CPN_MESSAGE,
				CIMDataType.STRING_T, message, false);
		CIMProperty messageArgumentsCP = new CIMProperty(CPN_MESSAGEARGUMENTS,
				CIMDataType.STRING_ARRAY_T, messageArguments, false);
		// Built before PerceivedSeverity but placed after it in the property array, so the
		// construction order here does not fix the property order.
		CIMProperty probableCauseCP = new CIMProperty(CPN_PROBABLECAUSE,
				CIMDataType.UINT16_T, new UnsignedInteger16(probableCause), false);
		CIMProperty perceivedSeverityCP = new CIMProperty(CPN_PERCEIVEDSEVERITY,
				CIMDataType.UINT16_T, new UnsignedInteger16(perceivedSeverity), false);
		CIMProperty probableCauseDescriptionCP = new CIMProperty(
				CPN_PROBABLECAUSEDESCRIPTION, CIMDataType.STRING_T,
				probableCauseDescription, false);
		CIMProperty recommendedActionsCP = new CIMProperty(
				CPN_RECOMMENDEDACTIONS, CIMDataType.STRING_ARRAY_T,
				recommendedActions, false);
		CIMProperty errorSourceCP = new CIMProperty(
				CPN_ERRORSOURCE, CIMDataType.STRING_T,
				errorSource, false);
		CIMProperty errorSourceFormatCP = new CIMProperty(CPN_ERRORSOURCEFORMAT,
				CIMDataType.UINT16_T, new UnsignedInteger16(errorSourceFormat),
				false);
		CIMProperty otherErrorSourceFormatCP = new CIMProperty(
				CPN_OTHERERRORSOURCEFORMAT, CIMDataType.STRING_T,
				otherErrorSourceFormat, false);
		// The status code is the only UINT32_T property, so it is wrapped in UnsignedInteger32
		// rather than UnsignedInteger16.
		CIMProperty cimStatusCodeCP = new CIMProperty(CPN_CIMSTATUSCODE,
				CIMDataType.UINT32_T, new UnsignedInteger32(cimStatusCode),
				false);
		// The table starts at code 1, so the index is the code minus one. For example, code 6
		// reads index 5, "CIM_ERR_NOT_FOUND". A code of 0 or above 28 falls outside the 28-entry
		// array and throws ArrayIndexOutOfBoundsException, so no instance is returned.
		CIMProperty cimStatusCodeDescriptionCP = new CIMProperty(
				CPN_CIMSTATUSCODEDESCRIPTION, CIMDataType.STRING_T,
				mErrorStrings[cimStatusCode - 1], false);

		// Holds fifteen properties, one for each CPN_ constant.
		CIMProperty[] cimErrorProperties = { errorTypeCP, otherErrorTypeCP,
				owningEntityCP, messageIdCP, messageCP, messageArgumentsCP,
				perceivedSeverityCP, probableCauseCP, probableCauseDescriptionCP,
				recommendedActionsCP, errorSourceCP, errorSourceFormatCP,
				otherErrorSourceFormatCP, cimStatusCodeCP,
				cimStatusCodeDescriptionCP };

		// The object path carries only the class name, with no namespace, host or keys.
		return new CIMInstance(new CIMObjectPath(CCN_ERROR), cimErrorProperties);
	}
}
