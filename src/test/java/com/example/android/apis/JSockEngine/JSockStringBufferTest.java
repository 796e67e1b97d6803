/*
 * JSockStringBuffer is a FIFO of game id and command pairs. It is filled from byte or string
 * input, read until it returns null, and filled by four threads at once.
 */
package com.example.android.apis.JSockEngine;

import static org.junit.Assert.*;

import org.junit.Test;

/** JSockStringBuffer: a FIFO of received commands, filled from several threads. */
public class JSockStringBufferTest {
	@Test public void queuesInOrderAndFromThreads() throws Exception {
		final JSockStringBuffer b = new JSockStringBuffer();
		byte[] big5 = "\u724c\u684c\0junk".getBytes("BIG5");
		// The Big5 bytes are decoded only up to the NUL, so "junk" is dropped.
		b.Add(3, big5);
		b.Add(4, "GE_NE");
		b.Add(5, (String)null);
		b.Add(5, (byte[])null);
		// The null string and the null bytes add nothing.
		assertEquals(2, b.GetRecvCount());
		JSockStringBuffer.MDATA m = b.GetRecv();
		assertEquals(3, m._mGameId);
		assertEquals("\u724c\u684c", m._mCmd);
		assertEquals("GE_NE", b.GetRecv()._mCmd);
		assertNull(b.GetRecv());
		Thread[] t = new Thread[4];
		for (int i = 0; i < t.length; i++) {
			t[i] = new Thread() { public void run() { for (int k = 0; k < 500; k++) b.Add(k, "x"); } };
			t[i].start();
		}
		for (Thread x : t) x.join(10000);
		// Four threads of 500 adds each: no entry is lost.
		assertEquals(2000, b.GetRecvCount());
		b.RemoveAll();
		assertEquals(0, b.GetRecvCount());
	}
}
