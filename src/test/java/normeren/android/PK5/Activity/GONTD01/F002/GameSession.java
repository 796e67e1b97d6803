/*
 * Base for activity tests on a Robolectric landscape 1280x800 configuration. Each test gets a
 * Phone that prints into a byte buffer, and servers are started before and stopped after unless
 * Servers() returns false. Begin clears the lobby user statics by reflection before starting
 * servers; End closes the activity once and stops the servers. Run, Log and Screen read back what
 * the phone printed or drew, while Has, HasNot and Get serve the asserts.
 */
package normeren.android.PK5.Activity.GONTD01.F002;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Phone;

/**
 * PK5Activity on the phone stand-in, with both server stand-ins (18080, 18081) unless a test
 * starts otherwise; what the phone prints is kept for the asserts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = Phone.ApkType.class)
public abstract class GameSession {
	private final ByteArrayOutputStream _mLog = new ByteArrayOutputStream();
	/**
	 * The autoflushing PrintStream writes everything the phone prints into _mLog as UTF-8.
	 */
	protected Phone _mPhone = new Phone(new PrintStream(_mLog, true, UTF_8));
	private boolean _mClosed = false;

	/** Whether @Before starts the stand-in servers. */
	protected boolean Servers() {
		return true;
	}

	@Before
	public void Begin() throws Exception {
		// a lobby's USER/PASS lives in statics that a phone's new process would not have
		Class<?> user = Class.forName("normeren.android.lobby.RLibLobbyUser");
		for (String f : new String[] { "_mUser", "_mPass" }) {
			Field fd = user.getDeclaredField(f);
			fd.setAccessible(true);
			// The first null selects the static field and the second clears it.
			fd.set(null, null);
		}
		if (Servers())
			_mPhone.Servers();
	}

	@After
	public void End() {
		Close();
		_mPhone.StopServers();
	}

	/** Pauses, stops and destroys the activity (once). */
	protected void Close() {
		// _mClosed makes a second call, such as a test's own Close before End, do nothing.
		if (!_mClosed)
			_mPhone.Close();
		_mClosed = true;
	}

	/** Runs script lines (README's commands) and gives what the phone printed meanwhile. */
	protected String Run(String... inLines) throws Exception {
		// The log length before the lines marks where this run's output starts.
		int from = Log().length();
		for (String line : inLines)
			_mPhone.Run(line);
		return Log().substring(from);
	}

	protected String Log() {
		// Decodes the whole buffer on every call.
		return new String(_mLog.toByteArray(), UTF_8);
	}

	/** The images the last frame drew, one a line. */
	protected String Screen() {
		return String.join("\n", _mPhone.Screen());
	}

	/** Asserts that inText holds each part. */
	protected static void Has(String inText, String... inParts) {
		for (String p : inParts)
			assertTrue("no «" + p + "» in:\n" + inText, inText.contains(p));
	}

	protected static void HasNot(String inText, String... inParts) {
		for (String p : inParts)
			assertTrue("«" + p + "» in:\n" + inText, !inText.contains(p));
	}

	/** Field inName of inObject (declared in its class or a superclass). */
	@SuppressWarnings("unchecked")
	protected static <T> T Get(Object inObject, String inName) throws Exception {
		// Walks up from the runtime class; at a class without a superclass, the
		// NoSuchFieldException is rethrown.
		for (Class<?> c = inObject.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(inName);
				f.setAccessible(true);
				return (T) f.get(inObject);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}
}
