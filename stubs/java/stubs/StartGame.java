// The start: runs the game under Robolectric with the stand-ins, driven by the script named by -Dscript.
package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test (its name doesn't end in Test, so `mvn test` leaves it out): stubs/start runs it with
 * -Dtest=StartGame -Dscript=FILE. It starts both servers, plays the script on a Phone and prints
 * the session; an unknown command or any exception fails it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = Phone.ApkType.class)
public class StartGame
{
	@Test
	public void Play() throws Exception
	{
		String script = System.getProperty("script");
		if (script == null)
			throw new IllegalArgumentException("no script: -Dscript=FILE");
		Phone phone = new Phone(System.out);
		try {
			phone.Servers();
			phone.Script(script);
		} finally {
			// the servers stay up until the JVM ends (stopping the game server prints its closed socket)
			phone.Close();
		}
	}
}
