/*
 * Maps the text of a query compare operator to its enum constant, each constant keeping its
 * operator string for lookup.
 */
package com.ws.wbem.query.fql;

/**
 * ScalarOperator
 * 
 * Compare Operators for standard query compares
 */
public enum ScalarOperator {

   Equals("="), NotEquals("<>"), LessThen("<"), GreaterThen(">"), LessThenOrEqual("<="), GreaterThenOrEqual(
            ">=");

   private final String mOpString;

   private ScalarOperator(final String opString) {
      mOpString = opString;
   }

   /**
    * Matching is exact, so "<>" gives NotEquals while "!=", " = " or null give null.
    */
   public static ScalarOperator getScalarOperator(final String opString) {
      ScalarOperator operator = null;

      if (null != opString) {
         for (final ScalarOperator current : ScalarOperator.values()) {
            if (current.getOperatorString().equals(opString)) {
               operator = current;
               break;
            }
         }
      }

      return operator;
   }

   public String getOperatorString() {
      return mOpString;
   }
}
