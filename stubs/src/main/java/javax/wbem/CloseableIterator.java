/*
 * Replacement for the JSR 48 WBEM API (javax.wbem), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.wbem;

import java.util.Iterator;

/**
 * An iterator over the results of a WBEM operation, which the caller closes when done.
 */
public interface CloseableIterator<E> extends Iterator<E> {

	/**
	 * Releases what the iterator holds.
	 */
	void close();

	/**
	 * @return the error that ended the iteration, or null
	 */
	WBEMException getWBEMException();
}
