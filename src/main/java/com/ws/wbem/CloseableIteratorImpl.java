package com.ws.wbem;

import java.util.ArrayList;
import java.util.Iterator;

import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * Fairly simple implementation of {@link javax.wbem.CloseableIterator}.
 * 
 * @param <E>
 * 
 */
public class CloseableIteratorImpl<E> implements CloseableIterator<E> {

	private CloseableIteratorImpl() {

	}

	private Iterator<E> mIterator;

	private WBEMException mException = null;

	/**
	 * Creates a new iterator from an instance of <code>Iterator</code>.
	 * 
	 * @param iterator
	 */
	public CloseableIteratorImpl(Iterator<E> iterator) {
		this();
		// A null iterator becomes an empty one, so hasNext is false straight away.
		if (iterator == null)
			mIterator = new ArrayList<E>().iterator();
		else
			mIterator = iterator;
	}

	public void close() {
		// nothing to do
	}

	/**
	 * next already removes each element, so a further remove is refused.
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	public boolean hasNext() {
		return mIterator.hasNext();
	}

	/**
	 * Returns the next element and removes it from the underlying iterator.
	 */
	public E next() {
		// Each element is removed from the source as it is read. The source iterator must
		// therefore support remove, and its collection drains as it is consumed.
		E retval = mIterator.next();
		mIterator.remove();
		return retval;
	}

	public WBEMException getWBEMException() {
		return mException;
	}
	
}
