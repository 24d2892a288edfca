/*
 * Checks that CloseableIteratorImpl removes each item from the source list as next returns it, and
 * that a null iterator acts as empty.
 */
package com.ws.wbem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CloseableIteratorImplTest {

	@Test
	public void wrapsIteratorAndDrainsItsSource() {
		List<String> source = new ArrayList<String>(Arrays.asList("a", "b"));
		CloseableIteratorImpl<String> it = new CloseableIteratorImpl<String>(source.iterator());
		assertEquals("a", it.next());
		assertEquals(Arrays.asList("b"), source);
		assertEquals("b", it.next());
		assertFalse(it.hasNext());
		assertTrue(source.isEmpty());
		// A null source counts as empty rather than an error.
		assertFalse(new CloseableIteratorImpl<String>(null).hasNext());
	}
}
