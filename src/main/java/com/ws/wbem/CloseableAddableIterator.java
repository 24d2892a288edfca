package com.ws.wbem;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * <p>
 * This implementation of {@link javax.wbem.CloseableIterator} provides a
 * simple, producer-consumer iterator.
 * 
 * @param <E>
 *            The kind of object in this iterator.
 * 
 */
public class CloseableAddableIterator<E> implements CloseableIterator<E> {
	/**
	 * Thresholds are fractions of the maximum heap, so 0.20 means 20 percent of it must be free.
	 */
	private static final double MEMORY_THRESHOLD_MIN = 0.20D;
	private static final double MEMORY_THRESHOLD_DEFAULT = MEMORY_THRESHOLD_MIN;
	private static final double MEMORY_THRESHOLD_MAX = 0.50D;
	private static final int MAX_OBJECTS_MIN = 100;
	private static final int MAX_OBJECTS_DEFAULT = 65536;
	private static final int MAX_OBJECTS_MAX = Integer.MAX_VALUE;
	private static final int MAX_SECONDS_TO_WAIT_MIN = 3;
	private static final int MAX_SECONDS_TO_WAIT_DEFAULT = 30;

	private static final Logger mLogger = Logger
			.getLogger("com.ws.wbem.jserver");

	private final int mMaxObjects;
	private final double mMemoryThreshold;
	private final int mMaxSecondsToWait;

	private final CloseableLinkedBlockingQueue<E> mQueue;

	/**
	 * Creates a new instance. Uses the default memory threshold, max objects
	 * and seconds to wait
	 */
	public CloseableAddableIterator() {
		this(MEMORY_THRESHOLD_DEFAULT, MAX_OBJECTS_DEFAULT,
				MAX_SECONDS_TO_WAIT_DEFAULT);

	}

	/**
	 * <p>
	 * Creates a new instance with the default seconds to wait.
	 * 
	 * @param memoryThreshold
	 *            fraction of the maximum heap that must be free
	 * @param maxObjects
	 *            the most objects the queue holds
	 * 
	 */
	public CloseableAddableIterator(double memoryThreshold, int maxObjects) {
		this(memoryThreshold, maxObjects,
				MAX_SECONDS_TO_WAIT_DEFAULT);
	}

	public CloseableAddableIterator(double memoryThreshold, int maxObjects,
			int maxSecondsToWait) {
		mQueue = new CloseableLinkedBlockingQueue<E>();

		// An out-of-range value is replaced with the default, not clamped. For example, 0.9
		// becomes 0.20, and 50 objects becomes 65536.
		if (memoryThreshold < MEMORY_THRESHOLD_MIN
				|| memoryThreshold > MEMORY_THRESHOLD_MAX)
			memoryThreshold = MEMORY_THRESHOLD_DEFAULT;
		mMemoryThreshold = memoryThreshold;

		if (maxObjects < MAX_OBJECTS_MIN || maxObjects > MAX_OBJECTS_MAX)
			maxObjects = MAX_OBJECTS_DEFAULT;
		mMaxObjects = maxObjects;

		// Anything below 3 seconds becomes 30. There is no upper limit.
		if (maxSecondsToWait < MAX_SECONDS_TO_WAIT_MIN)
			mMaxSecondsToWait = MAX_SECONDS_TO_WAIT_DEFAULT;
		else
			mMaxSecondsToWait = maxSecondsToWait;
	}

	/**
	 * <p>
	 * Add a single object of type <code>E</code> to the iterator.
	 * </p>
	 * <p>
	 * If the iterator is full or free memory is low, this method will wait,
	 * thus blocking the producing thread. The object is dropped if an
	 * exception has been set on the iterator.
	 * </p>
	 * 
	 * @param object
	 *            the object to be added to the iterator.
	 */
	public void add(E object) {
		// wait until memory and queue size allow another object
		doThrottle();
		// Once an exception has been set, the queue is done, so throttling returns at once and the
		// object is dropped.
		if (null == mQueue.getException()) {
			mQueue.add(object);
		}
	}

	/**
	 * Closes the iterator, discarding any queued objects.
	 */
	public void close() {
		// Queued objects are discarded before the close, so a consumer cannot drain them
		// afterwards.
		mQueue.clear();
		mQueue.close();
		// stop producers waiting in add
		mQueue.done();
	}

	/**
	 * <p>
	 * Sets the "done" flag to true.
	 * </p>
	 * <p>
	 * The "done" flag should be set to "true" after the last object has been
	 * submitted with the <code>add</code> method.
	 * </p>
	 */
	public void done() {
		mQueue.done();
	}

