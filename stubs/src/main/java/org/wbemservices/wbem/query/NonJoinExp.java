/*
 * Replacement for a WQL query parser and evaluator library, written for this project because no
 * registry serves it. Only the members the project calls are here.
 */
package org.wbemservices.wbem.query;

/**
 * A FROM clause naming a single class.
 */
public class NonJoinExp {

	private final AttributeExp mAttribute;

	NonJoinExp(AttributeExp attribute) {
		mAttribute = attribute;
	}

	public AttributeExp getAttribute() {
		return mAttribute;
	}
}
