/*
 * Replacement for a WQL query parser and evaluator library, written for this project because no
 * registry serves it. Only the members the project calls are here.
 */
package org.wbemservices.wbem.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * A tokenizer and recursive-descent parser of queries. A condition is OR of AND of NOT, a
 * parenthesized condition or a comparison: prop op constant, prop ISA Class or prop IS [NOT] NULL.
 */
final class QueryParser {

	private static final int END = 0, NAME = 1, NUMBER = 2, STRING = 3, SYMBOL = 4;
	// in the order of the operator codes of BinaryRelQueryExp
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "<", ">", "<=", ">=");

	private final String mText;
	private int mPos;
	// the current token: its kind, text (a string without quotes) and start
	private int mKind;
	private String mToken;
	private int mStart;

	QueryParser(String text) {
		mText = text;
		next();
	}

	private char at(int i) {
		return i < mText.length() ? mText.charAt(i) : 0;
	}

	private void next() {
		while (Character.isWhitespace(at(mPos))) {
			mPos++;
		}
		mStart = mPos;
		char c = at(mPos);
		if (mPos >= mText.length()) {
			mKind = END;
		} else if (Character.isLetter(c) || c == '_') {
			while (Character.isLetterOrDigit(at(mPos)) || at(mPos) == '_' || at(mPos) == '.') {
				mPos++;
			}
			mKind = NAME;
		} else if (Character.isDigit(c) || (c == '-' || c == '+' || c == '.') && Character.isDigit(at(mPos + 1))) {
			mPos++;
			while (Character.isDigit(at(mPos)) || at(mPos) == '.' || at(mPos) == 'e' || at(mPos) == 'E'
					|| (at(mPos) == '-' || at(mPos) == '+') && (at(mPos - 1) == 'e' || at(mPos - 1) == 'E')) {
				mPos++;
			}
			mKind = NUMBER;
		} else if (c == '\'' || c == '"') {
			int close = mText.indexOf(c, mPos + 1);
			if (close < 0) {
				throw error("a closing quote");
			}
			mToken = mText.substring(mPos + 1, close);
			mPos = close + 1;
			mKind = STRING;
			return;
		} else if (mText.startsWith("<=", mPos) || mText.startsWith(">=", mPos) || mText.startsWith("<>", mPos)) {
			mPos += 2;
			mKind = SYMBOL;
		} else if ("=<>(),*".indexOf(c) >= 0) {
			mPos++;
			mKind = SYMBOL;
		} else {
			throw error("a name, constant or operator");
		}
		mToken = mText.substring(mStart, mPos);
	}

	IllegalArgumentException error(String expected) {
		return new IllegalArgumentException("Expected " + expected + " at position " + mStart + " of query: " + mText);
	}

	/**
	 * Moves past the current token where it is the given keyword or symbol.
	 */
	boolean accept(String word) {
		if ((mKind == NAME || mKind == SYMBOL) && mToken.equalsIgnoreCase(word)) {
			next();
			return true;
		}
		return false;
	}

	void expect(String word) {
		if (!accept(word)) {
			throw error(word);
		}
	}

	String name(String what) {
		if (mKind != NAME) {
			throw error(what);
		}
		String name = mToken;
		next();
		return name;
	}

	void end() {
		if (mKind != END) {
			throw error("the end");
		}
	}

	QueryExp condition() {
		QueryExp exp = conjunction();
		while (accept("OR")) {
			exp = new OrQueryExp(exp, conjunction());
		}
		return exp;
	}

	private QueryExp conjunction() {
		QueryExp exp = factor();
		while (accept("AND")) {
			exp = new AndQueryExp(exp, factor());
		}
		return exp;
	}

	private QueryExp factor() {
		if (accept("NOT")) {
			return factor().negate();
		}
		if (accept("(")) {
			QueryExp exp = condition();
			expect(")");
			return exp;
		}
		String property = name("a property name or (");
		if (accept("ISA")) {
			return new BinaryRelQueryExp(property, BinaryRelQueryExp.ISA, name("a class name"));
		}
		if (accept("IS")) {
			boolean not = accept("NOT");
			expect("NULL");
			return new BinaryRelQueryExp(property, not ? BinaryRelQueryExp.IS_NOT_NULL : BinaryRelQueryExp.IS_NULL, null);
		}
		int operator = mKind == SYMBOL ? OPERATORS.indexOf(mToken) : -1;
		if (operator < 0) {
			throw error("an operator");
		}
		next();
		Object constant = constant();
		// = NULL and <> NULL are IS NULL and IS NOT NULL
		if (constant == null && operator <= BinaryRelQueryExp.NE) {
			operator += BinaryRelQueryExp.IS_NULL;
		}
		return new BinaryRelQueryExp(property, operator, constant);
	}

	private Object constant() {
		Object constant = mToken;
		if (mKind == NUMBER) {
			try {
				constant = new BigDecimal(mToken);
			} catch (NumberFormatException e) {
				throw error("a number");
			}
		} else if (mKind == NAME && (mToken.equalsIgnoreCase("TRUE") || mToken.equalsIgnoreCase("FALSE"))) {
			constant = Boolean.valueOf(mToken);
		} else if (mKind == NAME && mToken.equalsIgnoreCase("NULL")) {
			constant = null;
		} else if (mKind != STRING) {
			throw error("a constant");
		}
		next();
		return constant;
	}
}
