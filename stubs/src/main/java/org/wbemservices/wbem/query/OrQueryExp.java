/*
 * Replacement for a WQL query parser and evaluator library, written for this project because no
 * registry serves it. Only the members the project calls are here.
 */
package org.wbemservices.wbem.query;

import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMInstance;
import javax.wbem.WBEMException;

/**
 * Two conditions of which one must hold.
 */
public class OrQueryExp extends QueryExp {

	private final QueryExp mLeft;
	private final QueryExp mRight;

	OrQueryExp(QueryExp left, QueryExp right) {
		mLeft = left;
		mRight = right;
	}

	@Override
	public boolean apply(CIMInstance instance) throws WBEMException {
		return mLeft.apply(instance) || mRight.apply(instance);
	}

	@Override
	public List<List<BinaryRelQueryExp>> canonizeDOC() {
		List<List<BinaryRelQueryExp>> result = new ArrayList<List<BinaryRelQueryExp>>(mLeft.canonizeDOC());
		result.addAll(mRight.canonizeDOC());
		return result;
	}

	@Override
	QueryExp negate() {
		return new AndQueryExp(mLeft.negate(), mRight.negate());
	}
}
