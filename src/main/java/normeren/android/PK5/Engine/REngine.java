/*
 * Wires the activity to the card game. The constructor builds a socket client, the UI, the message
 * layer and a game process in dependency order, then starts the game and the web check. The UI's
 * frame callbacks forward to the game process, and socket events become login screens or an update
 * dialog. The listener methods serve asset CSVs and file streams to the game classes. The
 * activity's lifecycle reaches the view, sound and socket through OnStart, OnStop, OnClose and
 * Release.
 */
package normeren.android.PK5.Engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.example.android.apis.JMMAlertDialog;
import com.example.android.apis.JMMAndroidActivity;
import com.example.android.apis.JMMFile;
import com.example.android.apis.JMMInterface;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JMMUI;
import com.example.android.apis.JOpenGLSurfaceViewEX;

import normeren.android.MAY.Lib.R;
import normeren.android.lobby.RLibLobbyEngine;
import normeren.android.system.RLibSystemMessage;
import normeren.android.system.RLibSystemUI;

/**
 * Joins the activity to the game: builds the link, the UI, the messages and the game process,
 * serves the assets and starts the web check.
 */
public class REngine implements REngineListen, RLibSystemUI.RLibSystemUIListen, RSockClient.RSockClientListen {
	private static final String SOCK_CSV = "point/RSock.csv";		// IP=, PORT=, NAME=, HTTP_NAME= ...
	private static final String LOBBY_CSV = "point/RLobby.csv";	// HTTP=, TITLE=
	private final Activity _mActivity;
	private final RSockClient _mSock;
	private final RUI _mUI;
	private final RLibSystemMessage _mMSG;
	private final RGameRun _mGame;
	private final JOpenGLSurfaceViewEX _mView;
	/**
	 * Streams are opened relative to the assets folder; image loaders get this object through
	 * FileListen.
	 */
	private final JMMInterface.IFile _mFile = new JMMInterface.IFile() {
		@Override
		public java.io.InputStream Open(String inPath) {
			return JMMFile.OpenAssetsFile(_mActivity, inPath);
		}
	};

	/** What PK5Activity gives the engine besides itself as the Activity. */
	public interface REngineListen {
	}

	public REngine(Activity inActivity, REngineListen inListen, JMMUI inUI) {
		_mActivity = inActivity;
		// A lobby that started this game passes USER/PASS; they become the login defaults.
		RLibLobbyEngine.StartLobbyEngine(inActivity);
		// The lobby engine is started first so User() and Pass() already hold its values when the
		// socket client is built.
		_mSock = new RSockClient("7PK", this, this, LoadCSV(SOCK_CSV), true, RLibLobbyEngine.User(), RLibLobbyEngine.Pass());
		_mUI = new RUI(inActivity, this, inUI, _mSock);
		// The activity's layout must already be set, because the GL view is taken as the first
		// child of opengl_view.
		_mView = (JOpenGLSurfaceViewEX)((ViewGroup)inActivity.findViewById(R.id.opengl_view)).getChildAt(0);
		_mMSG = new RLibSystemMessage(_mUI, JMMAndroidActivity.GetApplicationNameAndVersion());
		// Built after the message layer, UI and socket it needs, and started before the web check
		// begins.
		_mGame = new RGameRun(this, _mMSG, _mUI, _mSock);
		_mGame.RProc_Start();
		_mSock.StartWEB();
	}
	//--------------------------------------------------------------------
	// REngineListen
	@Override
	public void StartLobby(final int inLanguage) {
		// Called from the GL thread; the lobby builds views.
		_mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new lobby is built on each call and given the socket's current user and
				// password, so a login done here carries over.
				new RLibLobbyEngine(_mActivity, null, inLanguage, LoadCSV(LOBBY_CSV), _mSock.User(), _mSock.Pass());
			}
		});
	}
	@Override
	public Activity GetActivity() {
		return _mActivity;
	}
	@Override
	public JMMStringArray LoadCSV(String inPath) {
		JMMStringArray csv = new JMMStringArray();
		// Loaded anew on every call; nothing is cached.
		csv.LoadAssetsCSV16(_mActivity, inPath);
		return csv;
	}
	@Override
	public JMMInterface.IFile FileListen() {
		return _mFile;
	}
	@Override
	public void OnCloseNoCheck() {
		// Release comes first so the socket is closed and playback stopped before the activity
		// finishes.
		Release();
		JMMAndroidActivity.QuitApp();
	}
	//--------------------------------------------------------------------
	// RUI: the GL view's frames drive the game
	@Override
	public void RLibSystemUI_OnStart() {
		_mGame.RProc_Start();
	}
	@Override
	public void RLibSystemUI_OnRun() {
		_mGame.RProc_Run();
	}
	@Override
	public void RLibSystemUI_OnReset() {
		_mGame.RProc_Reset();
	}
	@Override
	public void RLibSystemUI_OnEnd() {
		_mGame.RProc_End();
	}
	//--------------------------------------------------------------------
	// RSockClient
	@Override
	public void RSockClientListen_OnShowLogin() {
		// A null text shows the login without an error line; OnLoginError passes the socket's text
		// instead.
		_mGame.ShowLogin(null);
	}
	@Override
	public void RSockClientListen_OnLoginError(String inText) {
		_mGame.ShowLogin(inText);
	}
	@Override
	public void RSockClientListen_OnCheckError() {
		// The version check failed: offer the new version and, when allowed, play on.
		AlertDialog.Builder b = new AlertDialog.Builder(_mActivity);
		b.setMessage(_mSock.CheckErrorString());
		// Each button appears only when the socket allows that choice; with neither, the dialog
		// holds just the message.
		if (_mSock.IsCheckErrorDownload()) {
			b.setPositiveButton("下載(Download)", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_mSock.StartDownload();
				}
			});
		}
		if (_mSock.IsCheckErrorPlay()) {
			b.setNegativeButton("遊戲(Play)", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_mGame.ShowLogin(null);
				}
			});
		}
		b.show();
	}
	//--------------------------------------------------------------------
	// PK5Activity
	public void OnClose() {
		// Asks first; the data value 0 comes back to the listener unused, and only the OK choice
		// quits.
		new JMMAlertDialog(_mActivity, null, "是否離開遊戲？\r\nExit the game?", 0, new JMMAlertDialog.JMMAlertDialogListen() {
			@Override
			public void JMMAlertDialogListen_OnOK(int inData) {
				OnCloseNoCheck();
			}
		}).ShowMessage();
	}
	public void OnStart() {
		// Paired with OnStop, which pauses the same view and stops the same sound.
		_mView.OnResume();
		_mUI.PlaySound();
	}
	public void OnStop() {
		_mView.OnPause();
		_mUI.StopSound();
	}
	public void OnOption() {
		_mGame.OnOption();
	}
	public void Release() {
		// Closes the socket, then stops the UI's playback through PlayNull and WaveStop;
		// OnCloseNoCheck calls it before quitting.
		_mSock.Close();
		_mUI.PlayNull();
		_mUI.WaveStop();
	}
}
