/*
 * Runs JHttpDownload against an HttpServer on a loopback port, with one path per case: fixed and
 * chunked bodies, an empty body, a 404, a path that fails twice, a POST echo, a Referer echo and a
 * stalled reply. The tests check return codes, buffer contents, size limits, timeouts, retries and
 * form encoding.
 */
package com.example.android.apis;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** JHttpDownload against a local HTTP server. */
public class JHttpDownloadTest {
	private HttpServer _mServer;
	private String _mUrl;
	/**
	 * Shared by /gone and /flaky; retries() resets it between them.
	 */
	private final AtomicInteger _mHits = new AtomicInteger();
	/**
	 * Holds /stall handlers until tearDown releases them, so the server can stop without waiting
	 * out the five seconds.
	 */
	private final CountDownLatch _mWake = new CountDownLatch(1);

	private static void reply(HttpExchange inX, int inCode, String inBody, boolean inChunked) throws IOException {
		byte[] b = inBody.getBytes("UTF-8");
		// HttpServer reads -1 as no body and 0 as chunked, so the chunked path sends no
		// Content-Length.
		inX.sendResponseHeaders(inCode, b.length == 0 ? -1 : inChunked ? 0 : b.length);
		inX.getResponseBody().write(b);
		inX.close();
	}

	@Before
	public void setUp() throws IOException {
		_mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_mServer.createContext("/body", x -> reply(x, 200, "hello world", false));
		_mServer.createContext("/chunk", x -> reply(x, 200, "hello chunked", true));
		_mServer.createContext("/empty", x -> reply(x, 200, "", false));
		_mServer.createContext("/gone", x -> { _mHits.incrementAndGet(); reply(x, 404, "not here", false); });
		// fails twice, then answers
		_mServer.createContext("/flaky", x -> reply(x, _mHits.incrementAndGet() > 2 ? 200 : 500, "late", false));
		// Undoes URL encoding byte for byte through ISO-8859-1, then reads those bytes as BIG5, so
		// the echo shows the form as the client encoded it.
		_mServer.createContext("/post", x -> reply(x, 200, x.getRequestMethod() + " "
				+ new String(URLDecoder.decode(new String(x.getRequestBody().readAllBytes(), "ISO-8859-1"), "ISO-8859-1")
				.getBytes("ISO-8859-1"), "BIG5"), false));
		_mServer.createContext("/ref", x -> reply(x, 200, "ref " + x.getRequestHeaders().getFirst("Referer"), false));
		// answers only when the test ends
		_mServer.createContext("/stall", x -> {
			try {
				_mWake.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			reply(x, 200, "late", false);
		});
		_mServer.start();
		_mUrl = "http://127.0.0.1:" + _mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		_mWake.countDown();
		_mServer.stop(0);
	}

	@Test
	public void getWithSizeRulesAndErrors() throws IOException {
		JHttpDownload dn = new JHttpDownload();
		assertEquals(0, dn.Start(_mUrl + "/body"));
		assertEquals("hello world", dn.GetUTF8String());
		assertEquals(11, dn.GetLength());
		assertFalse(dn.IsRun());
		// With min and max both 11, the 11-byte body passes; a max of 0 sets no limit, since the
		// next call fails on the minimum alone.
		assertEquals(0, dn.Start(_mUrl + "/body", null, 11, 11, 0));
		// size rules: a failed request leaves no buffer
		assertEquals(JHttpDownload.ERROR_MIN, dn.Start(_mUrl + "/body", null, 12, 0, 0));
		assertNull(dn.GetBuffer());
		assertEquals(JHttpDownload.ERROR_MAX, dn.Start(_mUrl + "/body", null, 0, 10, 0));
		// The 13-byte chunked body declares no length, yet it still exceeds a 10-byte maximum.
		assertEquals(JHttpDownload.ERROR_MAX, dn.Start(_mUrl + "/chunk", null, 0, 10, 0));
		assertEquals(0, dn.Start(_mUrl + "/chunk", null, 0, 100, 0));
		assertEquals("hello chunked", dn.GetUTF8String());
		// error codes: missing page, empty body, nobody listening
		assertEquals(-3, dn.Start(_mUrl + "/gone"));
		assertNull(dn.GetBuffer());
		assertEquals("", dn.GetUTF8String());
		assertEquals(-5, dn.Start(_mUrl + "/empty"));
		// Binding port 0 and closing it leaves a port with no listener, so the connection is
		// refused.
		ServerSocket free = new ServerSocket(0);
		free.close();
		assertEquals(-1, dn.Start("http://127.0.0.1:" + free.getLocalPort() + "/x"));
		// file length
		assertEquals(11, dn.GetFileLength(_mUrl + "/body"));
		assertEquals(-3, dn.GetFileLength(_mUrl + "/gone"));
		// A chunked reply declares no length, which GetFileLength reports as -1.
		assertEquals(-1, dn.GetFileLength(_mUrl + "/chunk"));
		// the referer goes with the first request too
		assertEquals(0, dn.Start(_mUrl + "/ref", "http://lobby/", 0, 0, 0));
		assertEquals("ref http://lobby/", dn.GetUTF8String());
	}

	@Test
	public void stalledServerTimesOut() {
		JHttpDownload dn = new JHttpDownload();
		dn.SetReadTimeout(300);
		// With a 300 ms read timeout the stalled GET returns -1, the same code as a refused
		// connection, while the POST reports -2.
		assertEquals(-1, dn.Start(_mUrl + "/stall"));
		assertNull(dn.GetBuffer());
		assertEquals(-2, dn.StartPost(_mUrl + "/stall", new JMMStringArray()));
	}

	@Test
	public void retries() {
		JHttpDownload dn = new JHttpDownload();
		assertFalse(dn.Start(_mUrl + "/gone", 3));
		// Three attempts on the 404 path, one hit each; the count is reset so /flaky starts from
		// zero.
		assertEquals(3, _mHits.getAndSet(0));
		assertTrue(dn.Start(_mUrl + "/flaky", 5));
		// Hits 1 and 2 get 500 and the third gets 200, so success takes three of the five allowed
		// attempts.
		assertEquals(3, _mHits.get());
		assertEquals("late", dn.GetUTF8String());
	}

	@Test
	public void postForm() throws IOException {
		JHttpDownload dn = new JHttpDownload();
		JMMStringArray form = new JMMStringArray();
		// BIG5 form; "a=1=2" sends field 1 only; entries missing a name or a value are dropped
		for (String s : new String[] { "name=王小明", "a=1=2", "empty=", "=v", "bare" }) {
			form.Add(s);
		}
		assertEquals(0, dn.StartPost(_mUrl + "/post", form));
		assertEquals("POST name=王小明&a=1", dn.GetUTF8String());
		assertEquals(-5, dn.StartPost(_mUrl + "/empty", form));
		assertNull(dn.GetBuffer());
	}
}
