/*
 * Plays the login screen, a free round, an online round and the sound through scripted taps. The
 * results are read from the drawn screen, the log, the saved preferences and engine fields.
 * FreePlayRound and OnlineRound fix the shuffle with a seed, so their card pictures and score
 * figures are known in advance. Sound reaches the engine's MediaPlayer buffers by reflection and
 * counts their players with Players.
 */
package normeren.android.PK5.Activity.GONTD01.F002;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import com.example.android.apis.JMediaPlayerBuffer;

import normeren.android.PK5.Engine.RConfig;
import normeren.android.PK5.Engine.RUI;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Login buttons, free play, online play and sound. Taps are at the middle of
 * the pictures of point/*.csv (stubs/examples/*.txt list them).
 */
public class PK5PlayTest extends GameSession {
	private static final String DEAL = "tap 1070 745", DEPOSIT = "tap 1180 278";

	/** Languages (saved), new account, exit, test play, then login with the auto-login tick (saved). */
	@Test
	public void LoginButtons() throws Exception {
		Run("wait EditText", "tap 760 618", "frames 1");
		Has(Screen(), "img/login/login_06.png");	// English chosen
		HasNot(Screen(), "login_05.png");
		String out = Run("tap 910 510", "frames 2");
		Has(out, "opens: android.intent.action.VIEW http://127.0.0.1:18080/deposit.html", "gone: EditText");
		Has(Screen(), "img/game/back_e.png");
		Activity act = _mPhone.Activity();
		// Both reads of _mWEBLanguage use the opposite of the expected value as their default, so
		// a language that was not saved fails.
		assertEquals(1, act.getSharedPreferences("RLibSystemOption", 0).getInt("_mWEBLanguage", 0));
		// without a link, the options' deposit button brings the login back
		Has(Run("key MENU", DEPOSIT, "wait EditText", "tap 1140 70", "frames 2"), "gone: EditText");
		HasNot(Screen(), "img/login/back.png");
		Run(DEPOSIT, "wait EditText", "tap 520 618", "tap 640 510", "frames 2");	// Chinese, test play
		Has(Screen(), "img/game/free_c.png", "«1000»");
		assertEquals(0, act.getSharedPreferences("RLibSystemOption", 0).getInt("_mWEBLanguage", 1));
		Run(DEPOSIT, "wait EditText", "tap 545 415", "frames 1");
		Has(Screen(), "img/login/check.png");
		Has(Run("type test 1234", "tap 370 510", "wait GE_RE", "frames 1"), "TE_THIS5000");
		HasNot(Screen(), "free_c.png");
		assertEquals("test", act.getSharedPreferences("RLibSock", 0).getString("_mUser", null));
		assertEquals("1234", act.getSharedPreferences("RLibSock", 0).getString("_mPass", null));
		assertTrue(act.getSharedPreferences("RLibSock", 0).getBoolean("_mIsAutoLogin", false));
	}

	/** A free round: bet cycling, deal, hold, clear, draw, win paid by RATE, double-up, collect. */
	@Test
	public void FreePlayRound() throws Exception {
		// seed 12 deals a joker (card_54) and an ace (card_14) among the first five
		Run("seed 12", "wait EditText", "tap 640 510", "frames 2");
		Has(Screen(), "img/game/free_c.png", "«1000» 724,23", "img/game/note_03.png");
		String bet = "tap 170 745";
		Run(bet);
		Has(Screen(), "img/game/note_04.png");	// bet 20
		// Four taps from note_04 reach note_00 and four more reach note_04 again, so eight taps
		// make one full cycle of bets.
		Run(bet, bet, bet, bet);
		Has(Screen(), "img/game/note_00.png");	// past the last: the first
		Run(bet, bet, bet, bet);
		Has(Screen(), "img/game/note_04.png");
		Run(DEAL, "wait State:102", "frames 20");
		// The bet of 20 is taken at the deal: 1000 less 20 shows as 980.
		Has(Screen(), "card_54.png 90,300", "card_14.png 660,300", "«980» 748,23", "rate_%02d.png «20» 472,202");
		// Taps hit card middles. A card 150 by 210 at 90,300 has its middle at 165,405, and each
		// next card sits 190 further right.
		Run("tap 355 405", "frames 1");
		Has(Screen(), "hold_c.png 295,260");
		Run("tap 470 745", "tap 165 405", "tap 735 405", "frames 1");	// clear, hold 1 and 4
		Has(Screen(), "hold_c.png 105,260", "hold_c.png 675,260");
		HasNot(Screen(), "hold_c.png 295,260");
		Run(DEAL, "wait State:130", "frames 20");
		String win = "«" + 20 * RConfig.RATE[3] + "»";	// three of a kind
		Has(Screen(), "card_54.png 90,300", "card_14.png 660,300", "img/game/win_c_03.png", win, "«980» 748,23");
		Run("tap 770 745", "frames 70", "tap 190 596", "frames 40");
		Has(Screen(), "card_24.png 470,300", "«" + 40 * RConfig.RATE[3] + "»");	// red: doubled
		Run(DEAL, "wait State:100", "frames 1");
		// Collecting adds the doubled win to the 980 left after the bet.
		Has(Screen(), "«" + (980 + 40 * RConfig.RATE[3]) + "»", "img/game/note_04.png");
		HasNot(Screen(), ",300 150x210");	// no cards: the next game waits for a bet
		Has(Screen(), "card_54.png 842,10", "card_27.png 1026,10");	// the hand kept small in the history
	}

