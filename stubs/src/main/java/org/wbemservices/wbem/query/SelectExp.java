/*
 * Replacement for a WQL query parser and evaluator library, written for this project because no
 * registry serves it. Only the members the project calls are here.
 */
package org.wbemservices.wbem.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed query: SELECT * | prop, ... FROM Class [WHERE condition]. Keywords and names ignore
 * case.
 */
public class SelectExp {

	private final SelectList mSelectList;
	private final NonJoinExp mFromClause;
	private final QueryExp mWhereClause;

	/**
	 * @throws IllegalArgumentException
	 *             where the query does not parse, saying where
	 */
	public SelectExp(String query) {
		QueryParser parser = new QueryParser(query);
		parser.expect("SELECT");
		List<String> names = null;
		if (!parser.accept("*")) {
			names = new ArrayList<String>();
			do {
				names.add(parser.name("a property name"));
			} while (parser.accept(","));
		}
		mSelectList = new SelectList(names);
		parser.expect("FROM");
		mFromClause = new NonJoinExp(new AttributeExp(parser.name("a class name")));
		mWhereClause = parser.accept("WHERE") ? parser.condition() : null;
		parser.end();
	}

	public SelectList getSelectList() {
		return mSelectList;
	}

	public NonJoinExp getFromClause() {
		return mFromClause;
	}

	/**
	 * @return the condition, or null where there is no WHERE clause
	 */
	public QueryExp getWhereClause() {
		return mWhereClause;
	}
}
