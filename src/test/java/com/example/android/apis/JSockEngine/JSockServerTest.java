/*
 * Runs a JSockServer on a free local port and drives it with JSockClient instances, raw sockets
 * and a JSockStream. The tests cover login by check code, user and password, framed little-endian
 * messages and ping. They also cover sending to one or to all users, time-outs, oversize packets
 * and closes from either side. Client callbacks arrive on the main looper, so waitFor idles it
 * while polling. Server callbacks run on the server's threads and write to the synchronized _mLog.
 * setUp opens the server before each test, and tearDown closes every client that login made, then
 * the server.
 */
package com.example.android.apis.JSockEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMMemory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSockServer and JSockClient on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class JSockServerTest {
	/**
	 * CHECK is the code both sides must share; PING and TIMEOUT are message ints used exactly as
	 * given.
	 */
	private static final int CHECK = 1043, PING = -251396096, TIMEOUT = -251265024;
	/**
	 * Synchronized because server threads add to it while the test thread reads it.
	 */
	private final List<String> _mLog = Collections.synchronizedList(new ArrayList<String>());
	private final List<Client> _mClients = new ArrayList<>();
	private JSockServer _mServer = new JSockServer();
	private int _mPort;

	/** A client and what reached its listener on the UI thread. */
	private static class Client implements JSockClient.JSockClientListen {
		final JSockClient _mSock = new JSockClient(this);
		final List<byte[]> _mRecv = new ArrayList<>();
		final List<Integer> _mStates = new ArrayList<>(), _mErrs = new ArrayList<>();
		int _mTimeOuts;
		public void RSockClientListen_Recv(byte[] inData) { _mRecv.add(inData); }
		public int RSockClientListen_OnToPass(JSockClient.CHECK_DATA inData, String inUser, String inPass, int inCheck) { return 0; }
		public void RSockClientListen_TimeOut() { _mTimeOuts++; }
		public void RSockClientListen_State(int inState) { _mStates.add(inState); }
		public void RSockClientListen_Err(int inErr, String inStr) { _mErrs.add(inErr); }
		boolean Got(String inText) {
			// Compares each received message, decoded by JMM.atowex, with the whole text.
			return _mRecv.stream().anyMatch(d -> JMM.atowex(d).equals(inText));
		}
	}

	/** Logs users in whose password is the user name + "pw"; refuses the others with 5. */
	private final JSockServer.JSockServerListen _mListen = new JSockServer.JSockServerListen() {
		public int RSockServerListen_Check(String inUser, String inPass, JSockClientData inData) {
			// The "N" prefix lets the log and user() tell the name the server set apart from the
			// login user.
			inData.Name = "N" + inUser;
			if (inUser.equals("rst")) {
				// the test resets the link meanwhile
				_mLog.add("check rst");
				JMM.Sleep(300);
			}
			return inPass.equals(inUser + "pw") ? 0 : 5;
		}
		public int RSockServerListen_UnToPass(byte[] inUser, byte[] inPass, int inCheck) { return 0; }
		public void RSockServerListen_AddPlayer(JSockClientData inData) { _mLog.add("add " + inData.Name); }
		public void RSockServerListen_DelPlayer(JSockClientData inData) { _mLog.add("del " + inData.Name); }
		public int RSockServerListen_Recv(JSockStream inStream, JMMMemory inData) {
			byte[] b = inData.GetBuffer();
			_mLog.add("recv " + inStream.GetData().Name + " " + inData.GetCount() + " " + inData.GetInt(0) + " " + (char)b[4]);
			// The reply arrives at the client as 4, 3, 2, 1 followed by 0: little-endian, with a
			// zero byte after the message. The same zero byte is why 6 bytes sent show up here as
			// 7.
			inStream.SendInt(0x01020304);
			return 0;
		}
	};

	/** Idles the UI thread until inCond holds, at most 10 s. */
	private static void waitFor(BooleanSupplier inCond) {
		long end = System.currentTimeMillis() + 10000;
		while (!inCond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Client listener calls are queued on the main looper, so it must be idled for the
			// Client lists to change.
			shadowOf(Looper.getMainLooper()).idle();
			JMM.Sleep(10);
		}
	}

	private Client login(String inUser, String inPass) {
		Client c = new Client();
		_mClients.add(c);
		assertEquals(0, c._mSock.Open("127.0.0.1", _mPort, CHECK, inUser, inPass));
		// Waits for either outcome, so refused logins can use it too.
		waitFor(() -> c._mStates.contains(JSockClient.STATE_CLOSE) || c._mSock.GetState() == JSockClient.STATE_OK);
		return c;
	}

	private JSockClientData user(String inName) {
		for (JSockClientData d : _mServer.GetUserData()) {
			if (d.Name.equals(inName)) {
				return d;
			}
		}
		return null;
	}

	/** The receive threads of all servers alive. */
	private static long recvThreads() {
		// Counts live threads that have a JSockServerRecvObject frame on their stack.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().equals(JSockServerRecvObject.class.getName()))).count();
	}

	@Before
	public void setUp() throws IOException {
		// Binding port 0 gets a free port from the system; it is closed so the server can take it.
		ServerSocket free = new ServerSocket(0);
		_mPort = free.getLocalPort();
		free.close();
		// 64 is the largest packet the server accepts; the oversize check below relies on it.
		assertEquals(0, _mServer.Open(_mPort, CHECK, 4, 1, 64, _mListen));
	}

	@After
	public void tearDown() {
		for (Client c : _mClients) {
			c._mSock.Close();
		}
		_mServer.Close();
	}

	@Test
	public void loginAndMessages() throws IOException {
		waitFor(_mServer::IsRun);
		// A second server on a port already in use returns 1.
		assertEquals(1, new JSockServer().Open(_mPort, CHECK, 1, 0, 64, _mListen));
		// a port in use: the receive threads end with the failed Open
		long threads = recvThreads();
		assertEquals(1, new JSockServer().Open(_mPort, CHECK, 1, 2, 64, _mListen));
		// The failed Open leaves no extra receive thread behind.
		assertEquals(threads, recvThreads());
		// A client that was never opened gives 9999999 from Ping.
		assertEquals(9999999, new JSockClient(new Client()).Ping(1, 1));

		Client c1 = login("u1", "u1pw");
		assertEquals(Arrays.asList(JSockClient.STATE_LINETO, JSockClient.STATE_OK), c1._mStates);
		JSockClientData d1 = user("Nu1");
		assertEquals("u1", d1.User);
		assertEquals("u1pw", d1.Pass);
		// The ID holds index 0 for GameIdToIndex and player number 1 above bit 16.
		assertEquals(0, JSockStream.GameIdToIndex(d1.ID));
		assertEquals(1, d1.ID >> 16);
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, d1.BIP);
		assertEquals("Nu1", _mServer.GetPlayerUserFromID(d1.ID));

		// framing and little-endian ints, both ways
		c1._mSock.Send(new byte[] { 1, 0, 0, 0, 'h', 'i' });
		waitFor(() -> !c1._mRecv.isEmpty());
		// The server saw 7 bytes for the 6 sent, the int 1 read little-endian, and 'h' at byte 4.
		assertEquals("[add Nu1, recv Nu1 7 1 h]", _mLog.toString());
		assertArrayEquals(new byte[] { 4, 3, 2, 1, 0 }, c1._mRecv.get(0));

		// ping: answered by the server itself
		c1._mSock.Ping(1000, 1000);
		waitFor(() -> c1._mRecv.size() == 2);
		assertEquals(PING, JMM.ByteToInt(c1._mRecv.get(1), 0));
		assertTrue(c1._mSock.Ping() >= 0 && c1._mSock.Ping() < 10000);
		// The server answered the ping itself: its listener's Recv was not called, so the log
		// still has two lines.
		assertEquals(2, _mLog.size());

		// refused: the client gets the code, the server keeps no player
		Client bad = login("u3", "nope");
		waitFor(() -> bad._mStates.contains(JSockClient.STATE_CLOSE));
		assertEquals(Arrays.asList(5), bad._mErrs);
		assertTrue(bad._mStates.contains(JSockClient.STATE_LOGIN_ERR));
		// a wrong check code is dropped before the user is read
		Socket raw = new Socket("127.0.0.1", _mPort);
		InputStream in = raw.getInputStream();
		waitFor(() -> { try { return in.available() >= 4; } catch (IOException e) { return false; } });
		in.read(new byte[4]);
		raw.getOutputStream().write(JMM.IntToByte(CHECK + 1));
		raw.setSoTimeout(5000);
		assertEquals(-1, in.read());
		raw.close();
		// and a client with a wrong check code gets a login error
		Client wrong = new Client();
		_mClients.add(wrong);
		wrong._mSock.Open("127.0.0.1", _mPort, CHECK + 1, "u4", "u4pw");
		waitFor(() -> wrong._mStates.contains(JSockClient.STATE_CLOSE));
		assertTrue(wrong._mStates.contains(JSockClient.STATE_LOGIN_ERR));

		// one user and all users
		Client c2 = login("u2", "u2pw");
		assertEquals(2, _mServer.GetUserData().length);
		assertNull(user("Nu3"));
		assertTrue(_mServer.SendTo(d1.ID, "to one", true));
		// 3 matches no user's ID, so nothing is sent.
		assertFalse(_mServer.SendTo(3, "to nobody", true));
		// u1's slot under another player number: not u1
		assertFalse(_mServer.SendTo(d1.ID + (1 << 16), "to nobody", true));
		_mServer.SendAll("to all", true);
		waitFor(() -> c1.Got("to all") && c2.Got("to all"));
		assertTrue(c1.Got("to one"));
		assertFalse(c2.Got("to one"));
	}

	@Test
	public void burstAndBrokenLinks() throws IOException {
		// 300 messages at once: read over several passes, the user stays
		Client c1 = login("u1", "u1pw");
		for (int i = 0; i < 300; i++) {
			c1._mSock.Send(new byte[] { 1, 0, 0, 0, 'm' });
		}
		// One add line plus 300 recv lines make 301; the wait also ends early if the user is
		// dropped.
		waitFor(() -> _mLog.contains("del Nu1") || _mLog.size() == 301);
		assertFalse(_mLog.contains("del Nu1"));

		// a link reset before its user packet is sent frees its slot
		Socket raw = new Socket("127.0.0.1", _mPort);
		InputStream in = raw.getInputStream();
		waitFor(() -> { try { return in.available() >= 4; } catch (IOException e) { return false; } });
		byte[] ck = new byte[4];
		assertEquals(4, in.read(ck));
		byte[] u = { 'r', 's', 't', 0 }, p = { 'r', 's', 't', 'p', 'w', 0 };
		// As a client would send them, the user bytes are raised and the password bytes lowered by
		// the first byte the server sent, all but the trailing 0.
		for (int i = 0; i < u.length - 1; i++) u[i] += ck[0];
		for (int i = 0; i < p.length - 1; i++) p[i] -= ck[0];
		java.io.OutputStream out = raw.getOutputStream();
		// The login packet as written here: the check code, an int 0, then the user and the
		// password, each preceded by its length.
		out.write(JMM.IntToByte(CHECK));
		out.write(JMM.IntToByte(0));
		out.write(JMM.IntToByte(u.length));
		out.write(u);
		out.write(JMM.IntToByte(p.length));
		out.write(p);
		waitFor(() -> _mLog.contains("check rst"));
		// Linger 0 makes close reset the link instead of ending it normally, while Check is still
		// sleeping.
		raw.setSoLinger(true, 0);
		raw.close();
		JMM.Sleep(1000);
		assertNull(user("Nrst"));

		// a message cut short by the link's end is no message
		ServerSocket ss = new ServerSocket(0);
		JSockStream s = new JSockStream();
		assertEquals(0, s.Open("127.0.0.1", ss.getLocalPort()));
		Socket peer = ss.accept();
		// The header announces 10 bytes, but only 3 follow before the peer closes.
		peer.getOutputStream().write(new byte[] { 10, 0, 0, 0, 'a', 'b', 'c' });
		peer.close();
		ss.close();
		assertNull(s.Recv());
		s.Close();
	}

	@Test
	public void timeOutOversizeAndClose() throws IOException {
		Client c1 = login("u1", "u1pw"), c2 = login("u2", "u2pw"), c3 = login("u3", "u3pw");
		// All three idle for 300 ms; then u2 and u3 send, so only u1 is past 200 ms.
		JMM.Sleep(300);
		c2._mSock.Send(new byte[] { 2, 0, 0, 0, 'b' });
		c3._mSock.Send(new byte[] { 3, 0, 0, 0, 'c' });
		waitFor(() -> _mLog.contains("recv Nu2 6 2 b") && _mLog.contains("recv Nu3 6 3 c"));
		// only u1 has been silent for over 200 ms
		_mServer.TimeOut(200, JMM.IntToByte(TIMEOUT), 4);
		// u1 gets the TIMEOUT message, seen through its TimeOut callback, and the server removes
		// it.
		waitFor(() -> c1._mTimeOuts == 1 && _mLog.contains("del Nu1"));
		assertFalse(_mLog.contains("del Nu2") || _mLog.contains("del Nu3"));
		assertEquals(0, c2._mTimeOuts + c3._mTimeOuts);

		// a packet over the server's maximum (64) drops its user
		c3._mSock.Send(new byte[65]);
		waitFor(() -> _mLog.contains("del Nu3"));
		assertNotNull(user("Nu2"));

		// the client's close
		c2._mSock.Close();
		waitFor(() -> _mLog.contains("del Nu2") && c2._mStates.contains(JSockClient.STATE_CLOSE));
		assertNull(user("Nu2"));

		// the server's close ends the links still open
		Client c4 = login("u4", "u4pw");
		_mServer.Close();
		waitFor(() -> !_mServer.IsRun() && c4._mStates.contains(JSockClient.STATE_CLOSE));
		try {
			// Connecting after Close must be refused, which shows the listening socket is gone.
			new Socket("127.0.0.1", _mPort).close();
			fail("still listening");
		} catch (ConnectException e) {
			// refused
		}
	}
}
