/*
 * Replacement for a WQL query parser and evaluator library, written for this project because no
 * registry serves it. Only the members the project calls are here.
 */
package org.wbemservices.wbem.query;

import java.util.List;

import javax.cim.CIMInstance;
import javax.wbem.WBEMException;

/**
 * A condition of a WHERE clause.
 */
public abstract class QueryExp {

	/**
	 * @return whether the instance meets the condition
	 */
	public abstract boolean apply(CIMInstance instance) throws WBEMException;

	/**
	 * @return the condition as a disjunction of conjunctions of comparisons
	 */
	public abstract List<List<BinaryRelQueryExp>> canonizeDOC();

	/**
	 * @return the negated condition, with the negation pushed down into the comparisons
	 */
	abstract QueryExp negate();
}
