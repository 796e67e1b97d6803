/*
 * Starts the game activity under chosen conditions and checks the start-up path. It covers the
 * window flags and the GL view, the loading bar, the old-version prompt, the web check's retry and
 * version dialogs, and the login defaults taken from lobby extras. Servers returns false, so no
 * server runs until a test calls _mPhone.Servers or opens its own WebServer.
 */
package normeren.android.PK5.Activity.GONTD01.F002;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.example.android.apis.JOpenGLSurfaceViewEX;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import normeren.android.MAY.Lib.R;

import org.junit.Test;

import stubs.WebServer;

/** Start, web check and login, and a lobby's USER/PASS; each test starts the servers it wants. */
public class PK5StartTest extends GameSession {
	@Override
	protected boolean Servers() {
		return false;
	}

	/** Full-screen GL view, the version toast, the loading bar, then the game; no old-version prompt. */
	@Test
	public void StartLoadsThenShowsGame() throws Exception {
		_mPhone.Servers();
		PK5Activity act = _mPhone.Start();
		assertTrue(((ViewGroup) act.findViewById(R.id.opengl_view)).getChildAt(0) instanceof JOpenGLSurfaceViewEX);
		int flags = act.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 && (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Has(Log(), "toast: PK5 (1.0.2)");
		Run("frames 2");
		// Each loaded stage adds a 128-pixel piece to the bar, starting at x 192. The fourth piece
		// sits at 192 plus 3 times 128, which is 576, and it is absent until one more frame.
		Has(Screen(), "img/game/loading.png 0,0 1280x800", "img/game/bar.png 192,600 128x32", "img/game/bar.png 448,600");
		HasNot(Screen(), "bar.png 576,600");
		Run("frames 1");
		Has(Screen(), "img/game/bar.png 576,600");	// one more stage loaded
		Run("frames 8");
		Has(Screen(), "img/game/back_c.png 0,0 1280x800");
		HasNot(Screen(), "loading.png");
		HasNot(Log(), "older version", "dialog");
	}

	/** The old version installed: a prompt whose OK asks to uninstall it. */
	@Test
	public void OldVersionPrompt() throws Exception {
		_mPhone.Servers();
		_mPhone.Install(PK5Activity.OLD_PACKAGE);
		Has(Run("frames 1"), "message «已安裝舊版本，是否要移除舊版？ | You have older version");
		Has(Run("dialog yes"), "opens: android.intent.action.DELETE package:normeren.android.PK5.Activity.GONTD01.F");
	}

	/** The login screen after the web CSV: its picture, buttons and two fields. */
	@Test
	public void LoginAfterWebCheck() throws Exception {
		_mPhone.Servers();
		Has(Run("wait EditText", "frames 1"), "EditText: (empty)");
		Has(Screen(), "img/login/back.png 0,0 1280x800", "img/login/login_05.png");
	}

	/** No web host: "Is ReLink?"; Retry with the host up reaches the login screen. */
	@Test
	public void WebUnreachableRetry() throws Exception {
		// With no web host the CSV fetch fails, and a retry dialog takes the place of the login
		// fields.
		String out = Run("wait Is ReLink?");
		Has(out, "title «RLibSock MSG_IS_READY» message «http://127.0.0.1:18080/7PK-100.csv | Is ReLink?» [重試(Retry)] [取消(Cancel)]");
		HasNot(out, "EditText");
		_mPhone.Servers();
		Has(Run("dialog retry", "wait EditText"), "dialog closed");
	}

	/** The web's VER_CHECK differs: the check-error dialog offers the new version's link or play. */
	@Test
	public void VersionMismatch() throws Exception {
		Path web = Files.createTempDirectory("web");
		// Java's UTF-16 decoding reads the byte order mark and drops it. The mark is therefore put
		// back before encoding as UTF_16LE, which writes none.
		String csv = new String(Files.readAllBytes(Paths.get("stubs/web/7PK-100.csv")), "UTF-16");
		Files.write(web.resolve("7PK-100.csv"), ("\uFEFF" + csv.replace("VER_CHECK=100", "VER_CHECK=101")).getBytes(UTF_16LE));
		// It serves the changed CSV on the port of the game's web address, and the finally block
		// stops it so that later tests can use the port.
		WebServer server = new WebServer().Start(18080, web.toString());
		try {
			String out = Run("wait dialog:");
			Has(out, "message «版本不同，請下載新版本。(A new version is out.) | 101 | 100", "[下載(Download)] [遊戲(Play)]");
			Has(Run("dialog play", "wait EditText"), "dialog closed");
			// a new start: Download opens the link and quits
			Close();
			GameSession other = new GameSession() {};
			Has(other.Run("wait dialog:", "dialog download", "frames 1"),
					"opens: android.intent.action.VIEW http://127.0.0.1:18080/games/7PK.apk", "the activity finished");
			other.Close();
		} finally {
			server.Stop();
		}
	}

	/** A lobby's USER/PASS extras fill the login fields. */
	@Test
	public void LobbyExtrasAreLoginDefaults() throws Exception {
		_mPhone.Servers();
		// The log shows the password only as stars, one per character.
		_mPhone.Extras("guest", "0000");
		Run("wait EditText");
		ViewGroup root = (ViewGroup) _mPhone.Activity().findViewById(R.id.game_root_view);
		assertEquals("guest", ((EditText) root.getChildAt(0)).getText().toString());
		assertEquals("0000", ((EditText) root.getChildAt(1)).getText().toString());
		Has(Log(), "EditText: guest", "EditText: ****");
	}
}