	/**
	 * Each pass sleeps for one second, so waits roughly counts seconds. With the default of 30,
	 * the 31st pass sets the exception, which marks the queue done and ends the loop.
	 */
	private void doThrottle() {
		double availMem = getAvailMem();
		int waits = 0;
		while (!isDone()
				&& (availMem < mMemoryThreshold || mQueue.size() >= mMaxObjects)) {
			waits++;
			if (waits > mMaxSecondsToWait) {
				// give up: record a timeout failure, which closes the queue
				String msg = String
						.format(
								"Timeout while waiting to add to Queue! MaxObjects=%d, MemoryThreshold= %.2f, MaxWait= %d, Size of Queue= %d, Available memory= %.2f",
								mMaxObjects, mMemoryThreshold,
								mMaxSecondsToWait, mQueue.size(), availMem);
				this
						.setException(new WBEMException(
								WBEMException.CIM_ERR_FAILED, msg));
			} else {
				// Requests a collection so that the next memory reading reflects reclaimable
				// garbage.
				System.gc();
				try {
					mLogger
							.log(
									Level.FINE,
									"CAI Queue size ({0}) or free memory ({1}%) are insufficent to insert into iterator, will try again in a moment",
									new Object[] { Integer.valueOf(mQueue.size()),
											Double.valueOf(availMem) });

					Thread.sleep(1000L);

					availMem = getAvailMem();
				} catch (InterruptedException e) {
					// An interrupt ends the wait; the interrupt status is kept for the producer.
					Thread.currentThread().interrupt();
					return;
				} catch (Throwable t) {
					// Any other failure during the wait is only logged. The loop continues without
					// refreshing availMem.
					mLogger
							.log(
									Level.WARNING,
									"Caught exception waiting on queue add - this is informational only",
									t);
				}
			}
		}
	}

	private double getAvailMem() {
		Runtime runtime = Runtime.getRuntime();

		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		long maxMemory = runtime.maxMemory();

		// Heap not yet claimed from the system counts as free. For example, with max 1000, total
		// 600 and free 100, the result is (100 + 400) / 1000 = 0.5.
		return ((double) (freeMemory + (maxMemory - totalMemory)) / (double) maxMemory);
	}

	public WBEMException getWBEMException() {
		return mQueue.getException();
	}

	/**
	 * Returns <tt>true</tt> if this set contains more elements. Waits while
	 * the queue is empty and neither done nor failed; throws a
	 * RuntimeException wrapping the set exception once the queue is drained.
	 * 
	 * @see java.util.concurrent.LinkedBlockingQueue#take()
	 */
	public boolean hasNext() {
		// Polls every 100 ms instead of blocking. An interrupt ends the wait only if the iterator
		// is closed.
		while (null == mQueue.getException() && mQueue.isEmpty()
				&& !mQueue.isDone()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				if (isClosed())
					return false;
			}
		}

		// Objects already queued are still returned before a set exception is thrown.
		if (mQueue != null && !mQueue.isEmpty())
			return true;
		else if (null != mQueue.getException()) {
			// If there is an exception in the queue, we no longer be
			// programmatically checking it, we will throw it....
			WBEMException ex = mQueue.getException();
			throw new RuntimeException(ex.getMessage(), ex);
		}

		return false;
	}

	/**
	 * Returns <tt>true</tt> if the iterator is closed.
	 * 
	 * @return <tt>true</tt> if the iterator is closed.
	 */
	public boolean isClosed() {
		return mQueue.isClosed();
	}

	/**
	 * Returns <tt>true</tt> if <code>done</code> has been called.
	 * 
	 * @return <tt>true</tt> if <code>done</code> has been called.
	 */
	public boolean isDone() {
		return mQueue.isDone();
	}

	/**
	 * Returns the next element in the iterator.
	 * 
	 */
	public E next() {
		try {
			// Blocks while the queue is empty, so hasNext should be called first. An interrupt
			// closes the queue, which also marks it done.
			return mQueue.take();
		} catch (InterruptedException e) {
			// The queue was interrupted
			mQueue.close();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public void remove() {
		// No-op
	}

	/**
	 * Sets an exception on the iterator.
	 * 
	 * @param wbemEx
	 *            The <code>WBEMException</code> to set.
	 */
	public void setException(WBEMException wbemEx) {
		// Closing marks the queue done as well, which stops producers waiting in add.
		mQueue.setException(wbemEx);
		mQueue.close();
	}

}
