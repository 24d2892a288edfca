package com.ws.wbem.query.fql;

/**
 * ArrayOperator
 * 
 * Operators that apply a compare to the elements of an array property
 */
public enum ArrayOperator {

   /**
    * At least one element must match
    */
   ANY,
   /**
    * Every element must match
    */
   EVERY
}
