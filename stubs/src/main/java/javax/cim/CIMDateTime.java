/*
 * Replacement for the JSR 48 WBEM API (javax.cim), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.cim;

/**
 * A CIM datetime value; ordered by the moment it stands for.
 */
public abstract class CIMDateTime implements Comparable<CIMDateTime> {
}
