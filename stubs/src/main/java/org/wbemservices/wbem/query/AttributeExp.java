/*
 * Replacement for a WQL query parser and evaluator library, written for this project because no
 * registry serves it. Only the members the project calls are here.
 */
package org.wbemservices.wbem.query;

/**
 * The class named in a FROM clause.
 */
public class AttributeExp {

	private final String mClassName;

	AttributeExp(String className) {
		mClassName = className;
	}

	public String getAttrClassName() {
		return mClassName;
	}
}
