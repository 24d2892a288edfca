/*
 * Replacement for a WQL query parser and evaluator library, written for this project because no
 * registry serves it. Only the members the project calls are here.
 */
package org.wbemservices.wbem.query;

import java.math.BigDecimal;
import java.util.List;

import javax.cim.CIMInstance;

/**
 * A comparison of a property with a constant. The property may be a dotted path into embedded
 * instances; a missing property meets only IS NULL.
 */
public class BinaryRelQueryExp extends QueryExp {

	public static final int EQ = 0, NE = 1, LT = 2, GT = 3, LE = 4, GE = 5, IS_NULL = 6, IS_NOT_NULL = 7,
			ISA = 8, NOT_ISA = 9;

	// the operator each operator turns into under NOT
	private static final int[] NEGATED = { NE, EQ, GE, LE, GT, LT, IS_NOT_NULL, IS_NULL, NOT_ISA, ISA };

	private final String mProperty;
	private final int mOperator;
	// a String, Boolean or BigDecimal, null for NULL; the class name for ISA
	private final Object mConstant;

	BinaryRelQueryExp(String property, int operator, Object constant) {
		mProperty = property;
		mOperator = operator;
		mConstant = constant;
	}

	/**
	 * @return one of EQ to NOT_ISA
	 */
	public int getOperator() {
		return mOperator;
	}

	@Override
	public boolean apply(CIMInstance instance) {
		Object value = instance;
		for (String name : mProperty.split("\\.")) {
			value = value instanceof CIMInstance ? ((CIMInstance) value).getPropertyValue(name) : null;
		}
		if (mOperator == IS_NULL || mOperator == IS_NOT_NULL) {
			return (value == null) == (mOperator == IS_NULL);
		}
		if (mOperator == ISA || mOperator == NOT_ISA) {
			// no class hierarchy here: the class name itself must match
			return value instanceof CIMInstance
					&& ((CIMInstance) value).getClassName().equalsIgnoreCase((String) mConstant) == (mOperator == ISA);
		}
		Integer order = compare(value, mConstant);
		if (order == null) {
			return false;
		}
		switch (mOperator) {
		case EQ:
			return order == 0;
		case NE:
			return order != 0;
		case LT:
			return order < 0;
		case GT:
			return order > 0;
		case LE:
			return order <= 0;
		default:
			return order >= 0;
		}
	}

	/**
	 * Numbers compare by value, booleans with booleans, strings and char16 ignoring case.
	 * 
	 * @return the order of the two values, or null where they do not compare
	 */
	private static Integer compare(Object value, Object constant) {
		if (value instanceof Number && constant instanceof Number) {
			return new BigDecimal(value.toString()).compareTo((BigDecimal) constant);
		}
		if (value instanceof Boolean && constant instanceof Boolean) {
			return ((Boolean) value).compareTo((Boolean) constant);
		}
		if ((value instanceof String || value instanceof Character) && constant instanceof String) {
			return value.toString().compareToIgnoreCase((String) constant);
		}
		return null;
	}

	@Override
	public List<List<BinaryRelQueryExp>> canonizeDOC() {
		return List.of(List.of(this));
	}

	@Override
	QueryExp negate() {
		return new BinaryRelQueryExp(mProperty, NEGATED[mOperator], mConstant);
	}
}
