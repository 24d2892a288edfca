/*
 * Replacement for the JSR 48 WBEM API (javax.wbem.client), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.wbem.client;

/**
 * One part of a pulled enumeration. The project names the type but calls none of its members.
 */
public class EnumerateResponse<E> {
}
