/*
 * Drives the game with scripted taps, keys and dialog choices after the shared LOGIN steps, then
 * checks the drawn pictures, the log and the saved preferences. Options walks the buttons of the
 * option column, and Lobby follows the game list's Start and Download paths. KeysAndLifeCycle
 * pauses, resumes and closes the activity while it reads engine fields by reflection. Every test
 * logs in first, so its checks start on the game screen of the test account.
 */
package normeren.android.PK5.Activity.GONTD01.F002;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.example.android.apis.JMediaPlayerBuffer;

import java.io.File;

import normeren.android.PK5.Engine.RSockClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Options, the lobby, and keys and life cycle, logged in as test/1234. */
public class PK5OptionsTest extends GameSession {
	/**
	 * The login waits for the fields, enters the account and taps the login button. It then waits
	 * for the table reply GE_RE and draws one frame before the screen is read.
	 */
	private static final String[] LOGIN = { "wait EditText", "type test 1234", "tap 370 510", "wait GE_RE", "frames 1" };

	/** Option button and menu key, help pages, volume (saved), language (saved), lobby, deposit link. */
	@Test
	public void Options() throws Exception {
		Run(LOGIN);
		Run("key MENU", "frames 1");
		Has(Screen(), "option_00.png 1090,10", "option_01.png", "option_02.png", "option_04.png", "option_05.png", "option_07.png");
		Run("tap 1180 36", "frames 1");	// the option button closes them
		HasNot(Screen(), "option_01.png");
		Run("key MENU", "tap 1180 98", "frames 1");
		Has(Screen(), "help/help_c_00.png", "help/help_bn_00.png", "help/help_bn_02.png");
		Run("tap 1180 160", "frames 1");
		Has(Screen(), "help/help_c_01.png", "help/help_bn_01.png");
		HasNot(Screen(), "help_bn_02");	// the last page
		Run("tap 1180 98", "frames 1");
		Has(Screen(), "help/help_c_00.png");
		Run("tap 1180 36", "frames 1");
		HasNot(Screen(), "help/");
		Has(Run("tap 1180 158"), "dialog: title «Option─Volume» [OK] items [0%-Silent, 10%");
		Run("dialog Silent", "frames 1");
		Has(Screen(), "option_03.png");	// the silent button
		Activity act = _mPhone.Activity();
		// The default 1 is the opposite of the expected 0, so a volume that was never saved fails.
		assertEquals(0f, act.getSharedPreferences("RUI", 0).getFloat("RUI0", 1), 0);
		Run("tap 1180 218", "frames 2");
		Has(Screen(), "img/game/back_e.png");
		// Here the default 0 is the opposite value, so only a saved English choice passes.
		assertEquals(1, act.getSharedPreferences("RLibSystemOption", 0).getInt("_mWEBLanguage", 0));
		Has(Run("tap 1180 398", "wait Normeren Lobby"), "Bingo: complete a line to win.");	// in English
		Run("dialog cancel");
		Has(Run("tap 1180 278"), "opens: android.intent.action.VIEW http://127.0.0.1:18080/deposit.html");
	}

	/** The lobby's list over HTTP, Start with USER/PASS, a download and its install prompt, groups, language. */
	@Test
	public void Lobby() throws Exception {
		_mPhone.Install("normeren.android.Bingo");
		Run(LOGIN);
		// The lobby list comes over HTTP, so 30 frames are allowed before it is read.
		String out = Run("key MENU", "tap 1180 398", "wait picture", "frames 30");
		Has(out, "title_text: Normeren Lobby", "lobby_group_button_select_group: Group", "lobby_id_text: 賓果：連成一線就贏。",
				"lobby_id_text: 拉霸：尚無下載。");
		Has(Run("dialog image 2"), "items [Download, Start]");
		// Start passes the LOGIN account to the game as the USER and PASS extras of its MAIN
		// intent.
		Has(Run("dialog start"), "opens: android.intent.action.MAIN normeren.android.Bingo", "PASS=1234", "USER=test");
		// the phone fetches it, the lobby prompts the install of what came
		String dn = Run("dialog image 1", "dialog download", "frames 1");
		// The expected size is read from the served file itself.
		Has(dn, "toast: Start Download ...", "lobby_id_item_dn_text: Download", "download: http://127.0.0.1:18080/games/7PK.apk "
				+ new File("stubs/web/games/7PK.apk").length() + " bytes", "toast: Install APK ...",
				"opens: android.intent.action.VIEW content://downloads/all_downloads/0");
		Has(Run("dialog image 3", "dialog download"), "toast: Slot遊戲沒有下載網址");
		Has(Run("dialog group", "dialog 其他"), "gone: lobby_id_text: 五張撲克加兩張鬼牌");
		Has(Run("dialog language", "dialog english"), "lobby_id_text: Bingo: complete a line to win.");
	}

	/** MENU toggles options, pause and resume (the sound; Robolectric's GL view ignores them), BACK asks (Cancel stays, Yes quits), destroy releases. */
	@Test
	public void KeysAndLifeCycle() throws Exception {
		Run(LOGIN);
		Run("key MENU", "frames 1");
		Has(Screen(), "option_01.png");
		Run("key MENU", "frames 1");
		HasNot(Screen(), "option_");
		PK5Activity act = _mPhone.Activity();
		// These private fields are reached by reflection, so renaming them breaks this test.
		Object engine = Get(act, "_mEngine");
		JMediaPlayerBuffer music = Get(Get(engine, "_mUI"), "_mSoundBuffer");
		MediaPlayer game = Get(music.GetAt(0), "_mPlayer");
		ActivityController<?> ac = Get(_mPhone, "_mController");
		ac.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(game).getState());
		ac.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game).getState());
		Has(Run("key BACK"), "dialog: message «是否離開遊戲？ | Exit the game?» [確定(Yes)] [取消(Cancel)]");
		Run("dialog cancel", "frames 1");
		assertFalse(act.isFinishing());
		RSockClient sock = Get(engine, "_mSock");
		assertTrue(sock.IsLink());
		Close();
		assertNull(Get(act, "_mEngine"));
		assertNull(music.GetAt(0));
		// The link is polled for at most 200 rounds of 10 ms, about two seconds. Each round idles
		// the main looper so that work posted to it can run.
		for (int i = 0; i < 200 && sock.IsLink(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(sock.IsLink());
		// A fresh session is needed because the activity above was closed; in it, BACK followed by
		// yes finishes the activity.
		GameSession next = new GameSession() {};
		Has(next.Run("frames 1", "key BACK", "dialog yes"), "the activity finished");
		next.Close();
	}
}
