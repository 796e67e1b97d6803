/*
 * Runs JMMThread workers, which call their listener's OnRun again and again until it returns false
 * or the thread is stopped. It also checks that JMMMessage hands messages from any thread to its
 * listener on the main looper. Robolectric's main looper is paused, so nothing reaches the
 * listener until a test idles it. The shared got list records the message, the object, both ints
 * and whether delivery ran on the main looper.
 */
package com.example.android.apis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JMMThread and JMMMessage: a worker posting to the main looper. */
@RunWith(RobolectricTestRunner.class)
public class JMMThreadMessageTest {
	private final List<String> got = new ArrayList<String>();
	private final JMMMessage msg = new JMMMessage(new JMMMessage.JMMMessageListen() {
		public void JMMMessageListen_OnMsg(int inMsg, Object inObj, int inWP, int inLP) {
			got.add(inMsg + ":" + inObj + ":" + inWP + ":" + inLP + (Looper.myLooper() == Looper.getMainLooper()));
		}
	});

	@Test public void workerSendsToMainLooper() {
		final AtomicInteger n = new AtomicInteger();
		JMMThread t = new JMMThread(new JMMThread.JMMThreadListen() {
			public boolean JMMThreadListen_OnRun(JMMThread inThread) {
				// GetObject gives the name "job" passed to the constructor; the worker ends itself
				// on the third pass, when n reaches 3.
				msg.SendMessage(1, inThread.GetObject(), n.incrementAndGet(), 9);
				return n.get() < 3;
			}
		}, "job");
		t.BeginThread();
		for (int i = 0; i < 100 && t.IsAlive(); i++) JMM.Sleep(20);
		assertFalse(t.IsAlive());
		assertFalse(t.IsRun());
		// The worker has finished, yet no message has been handled, because the main looper has
		// not run.
		assertTrue(got.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1:job:1:9true, 1:job:2:9true, 1:job:3:9true]", got.toString());
		JMMThread loop = JMMThread.BeginThread(new JMMThread.JMMThreadListen() {
			public boolean JMMThreadListen_OnRun(JMMThread inThread) {
				n.incrementAndGet();
				// The loop keeps going while Sleep returns true. EndThread must stop it and wait
				// for it, since the count is then checked to stay still for 50 ms.
				return JMM.Sleep(1);
			}
		});
		assertTrue(loop.IsRun());
		loop.EndThread();
		assertFalse(loop.IsAlive());
		int stopped = n.get();
		JMM.Sleep(50);
		assertEquals(stopped, n.get());
	}

	@Test public void stopSeenByABusyWorker() {
		final int[] spins = new int[1];
		JMMThread busy = JMMThread.BeginThread(new JMMThread.JMMThreadListen() {
			public boolean JMMThreadListen_OnRun(JMMThread inThread) {
				// spins is a one-element array so the anonymous class can change it. OnRun never
				// sleeps, so Stop has to be noticed between passes.
				spins[0]++;
				return true;
			}
		});
		JMM.Sleep(500);
		busy.Stop();
		for (int i = 0; i < 50 && busy.IsAlive(); i++) JMM.Sleep(20);
		assertFalse(busy.IsAlive());
	}

	@Test public void postAndDelayedMessages() {
		msg.PostMessage(4);
		msg.SendMessage(5);
		msg.SendMessageDelayed(6, 1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[4:null:0:0true, 5:null:0:0true]", got.toString());
		// The delayed message is due at 1000 ms on the looper clock, so at 999 ms only the first
		// two have arrived.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(2, got.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("6:null:0:0true", got.get(2));
	}
}
