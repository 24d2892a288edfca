/*
 * Tests CloseableAddableIterator as a queue between a producer that adds items and calls done and
 * a consumer that reads them, including how a set exception, close and the queue limit change what
 * the consumer sees.
 */
package com.ws.wbem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.cim.CIMInstance;
import javax.wbem.WBEMException;

import org.junit.Test;

public class CloseableAddableIteratorTest {

	/**
	 * With a producer still running, hasNext has to wait for a new item or for done, or this would
	 * return a short list; the first test relies on that.
	 */
	private static List<Integer> drain(CloseableAddableIterator<Integer> it) {
		List<Integer> items = new ArrayList<Integer>();
		while (it.hasNext()) {
			items.add(it.next());
		}
		return items;
	}

	@Test
	public void consumerReadsWhatProducerAddsUntilDone() throws Exception {
		final CloseableAddableIterator<Integer> it = new CloseableAddableIterator<Integer>();
		new Thread(() -> {
			for (int i = 1; i <= 5; i++) {
				it.add(i);
			}
			it.done();
		}).start();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), drain(it));
	}

	@Test
	public void queuedItemsComeBeforeTheExceptionAndLaterAddsAreDropped() {
		CloseableAddableIterator<Integer> it = new CloseableAddableIterator<Integer>();
		it.add(1);
		it.add(2);
		WBEMException failure = new WBEMException(WBEMException.CIM_ERR_FAILED, "broken");
		it.setException(failure);
		// Added after setException, so it is dropped, while the two items queued before it are
		// still read first.
		it.add(3);
		assertEquals(Integer.valueOf(1), it.next());
		assertEquals(Integer.valueOf(2), it.next());
		try {
			// The exception surfaces from hasNext, wrapped in a RuntimeException whose cause is
			// the exact WBEMException that was set.
			it.hasNext();
			fail("the set exception must be thrown once the queue is drained");
		} catch (RuntimeException e) {
			assertSame(failure, e.getCause());
		}
	}

	@Test
	public void closeDiscardsQueuedItems() {
		CloseableAddableIterator<Integer> it = new CloseableAddableIterator<Integer>();
		it.add(1);
		it.close();
		assertTrue(it.isClosed());
		assertFalse(it.hasNext());
	}

	@Test
	public void secondExceptionMergesCIMErrorsAndKeepsFirstIdAndMessage() {
		CIMInstance e1 = CIM_Error.getCIM_ErrorInstance(1, null, null, null, "one", null, 0, 0, null, null,
				null, 0, null, 1);
		CIMInstance e2 = CIM_Error.getCIM_ErrorInstance(1, null, null, null, "two", null, 0, 0, null, null,
				null, 0, null, 1);
		CloseableAddableIterator<Integer> it = new CloseableAddableIterator<Integer>();
		it.setException(new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "first", new CIMInstance[] { e1, e2 }));
		// The merged exception keeps the id and message of the first and appends the second's CIM
		// errors after the first's, giving e1, e2, e2.
		it.setException(new WBEMException(WBEMException.CIM_ERR_FAILED, "second", new CIMInstance[] { e2 }));
		WBEMException merged = it.getWBEMException();
		assertEquals(WBEMException.CIM_ERR_NOT_FOUND, merged.getID());
		assertEquals("first", merged.getMessage());
		assertEquals(Arrays.asList(e1, e2, e2), Arrays.asList(merged.getCIMErrors()));

		it = new CloseableAddableIterator<Integer>();
		// When neither exception carries CIM errors, the merged one has null errors rather than an
		// empty array.
		it.setException(new WBEMException(WBEMException.CIM_ERR_FAILED));
		it.setException(new WBEMException(WBEMException.CIM_ERR_FAILED));
		assertNull(it.getWBEMException().getCIMErrors());
	}

	@Test
	public void twoArgumentConstructorLimitsQueuedObjects() throws Exception {
		// With a limit of 100 the producer's 101st add must block until the consumer takes items;
		// the half-second sleep gives it time to reach that point.
		final CloseableAddableIterator<Integer> it = new CloseableAddableIterator<Integer>(0.2D, 100);
		Thread producer = new Thread(() -> {
			for (int i = 0; i < 101; i++) {
				it.add(i);
			}
			it.done();
		});
		producer.start();
		Thread.sleep(500L);
		assertTrue("the 101st add must wait for the consumer", producer.isAlive());
		assertEquals(101, drain(it).size());
		producer.join(5000L);
		assertFalse(producer.isAlive());
	}
}
