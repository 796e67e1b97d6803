/*
 * Hosts the game's REngine in an Android activity and forwards lifecycle and input to it. onCreate
 * checks for the older package, keeps the screen on and builds the engine. onResume starts it,
 * onPause stops it, onDestroy releases it, the menu key opens its options, and a close request
 * goes to it. Each forward first checks the engine field, which onDestroy clears.
 */
package normeren.android.PK5.Activity.GONTD01.F002;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.example.android.apis.JMMAndroidActivity;
import com.example.android.apis.JManager;

import normeren.android.PK5.Engine.REngine;

public class PK5Activity extends JMMAndroidActivity
	implements REngine.REngineListen{
	
	static final String OLD_PACKAGE = "normeren.android.PK5.Activity.GONTD01.F";
	
	private REngine _mEngine;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (OLD_PACKAGE != null){
    		JManager.APKCheckAndUninstall(this, OLD_PACKAGE,
    				"已安裝舊版本，是否要移除舊版？\r\nYou have older version, if you want to remove the older version?");
    	}
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The activity itself is passed twice, once as the REngine.REngineListen listener, along
        // with _mUI from the base class.
        _mEngine = new REngine(this, this, _mUI);
    }
    
    @Override
    protected boolean OnClose(){
    	if (_mEngine != null){
    		_mEngine.OnClose();
    	} else {
    		// Without an engine there is nothing to shut down, so the activity finishes directly.
    		finish();
    	}
    	return false;
    }
    
    @Override
	protected void onResume() {
    	if (_mEngine != null){
    		_mEngine.OnStart();
    	}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (_mEngine != null){
			_mEngine.OnStop();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		REngine eng = _mEngine;
		// The field is cleared before Release so that callbacks arriving later see null and skip
		// the engine.
		_mEngine = null;
		if (eng != null){
			eng.Release();
		}
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		REngine eng = _mEngine;
		if (KeyEvent.KEYCODE_MENU == keyCode && eng != null){
			eng.OnOption();
	    }
		return super.onKeyDown(keyCode, event);
	}
}
