// A stand-in for the phone around the activity: the GL thread, touch screen and keys.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.apis.JMM;
import com.example.android.apis.JOpenGLDevice;
import com.example.android.apis.JOpenGLSurfaceViewEX;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import normeren.android.MAY.Lib.R;
import normeren.android.PK5.Activity.GONTD01.F002.PK5Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Builds PK5Activity under Robolectric and plays the device's part: the GL thread (surface
 * 1280x800, a frame every 16 ms of Robolectric's clock and about as long in real time), the touch
 * screen, the keys, the fingers on dialogs and the download manager's work. It prints what a
 * person would see: toasts, the dialog on top, the texts of the visible views, the debug texts,
 * the downloads finished, the activities opened, and on request the images the last frame drew.
 */
public class Phone
{
	public static final int W = 1280, H = 800, FRAME_MS = 16;
	private final PrintStream _mOut;
	private final ExecutorService _mGLThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GL"));
	private final StubGL10 _mGL = new StubGL10();
	private WebServer _mWeb = null;
	private GameServer _mGame = null;
	private Bundle _mExtras = null;
	private ActivityController<PK5Activity> _mController = null;
	private PK5Activity _mActivity = null;
	private JOpenGLSurfaceViewEX _mView = null;
	private GLSurfaceView.Renderer _mRenderer = null;
	private int _mFrame = 0;
	// what was printed last
	private int _mToasts = 0;
	private Dialog _mDialog = null;
	private String _mDialogText = null;
	private final Map<View, String> _mTexts = new LinkedHashMap<View, String>();
	private final List<TextView> _mDebug = new ArrayList<TextView>();
	private boolean _mFinished = false;
	private final StringBuilder _mPrinted = new StringBuilder();	// since the last command but wait

	/**
	 * The type that the phone's download provider gives for a downloaded .apk (Robolectric's
	 * download cursor has no type column); StartGame and GameSession run with it.
	 */
	@Implements(DownloadManager.class)
	public static class ApkType extends ShadowDownloadManager
	{
		/**
		 * Unlike Android's DownloadManager, which reports the MIME type stored for any download,
		 * this answers only from the request's destination path: the package-archive type when it
		 * ends in .apk, and null for any other path or an unknown id, whatever the download's
		 * status.
		 */
		@Implementation
		protected String getMimeTypeForDownloadedFile(long inId)
		{
			DownloadManager.Request r = getRequest(inId);
			return r != null && shadowOf(r).getDestination().getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : null;
		}
	}

	public Phone(PrintStream inOut)
	{
		_mOut = inOut;
	}

	/** Starts the web stand-in (stubs/web on 18080) and the game server (stubs/users.csv on 18081). */
	public Phone Servers() throws Exception
	{
		_mWeb = new WebServer().Start(18080, "stubs/web");
		_mGame = new GameServer();
		if (_mGame.Start(18081, "stubs/users.csv") != 0)
			throw new IllegalStateException("game server did not listen on 18081");
		return this;
	}

