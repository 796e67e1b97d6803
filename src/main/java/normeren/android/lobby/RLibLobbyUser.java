/*
 * Holds the lobby user's name and password in static fields, shared by every row. Start reads them
 * from the launching intent's extras, and ShellGame passes them on to a launched game under the
 * same keys. This lets one game hand the login on to the next.
 */
package normeren.android.lobby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.android.apis.JMMAndroidActivity;

class RLibLobbyUser 
{
	// Extras keys used to pass the user name and password between games
	private final static String USER_KEY = "USER";
	private final static String PASS_KEY = "PASS";
	
	private static Activity _mActivity = null;
	
	private static String _mUser = null;
	private static String _mPass = null;
	
	public static void Start(Activity inActivity)
	{
		_mActivity = inActivity;
		Intent intent = _mActivity.getIntent();
		
		if(intent != null)
		{	
			Bundle b = intent.getExtras();
			
			if(b != null)
			{
				String user = b.getString(USER_KEY);
				String pass = b.getString(PASS_KEY);
				
				// Both extras must be present; otherwise any earlier values are kept.
				if((user != null) && (pass != null))
				{
					_mUser = user;
					_mPass = pass;
				}
			}
		}
		
	}
	
	public static boolean Is()
	{
		if((_mUser != null) && (_mPass != null))
			return true;
		return false;
	}

	public static String User() { return _mUser; }
	public static String Pass() { return _mPass; }
	
	public static boolean ShellGame(String inPackage)
	{
		Bundle inBundle = new Bundle();
		// Values may be null if no user was set; they are put in the bundle unchanged.
		inBundle.putString(USER_KEY, _mUser);
		inBundle.putString(PASS_KEY, _mPass);
		return JMMAndroidActivity.StartApp(inPackage, inBundle);
	}

	public static void SetUser(String inUser , String inPass) 
	{
		_mUser = inUser;
		_mPass = inPass;
	}
}
