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
 * Two conditions that must both hold.
 */
public class AndQueryExp extends QueryExp {

	private final QueryExp mLeft;
	private final QueryExp mRight;

	public AndQueryExp(QueryExp left, QueryExp right) {
		mLeft = left;
		mRight = right;
	}

	@Override
	public boolean apply(CIMInstance instance) throws WBEMException {
		return mLeft.apply(instance) && mRight.apply(instance);
	}

	@Override
	public List<List<BinaryRelQueryExp>> canonizeDOC() {
		List<List<BinaryRelQueryExp>> result = new ArrayList<List<BinaryRelQueryExp>>();
		for (List<BinaryRelQueryExp> left : mLeft.canonizeDOC()) {
			for (List<BinaryRelQueryExp> right : mRight.canonizeDOC()) {
				List<BinaryRelQueryExp> both = new ArrayList<BinaryRelQueryExp>(left);
				both.addAll(right);
				result.add(both);
			}
		}
		return result;
	}

	@Override
	QueryExp negate() {
		return new OrQueryExp(mLeft.negate(), mRight.negate());
	}
}
