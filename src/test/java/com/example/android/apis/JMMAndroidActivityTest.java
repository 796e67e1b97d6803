/*
 * Checks the static helpers of JMMAndroidActivity under Robolectric. They act through the most
 * recently created instance, which GetActivity returns. The tests cover toasts, links and starting
 * other apps, notifications and the photo counter, message boxes, vibration, touch input, keys,
 * the screen-off receiver, screen size, and the app's name and version.
 */
package com.example.android.apis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** JMMAndroidActivity helpers, acting through the latest instance. */
@RunWith(RobolectricTestRunner.class)
public class JMMAndroidActivityTest {
	/**
	 * Built fresh for each test, so it is the latest instance the static helpers use.
	 */
	private final JMMAndroidActivity act = Robolectric.buildActivity(JMMAndroidActivity.class).setup().get();

	@Test public void toastLinkAndApps() {
		assertSame(act, JMMAndroidActivity.GetActivity());
		JMMAndroidActivity.ShowToast("hi");
		// A null text shows no toast, so the count stays at one.
		JMMAndroidActivity.ShowToast(null);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		JMMAndroidActivity.LinkHttp("http://127.0.0.1:18080/deposit.html");
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:18080/deposit.html"), i.getData());
		String pkg = "normeren.android.Slot";
		assertFalse(JMMAndroidActivity.IsAppInstalled(pkg));
		// StartApp refuses a package that is not installed and starts nothing.
		assertFalse(JMMAndroidActivity.StartApp(pkg, null));
		assertNull(shadowOf(act).getNextStartedActivity());
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only with a MAIN/LAUNCHER filter does StartApp find an activity to start, and it passes
		// the Bundle on as extras.
		shadowOf(act.getPackageManager()).addIntentFilterForActivity(cn, f);
		assertTrue(JMMAndroidActivity.IsAppInstalled(pkg));
		Bundle b = new Bundle();
		b.putString("USER", "tom");
		assertTrue(JMMAndroidActivity.StartApp(pkg, b));
		i = shadowOf(act).getNextStartedActivity();
		assertEquals(cn, i.getComponent());
		assertEquals("tom", i.getStringExtra("USER"));
		// installed, but no launcher activity
		String svc = "normeren.android.Svc";
		shadowOf(act.getPackageManager()).addActivityIfNotPresent(new ComponentName(svc, svc + ".Main"));
		assertTrue(JMMAndroidActivity.IsAppInstalled(svc));
		assertFalse(JMMAndroidActivity.StartApp(svc, b));
		assertNull(shadowOf(act).getNextStartedActivity());
		// QuitApp finishes the current activity.
		JMMAndroidActivity.QuitApp();
		assertTrue(act.isFinishing());
	}

	@Test public void notificationPhotoIndexAndMessageBox() {
		act.SendNotification(JMMAndroidActivity.class, android.R.drawable.ic_dialog_info, "Body", "Ticker");
		// Both sends land in one notification, so the second replaces the first and its ticker is
		// the one kept.
		act.SendNotification(JMMAndroidActivity.class, android.R.drawable.ic_dialog_info, "Body2", "Ticker2");
		NotificationManager nm = (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		// The notification cancels itself when tapped, and its content intent opens the class that
		// was passed in.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Ticker2", n.tickerText.toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(JMMAndroidActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, act.GetPhotoIndex());
		assertEquals(2, act.GetPhotoIndex());
		// The counter carries across instances: a new activity continues at 3.
		assertEquals(3, Robolectric.buildActivity(JMMAndroidActivity.class).setup().get().GetPhotoIndex());
		act.MessageBox("Text", "Title", "OK", null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(d).getTitle().toString());
		assertEquals("Text", shadowOf(d).getMessage().toString());
		assertEquals("OK", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// A null button text leaves that button hidden; this is shown here for both the positive
		// and the negative side.
		act.MessageBox(null, null, null, "No");
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test public void vibrateTouchesKeysAndScreenOff() {
		act.Vibrator(50);
		Vibrator v = (Vibrator)act.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(v).isVibrating());
		assertEquals(50, shadowOf(v).getMilliseconds());
		act.StartGesture();
		// Down, up, then a second down inside StartGesture; after the main looper runs, one UI Run
		// reports the button down at x 640.
		act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 640, 400, 0));
		act.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 640, 400, 0));
		act.onTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 640, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
		act._mUI.Run();
		assertTrue(act._mUI.BN0Down());
		assertEquals(640, act._mUI.X());
		act.EndGesture();
		// After EndGesture, the up event at (10,20) still reaches the UI as a release.
		act.onTouchEvent(MotionEvent.obtain(100, 150, MotionEvent.ACTION_UP, 10, 20, 0));
		act._mUI.Run();
		assertTrue(act._mUI.BN0Up());
		assertEquals(20, act._mUI.Y());
		// The menu key is not consumed and leaves the activity open; the back key below finishes
		// it.
		assertFalse(act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(act.isFinishing());
		// After ScreenOff, a screen-on broadcast is ignored, and only screen-off finishes the
		// activity.
		act.ScreenOff();
		act.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.isFinishing());
		act.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		JMMAndroidActivity b = Robolectric.buildActivity(JMMAndroidActivity.class).setup().get();
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}

	@Test @Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void screenInchesNameAndVersion() {
		// At xxhdpi (3x) the 360x640 dp screen is 1080x1920 px, or 2.25 by 4 inches at 480 dpi,
		// for a diagonal of about 4.59.
		assertEquals(Math.sqrt(2.25 * 2.25 + 4 * 4), act.GetScreenInch(), 0.01);
		assertEquals("PK5", JMMAndroidActivity.GetApplicationName());
		assertEquals("1.0.2", JMMAndroidActivity.GetApplicationVersion());
		assertEquals("1.0.2", JMMAndroidActivity.GetVersion());
		assertEquals("PK5 (1.0.2)", JMMAndroidActivity.GetApplicationNameAndVersion());
	}
}
