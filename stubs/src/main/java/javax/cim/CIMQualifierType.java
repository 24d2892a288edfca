/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * Placeholder until the MOF compiler gives it members.
 */
public class CIMQualifierType<E> {
}