	/** Registers inPackage as installed, with a launcher activity (before or after the start). */
	public void Install(String inPackage) throws Exception
	{
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo pi = new PackageInfo();
		pi.packageName = inPackage;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = inPackage;
		shadowOf(pm).installPackage(pi);
		ComponentName main = new ComponentName(inPackage, inPackage + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
	}

	/** The USER/PASS extras a lobby passes (before the start). */
	public void Extras(String inUser, String inPass)
	{
		_mExtras = new Bundle();
		_mExtras.putString("USER", inUser);
		_mExtras.putString("PASS", inPass);
	}

	/** Seeds the game's random numbers (JMM's), so that a session deals the same cards again. */
	public void Seed(long inSeed) throws Exception
	{
		Field f = JMM.class.getDeclaredField("_mRandom");
		f.setAccessible(true);
		((Random) f.get(null)).setSeed(inSeed);
	}

	/** Builds and shows the activity, then creates and sizes the GL surface. */
	public PK5Activity Start() throws Exception
	{
		// Robolectric's MediaPlayer plays only the files it is told of: every sound, as JMediaPlayerBuffer copies it
		String cache = RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/wave/";
		File[] waves = new File("src/main/assets/wave").listFiles();
		for (File f : waves == null ? new File[0] : waves)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache + f.getName()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PK5Activity.class);
		if (_mExtras != null)
			intent.putExtras(_mExtras);
		_mController = Robolectric.buildActivity(PK5Activity.class, intent);
		_mActivity = _mController.setup().get();
		_mView = (JOpenGLSurfaceViewEX) ((ViewGroup) _mActivity.findViewById(R.id.opengl_view)).getChildAt(0);
		Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		_mRenderer = (GLSurfaceView.Renderer) f.get(_mView);
		// the debug texts, hidden or not: every text they are given
		for (int id : new int[] { R.id.debug_web_state, R.id.debug_game, R.id.debug_web_cmd }) {
			final TextView v = (TextView) _mActivity.findViewById(id);
			_mDebug.add(v);
			TextWatcher show = new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s)
				{
					mPrint(mAt() + (v.isShown() ? "" : "(hidden) ") + mName(v) + ": " + mOne(v.getText()));
				}
			};
			if (v.getText().length() > 0)
				show.afterTextChanged(null);
			v.addTextChangedListener(show);
		}
		// Unlike GLSurfaceView, which calls these from its own thread once an EGL surface exists,
		// they run once here, on the GL executor, with the fixed 1280x800 size and no EGLConfig.
		mOnGL(() -> {
			_mRenderer.onSurfaceCreated(_mGL, null);
			_mRenderer.onSurfaceChanged(_mGL, W, H);
		});
		mIdle();
		return _mActivity;
	}

	public PK5Activity Activity()
	{
		return _mActivity;
	}

	public StubGL10 GL()
	{
		return _mGL;
	}

	/** Stops the GL thread and the activity. */
	public void Close()
	{
		_mGLThread.shutdownNow();
		if (_mController != null && !_mFinished)
			_mController.pause().stop().destroy();
	}

	/** Stops the servers that Servers() started. */
	public void StopServers()
	{
		if (_mGame != null)
			_mGame.Stop();
		if (_mWeb != null)
			_mWeb.Stop();
	}

	private interface GLWork
	{
		void Run() throws Exception;
	}

	/** Runs inWork on the GL thread and waits for it. */
	private void mOnGL(GLWork inWork) throws Exception
	{
		try {
			_mGLThread.submit(() -> {
				inWork.Run();
				return null;
			}).get();
		} catch (ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** The main looper gets its 16 ms; the network gets about as long in real time. */
	private void mIdle() throws Exception
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		Thread.sleep(FRAME_MS);
		mShow();
	}

	/** inCount frames: each draws on the GL thread, then the main looper and the network run. */
	public void Frames(int inCount) throws Exception
	{
		// GLSurfaceView's render thread draws on its own, continuously or on request; here a frame
		// is drawn only when a command asks for one, and the main looper, the downloads and the
		// printing follow each frame in lockstep.
		for (int i = 0; i < inCount && !_mFinished; i++) {
			mOnGL(() -> {
				_mRenderer.onDrawFrame(_mGL);
				_mGL.Swap();
				_mGL.Files(_mView.GetDevice().GetTextureBuffer());
			});
			_mFrame++;
			mIdle();
			mDownloads();
		}
	}

	/**
	 * The download manager: each request the game enqueued and that has no final status yet is
	 * fetched from its address into its destination, marked successful (or failed) and announced
	 * with ACTION_DOWNLOAD_COMPLETE.
	 */
	private void mDownloads()
	{
		// Unlike Android's download manager, which downloads in the background, each pending
		// request is fetched whole and at once on the calling thread, with no request headers sent
		// and no retry or failure reason recorded.
		ShadowDownloadManager dm = shadowOf((DownloadManager) _mActivity.getSystemService(Context.DOWNLOAD_SERVICE));
		for (long id = 0; id < dm.getRequestCount(); id++) {
			ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(id));
			if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED)
				continue;
			try (InputStream in = new URL(r.getUri().toString()).openStream()) {
				File file = new File(r.getDestination().getPath());
				file.getParentFile().mkdirs();
				byte[] data = in.readAllBytes();
				Files.write(file.toPath(), data);
				r.setTotalSize(data.length);
				r.setBytesSoFar(data.length);
				r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
				mPrint(mAt() + "download: " + r.getUri() + " " + data.length + " bytes");
			} catch (Exception e) {
				r.setStatus(DownloadManager.STATUS_FAILED);
				mPrint(mAt() + "download: " + r.getUri() + " failed: " + e);
			}
			_mActivity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
	}

	/**
	 * Frames until a line printed since the script's last command other than wait holds inText (a
	 * toast, a text, a debug text ...; not what went), at most inMax.
	 */
	public void Wait(String inText, int inMax) throws Exception
	{
		for (int i = 0; _mPrinted.indexOf(inText) < 0; i++) {
			if (i == inMax || _mFinished)
				throw new IllegalStateException("not seen in " + inMax + " frames: " + inText);
			Frames(1);
		}
	}

	private void mPrint(String inLine)
	{
		_mOut.println(inLine);
		_mPrinted.append(inLine).append('\n');
	}

	/** A finger on inX,inY (back-buffer pixels): down in one frame, up in the next. */
	public void Tap(int inX, int inY) throws Exception
	{
		// A real finger is seen by whatever window is on top and usually moves between down and
		// up; this sends only a down and an up at one point, a frame apart, to the activity alone,
		// so taps are refused while a dialog shows.
		if (mTop() != null)
			throw new IllegalStateException("a dialog is on top: press it with dialog TEXT");
		JOpenGLDevice dev = _mView.GetDevice();
		int[] at = new int[2];
		_mView.getLocationInWindow(at);
		float x = at[0] + dev.BackToViewScaleW(inX), y = at[1] + dev.BackToViewScaleH(inY);
		long down = SystemClock.uptimeMillis();
		mTouch(down, MotionEvent.ACTION_DOWN, x, y);
		Frames(1);
		mTouch(down, MotionEvent.ACTION_UP, x, y);
		Frames(1);
	}

	private void mTouch(long inDown, int inAction, float inX, float inY)
	{
		MotionEvent e = MotionEvent.obtain(inDown, SystemClock.uptimeMillis(), inAction, inX, inY, 0);
		_mActivity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses and releases key inName (BACK, MENU, ...) on the dialog on top or the activity. */
	public void Key(String inName) throws Exception
	{
		// keyCodeFromString takes the constant's name, so BACK becomes KEYCODE_BACK; both events
		// carry the same time and no repeat, so a long press can't be made.
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + inName);
		if (code == KeyEvent.KEYCODE_UNKNOWN)
			throw new IllegalArgumentException("unknown key " + inName);
		Dialog top = mTop();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent e = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
			if (top != null)
				top.dispatchKeyEvent(e);
			else
				_mActivity.dispatchKeyEvent(e);
		}
		Frames(1);
	}

	/** Types inUser and inPass into the login screen's two fields. */
	public void Type(String inUser, String inPass) throws Exception
	{
		List<EditText> fields = new ArrayList<EditText>();
		mFind((ViewGroup) _mActivity.findViewById(R.id.game_root_view), EditText.class, fields);
		if (fields.size() < 2)
			throw new IllegalStateException("no login fields on the screen");
		// setText fills the fields directly, without the key events or input-method commits that
		// typing on a keyboard would send, so only text watchers see the change.
		fields.get(0).setText(inUser);
		fields.get(1).setText(inPass);
		Frames(1);
	}

	/**
	 * Presses on the dialog on top the button, list item or other view whose text holds inText
	 * (case ignored), or with "image N" its N-th image that takes a tap.
	 */
	public void Dialog(String inText) throws Exception
	{
		Dialog top = mTop();
		if (top == null)
			throw new IllegalStateException("no dialog on top");
		String want = inText.toLowerCase();
		View hit = null;
		if (want.matches("image \\d+")) {
			List<ImageView> images = new ArrayList<ImageView>();
			mFind((ViewGroup) top.getWindow().getDecorView(), ImageView.class, images);
			images.removeIf(v -> !v.hasOnClickListeners());
			int n = Integer.parseInt(want.substring(6));
			hit = n >= 1 && n <= images.size() ? images.get(n - 1) : null;
		} else {
			if (top instanceof AlertDialog) {
				for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
					Button bn = ((AlertDialog) top).getButton(b);
					if (hit == null && bn != null && bn.isShown() && bn.getText().toString().toLowerCase().contains(want))
						hit = bn;
				}
				CharSequence[] items = ((AlertDialog) top).getListView() == null ? null : ((ShadowAlertDialog) Shadow.extract(top)).getItems();
				for (int i = 0; hit == null && items != null && i < items.length; i++) {
					if (items[i].toString().toLowerCase().contains(want)) {
						((ShadowAlertDialog) Shadow.extract(top)).clickOnItem(i);
						Frames(1);
						return;
					}
				}
			}
			List<TextView> views = new ArrayList<TextView>();
			mFind((ViewGroup) top.getWindow().getDecorView(), TextView.class, views);
			for (TextView v : views)
				if (hit == null && v.hasOnClickListeners() && v.getText().toString().toLowerCase().contains(want))
					hit = v;
		}
		if (hit == null)
			throw new IllegalStateException("nothing on the dialog matches " + inText);
		// performClick runs the click listener without any touch, so the view's touch handling and
		// pressed state are skipped.
		hit.performClick();
		Frames(1);
	}

	/**
	 * What the last frame drew, in order: "FILE X,Y WxH" (and tint, blending). A row of abutting
	 * digit images of one set (NAME_00.png .. NAME_09.png) reads as one number: "NAME_%02d.png «123» X,Y".
	 */
	public List<String> Screen()
	{
		List<String> out = new ArrayList<String>();
		Pattern tex = Pattern.compile("tex \\d+ ((.*?)(_0(\\d))?)\\.png (-?[\\d.]+),(-?[\\d.]+) ([\\d.]+)x([\\d.]+)(.*)");
		String file = null, set = null, digits = null;	// the picture before: its file; its digit set and the digits so far
		float x = 0, y = 0, w = 0, h = 0, step = 0;
		for (String line : _mGL.LastFrame()) {
			Matcher m = tex.matcher(line);
			if (!m.matches()) {
				out.add(line.substring(line.indexOf(' ', 4) + 1));
				file = null;
				continue;
			}
			float nx = Float.parseFloat(m.group(5)), ny = Float.parseFloat(m.group(6)), nw = Float.parseFloat(m.group(7)), nh = Float.parseFloat(m.group(8));
			boolean next = file != null && m.group(9).isEmpty() && ny == y && nh == h && nx == x + w;
			if (next && m.group(1).equals(file) && w % JOpenGLDevice.MAX_TEXTURE == 0 && (digits == null || digits.length() == 1)) {
				// the next tile of a big picture
				digits = null;
			} else if (next && digits != null && m.group(4) != null && m.group(2).equals(set) && nw == step) {
				// the next digit of a number drawn with pictures NAME_00 .. NAME_09
				digits += m.group(4);
			} else {
				out.add("");
				file = m.group(9).isEmpty() ? m.group(1) : null;
				set = m.group(2);
				digits = m.group(4);
				x = nx;
				y = ny;
				w = step = 0;
				h = nh;
			}
			w += nw;
			out.set(out.size() - 1, (digits != null && digits.length() > 1 ? set + "_%02d.png «" + digits + "»" : m.group(1) + ".png")
					+ " " + mNum(x) + "," + mNum(y) + " " + mNum(w) + "x" + mNum(h) + m.group(9));
			if (step == 0)
				step = nw;
		}
		return out;
	}

	/**
	 * One script line: frames N, wait TEXT, tap X Y, key NAME, type USER PASS, dialog TEXT,
	 * install PKG, extras USER PASS, seed N, screen; "#" lines are printed as they are. The activity starts at
	 * the first line that is not install, extras or seed.
	 */
	public void Run(String inLine) throws Exception
	{
		String line = inLine.trim();
		if (line.isEmpty())
			return;
		if (line.startsWith("#")) {
			_mOut.println(line);
			return;
		}
		_mOut.println("> " + line);
		if (!line.startsWith("wait"))
			_mPrinted.setLength(0);
		String[] a = line.split("\\s+");
		String rest = line.substring(a[0].length()).trim();
		if (a[0].equals("install") && a.length == 2) {
			Install(a[1]);
			return;
		}
		if (a[0].equals("extras") && a.length == 3) {
			Extras(a[1], a[2]);
			return;
		}
		if (a[0].equals("seed") && a.length == 2) {
			Seed(Long.parseLong(a[1]));
			return;
		}
		if (_mActivity == null)
			Start();
		if (a[0].equals("frames") && a.length == 2)
			Frames(Integer.parseInt(a[1]));
		else if (a[0].equals("tap") && a.length == 3)
			Tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
		else if (a[0].equals("key") && a.length == 2)
			Key(a[1]);
		else if (a[0].equals("type") && a.length == 3)
			Type(a[1], a[2]);
		else if (a[0].equals("dialog") && a.length >= 2)
			Dialog(rest);
		else if (a[0].equals("wait") && a.length >= 2)
			Wait(rest, 1000);
		else if (a[0].equals("screen") && a.length == 1) {
			for (String s : Screen())
				_mOut.println("  " + s);
		} else
			throw new IllegalArgumentException("unknown command: " + line);
	}

	/** Runs every line of script file inPath. */
	public void Script(String inPath) throws Exception
	{
		for (String line : Files.readAllLines(Paths.get(inPath)))
			Run(line);
	}

	/** The dialog shown last that still shows, or null. */
	private static Dialog mTop()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	private static <T extends View> void mFind(ViewGroup inRoot, Class<T> inClass, List<T> outViews)
	{
		for (int i = 0; inRoot != null && i < inRoot.getChildCount(); i++) {
			View v = inRoot.getChildAt(i);
			if (inClass.isInstance(v) && v.isShown())
				outViews.add(inClass.cast(v));
			if (v instanceof ViewGroup)
				mFind((ViewGroup) v, inClass, outViews);
		}
	}

	/** Prints what changed on the screen since the last look. */
	private void mShow()
	{
		String at = mAt();
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; _mToasts < toasts.size(); _mToasts++)
			mPrint(at + "toast: " + mOne(mToastText(toasts.get(_mToasts))));
		for (Intent i; (i = shadowOf(_mActivity).getNextStartedActivity()) != null; )
			mPrint(at + "opens: " + i.getAction() + (i.getData() != null ? " " + i.getData() : "")
					+ (i.getPackage() != null ? " " + i.getPackage() : "") + (i.getExtras() != null ? " " + i.getExtras() : ""));
		Dialog top = mTop();
		String text = top == null ? null : mDialogText(top);
		if (top != _mDialog || (text != null && !text.equals(_mDialogText))) {
			mPrint(at + (top == null ? "dialog closed" : "dialog: " + text));
			_mDialog = top;
			_mDialogText = text;
		}
		// the visible texts and pictures, on the activity and the dialogs (the debug views have watchers)
		List<View> views = new ArrayList<View>();
		mFind((ViewGroup) _mActivity.getWindow().getDecorView(), View.class, views);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// an AlertDialog's own view (title, message, buttons and items are in the line above)
			View own = d instanceof AlertDialog ? ((ShadowAlertDialog) Shadow.extract(d)).getView() : d.getWindow().getDecorView();
			if (d.isShowing() && own instanceof ViewGroup)
				mFind((ViewGroup) own, View.class, views);
		}
		views.removeIf(v -> _mDebug.contains(v) || !(v instanceof TextView || v instanceof ImageView));
		for (View v : views) {
			String s = mText(v);
			if (!s.equals(_mTexts.get(v)) && !(s.isEmpty() && _mTexts.get(v) == null && !(v instanceof EditText)))
				mPrint(at + mName(v) + ": " + (s.isEmpty() ? "(empty)" : s));
			_mTexts.put(v, s);
		}
		for (View v : new ArrayList<View>(_mTexts.keySet())) {
			if (!views.contains(v)) {
				if (!_mTexts.get(v).isEmpty() || v instanceof EditText)
					_mOut.println(at + "gone: " + mName(v) + ": " + (_mTexts.get(v).isEmpty() ? "(empty)" : _mTexts.get(v)));
				_mTexts.remove(v);
			}
		}
		if (_mActivity.isFinishing() && !_mFinished) {
			_mFinished = true;
			mPrint(at + "the activity finished");
		}
	}

	private static String mNum(float inV)
	{
		return inV == (int) inV ? Integer.toString((int) inV) : Float.toString(inV);
	}

	/** The game clock at the last frame, as each printed line starts. */
	private String mAt()
	{
		return String.format("  %6.2fs ", _mFrame * FRAME_MS / 1000.0);
	}

	/** What a person sees of a text view (a password as stars) or a picture (its size). */
	private static String mText(View inView)
	{
		if (inView instanceof ImageView) {
			Drawable d = ((ImageView) inView).getDrawable();
			return d == null ? "" : "picture " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
		}
		TextView v = (TextView) inView;
		String s = mOne(v.getText());
		return (v.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD ? s.replaceAll(".", "*") : s;
	}

	/** The view's id name, else its class. */
	private static String mName(View inView)
	{
		return inView.getId() == View.NO_ID ? inView.getClass().getSimpleName() : inView.getResources().getResourceEntryName(inView.getId());
	}

	private static String mToastText(Toast inToast)
	{
		try {
			Field f = ShadowToast.class.getDeclaredField("text");
			f.setAccessible(true);
			return (String) f.get(Shadow.extract(inToast));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static String mDialogText(Dialog inDialog)
	{
		StringBuilder s = new StringBuilder();
		if (inDialog instanceof AlertDialog) {
			ShadowAlertDialog d = Shadow.extract(inDialog);
			if (d.getTitle() != null && d.getTitle().length() > 0)
				s.append("title «").append(mOne(d.getTitle())).append("» ");
			if (d.getMessage() != null && d.getMessage().length() > 0)
				s.append("message «").append(mOne(d.getMessage())).append("» ");
			for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				Button bn = ((AlertDialog) inDialog).getButton(b);
				if (bn != null && bn.getVisibility() == View.VISIBLE)
					s.append("[").append(bn.getText()).append("] ");
			}
			if (((AlertDialog) inDialog).getListView() != null)
				s.append("items ").append(Arrays.toString(d.getItems()));
			if (d.getView() != null)
				s.append("over a view:");
		}
		return s.toString().trim();
	}

	/** inText on one line. */
	private static String mOne(CharSequence inText)
	{
		return inText == null ? "" : inText.toString().replaceAll("\\s*[\r\n]+\\s*", " | ").trim();
	}
}
