package com.ws.wbem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.cim.CIMInstance;
import javax.wbem.WBEMException;

/**
 * Implements a closable queue.
 * 
 * @param <E>
 *            The type of Object to Queue
 */
class CloseableLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {

	/**
	 * for Serializable
	 */
	private static final long serialVersionUID = -2192733405560638583L;

	private volatile boolean mClose;

	private volatile boolean mDone;

	protected volatile WBEMException mException = null;

	public CloseableLinkedBlockingQueue() {
		mDone = false;
		mClose = false;

	}

	/**
	 * A method to set the close status to closed and also set DONE
	 */
	public void close() {
		// Closing also sets done, so isDone is true whenever isClosed is true.
		mClose = true;
		mDone = true;
	}

	/**
	 * A method to mark this queue as done.
	 */
	public void done() {
		mDone = true;
	}

	/**
	 * Gets an exception that has occurred while iterating over the queue
	 * 
	 * @return the exception, or null if none has been set
	 */
	public WBEMException getException() {
		return mException;
	}

	/**
	 * A method to get the current close status.
	 */
	public boolean isClosed() {
		return mClose;
	}

	/**
	 * A method to return the current status of the Done field
	 */
	public boolean isDone() {
		return mDone;
	}

	/*
	 * Closes the queue and records the exception. If an exception is already
	 * set, keeps its ID and message and aggregates the CIM errors of both.
	 * A null argument is ignored.
	 */
	public void setException(final WBEMException wbemEx) {
		if (wbemEx != null) {
			close();
			if (mException == null)
				mException = wbemEx;
			else {
				// CIM errors of the first exception come first, followed by those of the new one.
				// For example, two plus one gives three.
				List<CIMInstance> mergedErrors = new ArrayList<CIMInstance>();
				CIMInstance[] oldErrors = mException.getCIMErrors();
				if (oldErrors != null) {
					for (CIMInstance err : oldErrors)
						mergedErrors.add(err);
				}

				CIMInstance[] newErrors = wbemEx.getCIMErrors();
				if (newErrors != null) {
					for (CIMInstance err : newErrors)
						mergedErrors.add(err);
				}
				int errorCount = mergedErrors.size();
				// When neither exception carries CIM errors, the merged exception holds null
				// rather than an empty array.
				mException = new WBEMException(mException.getID(),
						mException.getMessage(), 0 == errorCount ? null
								: mergedErrors.toArray(new CIMInstance[errorCount]));
			}
		}
	}

}