	/** A refused login, then a round the game server deals, rates and pays. */
	@Test
	public void OnlineRound() throws Exception {
		// 9999 is a wrong password, so the login fails and the user field keeps test for the
		// retry.
		String out = Run("seed 2", "wait EditText", "type test 9999", "tap 370 510", "wait Login Error", "wait EditText");
		Has(out, "toast: Login Error", "EditText: test");
		Run("type test 1234", "tap 370 510", "wait GE_RE", "frames 1");
		Has(Screen(), "«5000» 724,23");
		HasNot(Screen(), "free_c.png");
		// The GE_NE reply starts with the score after the bet of 10: 5000 less 10.
		Has(Run(DEAL, "wait State:102", "frames 20"), "GE_NE:4990,10,");
		Has(Screen(), "«4990» 724,23", "card_04.png 90,300");
		out = Run("tap 165 405", "tap 355 405", "tap 735 405", "tap 925 405", DEAL, "wait State:130", "frames 20");
		Has(out, "GE_HO:4990,20;");
		Has(Screen(), "img/game/win_c_02.png", "«20» 772,78");	// two pairs: 10 x 2
		// Collecting credits the win: 4990 plus 20 gives 5010 at the end of the reset reply.
		Has(Run(DEAL, "wait GE_RE", "frames 1"), ";5010");
		Has(Screen(), "«5010» 724,23");
	}

	/** Music and effects through MediaPlayer, one player per effect, the volume kept. */
	@Test
	public void Sound() throws Exception {
		Run("wait EditText", "tap 640 510", "frames 2");
		RUI ui = Get(Get(_mPhone.Activity(), "_mEngine"), "_mUI");
		JMediaPlayerBuffer music = Get(ui, "_mSoundBuffer"), waves = Get(ui, "_mWaveBuffer");
		MediaPlayer game = Get(music.GetAt(0), "_mPlayer");
		assertEquals("wave/09-1.mp3", Get(music.GetAt(0), "_mName"));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game).getState());
		assertTrue(game.isLooping());
		// This is the number of effect players after the first screen, and the two PlayBN calls
		// below must not add to it.
		int n = Players(waves);
		ui.PlayBN();
		ui.PlayBN();
		assertEquals(n, Players(waves));
		MediaPlayer bn = null;
		// A second player with this name sets bn back to null, so two players with the name leave
		// bn null.
		for (int i = 0; i < n; i++)
			if (Get(waves.GetAt(i), "_mName").equals("wave/01-4.mp3"))
				bn = bn == null ? Get(waves.GetAt(i), "_mPlayer") : null;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bn).getState());
		// Choosing 50% in the volume dialog must reach both the music player and the effect player
		// as 0.5.
		Run("key MENU", "tap 1180 158", "dialog 50%");
		assertEquals(0.5f, shadowOf(game).getLeftVolume(), 0);
		assertEquals(0.5f, shadowOf(bn).getLeftVolume(), 0);
		Close();
		assertNull(music.GetAt(0));	// released
		// A new session reads the volume back, which shows it was saved and not only held in the
		// closed engine.
		GameSession next = new GameSession() {};
		next.Run("frames 1");
		assertEquals(50, ((RUI) Get(Get(next._mPhone.Activity(), "_mEngine"), "_mUI")).GetVolume());
		next.Close();
	}

	/**
	 * Counts slots from index 0 up to the first null, so a gap in the buffer ends the count early.
	 */
	private static int Players(JMediaPlayerBuffer inBuffer) {
		int n = 0;
		while (inBuffer.GetAt(n) != null)
			n++;
		return n;
	}
}
