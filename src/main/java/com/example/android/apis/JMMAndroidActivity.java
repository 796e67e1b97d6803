/*
 * Base activity that runs full screen without a title bar and keeps the most recently constructed
 * instance in a static field. Static helpers use that field as their Context for toasts, links,
 * launching other apps and name and version lookups. Key, touch and tap input is routed to a JMMUI
 * object created in onCreate, and subclasses call StartGesture to also get single and double tap
 * reports. The static helpers need an instance to have been constructed first, and the input
 * handlers need onCreate to have run. Destroying the activity ends the whole process.
 */
package com.example.android.apis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class JMMAndroidActivity extends Activity
{
	/**
	 * Shared by every static helper. Each new instance overwrites it and nothing clears it, so it
	 * refers to the last one built, even after that one has finished.
	 */
	private static Activity _mActivity = null;
	private GestureDetector _mGestureDetector = null; 
	protected JMMUI _mUI = null;
	// #########################################################
	// 使用本系統才可使用else與下方功能
	// #########################################################
	public JMMAndroidActivity()	{
		_mActivity = this;
	}
	// #########################################################
	// 處理
	// #########################################################
	public static Activity GetActivity() {return _mActivity; }

	public static String GetVersion()	{
		String out = "1.0";
		try {
			Activity activity = _mActivity;
		     // The "1.0" default is kept only when this lookup throws.
		     PackageInfo  pinfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(),0 );
		     out = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }	
		return out;
	}

	public static void ShowToast(String inText)	{
		if ( inText != null )	{
			Toast.makeText(_mActivity, inText , Toast.LENGTH_SHORT ).show();
		}
	}
	public static void LinkHttp( String inHttp )	{
		// Hands the parsed URI to whichever installed app handles ACTION_VIEW for it.
		_mActivity.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse( inHttp )) );
	}
	public static boolean StartApp( String inPackage, Bundle inBundle )	{
		boolean out = false;
		// Returns false without starting anything when the package is not installed or has no
		// launcher activity.
		if ( !IsAppInstalled( inPackage ) )	{
			// 未安裝則不啟動
		}	else	{
			Intent launchIntent = _mActivity.getPackageManager().
								getLaunchIntentForPackage( inPackage );
			if ( launchIntent == null )	{
				return out;
			}
	        // The extras are copied onto the launch intent, so the started app reads them from the
	        // Intent it receives.
	        if ( inBundle != null )	{
	        	launchIntent.putExtras( inBundle );
	        }
	 		_mActivity.startActivity( launchIntent );
			out = true;
		}
		return out;
	}
	public static boolean IsAppInstalled( String inPackage )	{
		PackageManager pm = _mActivity.getPackageManager();
		boolean app_installed = false;
		try	{
			// The lookup throws NameNotFoundException for a package that is not installed, which
			// is the only path to false.
			pm.getPackageInfo(inPackage, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}	catch ( PackageManager.NameNotFoundException e ) {
			app_installed = false;
		}
		return app_installed;
	}
	public static void QuitApp()	{
		// An empty view replaces the layout before finish, so the old content is no longer shown
		// while the activity closes.
		_mActivity.setContentView( new View(_mActivity) );
		_mActivity.finish();
	}
	// #########################################################
	// 特別處理
	// #########################################################
    public void SendNotification( Class<?> inClass, int inIconId, String inContent, String inTickerText )	{
    	// 狀態小圓圈
    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// 啟動intent
        Intent notifyIntent = new Intent( this, inClass );
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent appIntent = PendingIntent.getActivity( this, 0, notifyIntent, 0 );
        Notification notification = new Notification();
        notification.icon = inIconId;
        notification.tickerText = inTickerText;
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The activity title is used as the heading and inContent as the body; tapping the
        // notification fires appIntent.
        notification.setLatestEventInfo( this, getTitle(), inContent, appIntent );
        // The id is fixed at 0, so each call replaces the previous notification instead of adding
        // another.
        notificationManager.notify(0, notification);
	}

    public int GetPhotoIndex()	{
        // getPreferences is scoped to this activity class, so the counter is separate for each
        // activity class.
        final SharedPreferences cSP = getPreferences(MODE_PRIVATE);
        int out = 0;
        if ( cSP.contains("SYS_PHOTO_INDEX") )
        {
        	out = cSP.getInt( "SYS_PHOTO_INDEX", 0 );
        }
        // A missing key counts as 0, so the first call returns 1, the next 2, and so on. The new
        // value is committed synchronously before it is returned.
        out ++;
        {
            SharedPreferences.Editor edit=cSP.edit();
            edit.putInt( "SYS_PHOTO_INDEX", out );
         edit.commit();
        }
        return out;
    }
	/**
	 * Each null argument is left out of the dialog, and both buttons only dismiss it.
	 */
	public void MessageBox(String inMessage, String inTitle, String inOk, String inError)	{
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        if ( inTitle != null )
        	builder.setTitle( inTitle );
        if ( inMessage != null )
        	builder.setMessage( inMessage );
        if ( inOk != null )
        	builder.setPositiveButton(inOk, null);
        if ( inError != null )
        	builder.setNegativeButton( inError, null);
        builder.show();
	}
	// 是否讓game cpu繼續作動
	public boolean GameRun()	{
		// Always false here; subclasses may override it to report whether game work should
		// continue.
		return false;
	}
    public void Vibrator( long inTime )	{
    	Vibrator cVibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    	// The duration is in milliseconds, and a null service lookup skips the vibration.
    	if ( cVibrator != null )
        cVibrator.vibrate( inTime );
   	}
    // 處理關閉螢幕
    public void ScreenOff()	{
    	// Each call registers another receiver. When the screen turns off, every receiver
    	// registered this way calls finish on this activity.
    	registerReceiver(new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                        finish();
                }
        },
        new IntentFilter( Intent.ACTION_SCREEN_OFF) );
    }
	// #########################################################
	// UI
	// #########################################################

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // 沒有title
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // 取消狀態列
        Window window = getWindow();
        // The fullscreen flag hides the status bar. The title bar was already removed by the
        // feature request above, which has to run before any content view is set.
        window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        // Created here, so the key and touch handlers that use _mUI depend on onCreate having run.
        _mUI = new JMMUI();
    }
    public void StartGesture() 	{
        // Creating the detector only once makes repeated calls harmless, and EndGesture drops it
        // so onTouchEvent stops feeding it.
        if ( _mGestureDetector == null ) {
        	_mGestureDetector = new GestureDetector( this, new GestureListener() );
        }
    }
    public void EndGesture() 	{
    	_mGestureDetector = null;
    }
    // #########################################################
    // 結束
    // #########################################################
    protected boolean OnClose() {
        // The default finishes and returns true, which lets onKeyDown pass Back on to the
        // framework; an override returning false sends Back to _mUI instead.
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
 
    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
 
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        	// Ends the whole process after normal teardown, so any other component running in it
        	// stops too.
        	android.os.Process.killProcess( android.os.Process.myPid() );
	    }
    // #########################################################
    // 按鍵
    // #########################################################

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because of the short-circuit, OnClose is called only for Back. When it returns true the
        // framework's default handling runs. Every other key, and Back when OnClose returns false,
        // goes to _mUI and is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && OnClose()) {
            return super.onKeyDown(keyCode, event);
        }
        _mUI.OnKeyDown( keyCode, event );
        return false;
    }


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up events always go to _mUI and are reported as unhandled.
		_mUI.OnKeyUp( keyCode, event );
		return false;
	}
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return  super.onKeyMultiple(keyCode, repeatCount, event);
	}
    // #########################################################
    // 手勢
    // #########################################################
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // The detector sees each event first, so its tap callbacks reach _mUI before _mUI gets the
        // raw event; the return value still comes from the base class.
        if ( _mGestureDetector != null ) {
            _mGestureDetector.onTouchEvent( event );
        }
    	_mUI.OnTouchEvent( event );
        return super.onTouchEvent( event );
    }

	
    /**
     * Turns the detector's confirmed single taps and its double taps into calls on _mUI.
     * onSingleTapConfirmed fires only after the double-tap timeout has passed, so a double tap
     * does not also report a single tap.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // event when single tap is confirmed
        @Override
        public boolean onSingleTapConfirmed( MotionEvent e ) {
        	_mUI.SetTapSingle();
            return super.onSingleTapUp(e);
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	_mUI.SetTapDouble();
        	return true;
        }
    }
    // #########################################################
    // 取得元件
    // #########################################################
    public <T> T GetView(final int inId, final T inT)
    {
        // inT is never read; it only lets the caller fix T by inference. The cast is unchecked, so
        // a wrong T shows up as a ClassCastException where the result is used.
        return (T) findViewById(inId);
    }

    // #########################################################
    // 相關資訊
    // #########################################################
    public double GetScreenInch()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( dm );
        // Dividing pixels by dots per inch gives the inches on each side, and the diagonal follows
        // by Pythagoras. Example: 720 by 1280 pixels at 320 dpi gives 2.25 and 4 inches, so
        // sqrt(5.0625 + 16) ≈ 4.59.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);// 屏幕尺寸
    }

    public static String GetApplicationName() {
        final Activity act = _mActivity;
        final ApplicationInfo applicationInfo = act.getApplicationInfo();
        final int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is used;
        // otherwise the string resource is resolved for the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : act.getString(stringId);
    }

    public static String GetApplicationVersion() {
        final Activity act = _mActivity;
        // Stays "version:err" only when the package lookup throws.
        String out = "version:err";
        try {
            final PackageInfo packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            out = packageInfo.versionName;

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return out;
    }

    public static String GetApplicationNameAndVersion() {
        // Gives the name followed by the version in parentheses, for example "Name (2.0)".
        return String.format("%s (%s)", GetApplicationName(), GetApplicationVersion() );
    }
    
}
