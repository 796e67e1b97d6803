/*
 * Checks JMMArray's sorts, ordered insert, range test, fills, sums and integer sequences on small
 * arrays.
 */
package com.example.android.apis;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** JMMArray. */
public class JMMArrayTest {
	private static final JMMArray.IS BIGGER = new JMMArray.IS() {
		public boolean Is(Object a, Object b) { return (Integer)a > (Integer)b; }
	};
	private static final JMMArray.IS SMALLER = new JMMArray.IS() {
		public boolean Is(Object a, Object b) { return (Integer)a < (Integer)b; }
	};

	@Test public void sortsAndOrderedInsert() {
		Integer[] a = {5, 1, 4, 1, 3};
		// Is(a,b) being true moves a after b, so BIGGER sorts ascending.
		JMMArray.Sort(a, BIGGER);
		assertArrayEquals(new Integer[]{1, 1, 3, 4, 5}, a);
		JMMArray.Sort(new Integer[0], BIGGER);
		List<Integer> l = new ArrayList<Integer>();
		// The ordered insert keeps the list ascending and keeps both 3s.
		for (int v : new int[]{3, 7, 5, 3, 9, 1}) JMMArray.Add(l, v, SMALLER);
		assertEquals(Arrays.asList(1, 3, 3, 5, 7, 9), l);
		int[] b = {3, -2, 8, 3, 0};
		JMMArray.SortToMax(b);
		assertArrayEquals(new int[]{-2, 0, 3, 3, 8}, b);
		JMMArray.SortToMin(b);
		assertArrayEquals(new int[]{8, 3, 3, 0, -2}, b);
		JMMArray.SortToMax(new int[0]);
		// IN tests the index range of a, which has length 5: 4 is in, while 5 and -1 are out, even
		// though 5 is also an element.
		assertTrue(JMMArray.IN(a, 4));
		assertFalse(JMMArray.IN(a, 5));
		assertFalse(JMMArray.IN(a, -1));
	}

	@Test public void sumsFillsAndRanges() {
		int[] a = new int[3];
		JMMArray.Copy(a, 4);
		JMMArray.Add(a, 1);
		assertArrayEquals(new int[]{5, 5, 5}, a);
		JMMArray.Copy(a, new int[]{7, 8});
		assertArrayEquals(new int[]{7, 8, 5}, a);
		// Copy and Add stop at the shorter array: the fourth 1 is ignored, and the earlier Copy
		// left the third value at 5.
		JMMArray.Add(a, new int[]{1, 1, 1, 1});
		assertArrayEquals(new int[]{8, 9, 6}, a);
		assertEquals(23, JMMArray.All(a));
		assertEquals(0, JMMArray.All(null));
		JMMArray.Init(a);
		assertArrayEquals(new int[3], a);
		// InitIntArray(5,3) counts up from 5 for 3 values.
		assertArrayEquals(new int[]{5, 6, 7}, JMMArray.InitIntArray(5, 3));
		int[] want = JMMArray.InitIntArray(10, 20);
		boolean moved = false;
		// RandIntArray gives a shuffle of 10..29; up to five tries must show an order different
		// from the counted one.
		for (int i = 0; i < 5 && !moved; i++) {
			int[] r = JMMArray.RandIntArray(10, 20);
			moved = !Arrays.equals(want, r);
			Arrays.sort(r);
			assertArrayEquals(want, r);
		}
		assertTrue(moved);
	}
}
