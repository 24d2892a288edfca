package com.ws.wbem.query.fql;

import javax.cim.CIMInstance;

/**
 * FQLExpression
 * 
 * A filter query expression that an instance either matches or not
 */
public interface FQLExpression {

   /**
    * @param aCIMObject
    * @return true if the instance matches the expression
    */
   boolean evaluate(CIMInstance aCIMObject);
}
