/*
 * Drives JMMDownloadManager with Robolectric's DownloadManager shadow. Each instance enqueues one
 * request and waits for the completion broadcast carrying its own id. It then tells its listener
 * and can install the file as an APK. The tests check the request fields, that foreign ids and
 * repeated broadcasts are ignored, and that a failed download installs nothing.
 */
package com.example.android.apis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.Phone;

/** JMMDownloadManager enqueue, completion broadcast and install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.ApkType.class)
public class JMMDownloadManagerTest {
	private static final String APK = "application/vnd.android.package-archive";

	/**
	 * Sends the system's completion broadcast for an id and runs the main looper, so receivers
	 * handle it before the checks.
	 */
	private void complete(Activity inActivity, long inId) {
		inActivity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, inId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void enqueueCompleteInstall() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowDownloadManager dm = shadowOf((DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE));
		// a first download without a listener takes Robolectric's id 0
		new JMMDownloadManager(act, null, "Other.apk", "http://127.0.0.1:18080/games/Bingo.apk", "Bingo");
		List<JMMDownloadManager> done = new ArrayList<>();
		// This second request gets id 1, which is why the shadow request is read at index 1.
		JMMDownloadManager dn = new JMMDownloadManager(act, done::add, "7PK.apk",
				"http://127.0.0.1:18080/games/7PK.apk", "7PK");
		assertEquals(2, dm.getRequestCount());
		DownloadManager.Request req = dm.getRequest(1);
		ShadowDownloadManager.ShadowRequest sr = shadowOf(req);
		assertEquals(Uri.parse("http://127.0.0.1:18080/games/7PK.apk"), sr.getUri());
		assertEquals("7PK", sr.getTitle());
		assertEquals("7PK.apk", sr.getDestination().getLastPathSegment());
		assertTrue(sr.getDestination().getPath().contains("/Download/"));
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, sr.getNotificationVisibility());
		assertTrue(sr.getVisibleInDownloadsUi());

		// nothing before its own completion
		dn.InstallAPK();
		assertNull(shadowOf(act).getNextStartedActivity());
		assertNull(dn.GetDownloadURI());
		// The broadcast for id 0 belongs to the other download, so this one stays pending.
		complete(act, 0);
		assertTrue(done.isEmpty());
		assertFalse(dn.IsDownloadOK());

		// The shadow reports success only once the status is set, so the next broadcast counts as
		// a finished download.
		sr.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		complete(act, 1);
		assertEquals(1, done.size());
		assertSame(dn, done.get(0));
		assertTrue(dn.IsDownloadOK());
		// its receiver is gone once its download has ended
		complete(act, 1);
		assertEquals(1, done.size());
		Uri uri = dn.GetDownloadURI();
		// The URI names the download by its id, 1.
		assertEquals("content://downloads/all_downloads/1", uri.toString());
		assertEquals(APK, dn.GetDownloadMimeType());

		dn.InstallAPK();
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals(uri, in.getData());
		assertEquals(APK, in.getType());
		// The flags are masked because the intent may carry other flags besides these two.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, in.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	@Test
	public void failedDownload() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowDownloadManager dm = shadowOf((DownloadManager) act.getSystemService(Context.DOWNLOAD_SERVICE));
		List<JMMDownloadManager> done = new ArrayList<>();
		// Its request is the only one in this fresh test, so it takes id 0.
		JMMDownloadManager failed = new JMMDownloadManager(act, done::add, "7PK.apk", "http://127.0.0.1:18080/games/7PK.apk", "7PK");
		// its end is told, but it is not done and installs nothing
		shadowOf(dm.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
		complete(act, 0);
		assertEquals(1, done.size());
		assertFalse(failed.IsDownloadOK());
		failed.InstallAPK();
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
