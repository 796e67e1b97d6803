/*
 * Sets up the game screen and turns game events into sound clips. The constructor points the three
 * inherited sound buffers at the cache directory, loads the main layout, places a 1280x800 OpenGL
 * surface view in its opengl_view container and prepares three debug text views. The Play methods
 * only choose an asset name and pass it to the inherited mPlayWave or mPlayMusic, except
 * PlayCaseRun, which drives the wave buffer itself. _mShowCardSoundIndex is the only state kept
 * between calls.
 */
package normeren.android.PK5.Engine;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.apis.JMMUI;
import com.example.android.apis.JMediaPlayer;
import com.example.android.apis.JOpenGLSurfaceViewEX;

import normeren.android.MAY.Lib.R;
import normeren.android.system.RLibSystemUI;

public class RUI extends RLibSystemUI {
    private final RSockClient    _mSock;     
    private final FrameLayout    _mRootView;
    /**
     * Position in the four-clip rotation used by PlayShowCard; it stays within 0 to 3.
     */
    private       int            _mShowCardSoundIndex = 0;
	//---------------------------------------------------------------------------------------------------

	public RUI(Activity inActivity,RLibSystemUIListen inListen,JMMUI inUI,RSockClient inSock) {
		super(inActivity,inListen,inUI);
		
		_mSock = inSock;
		_mSoundBuffer.SetTempDirectory(GetCacheDir());
		_mWaveBuffer.SetTempDirectory(GetCacheDir());
		
        _mSpeechBuffer.SetTempDirectory(GetCacheDir());
        
		// The layout must be set before the findViewById calls below, because they search the
		// activity's content view.
		_mActivity.setContentView(R.layout.rdlg_main);
		
		_mView = new JOpenGLSurfaceViewEX(inActivity,this,1280,800);
		_mLayout = (LinearLayout)_mActivity.findViewById(R.id.opengl_view);
		_mLayout.addView(_mView);
		
		_mRootView = (FrameLayout)_mActivity.findViewById(R.id.game_root_view);
		_mDlgTextView = (TextView)_mActivity.findViewById(R.id.debug_game);
		// Debug views start hidden. Only the game and command views are shown when RConfig.DEBUG
		// is set; the web state view stays hidden in every case here.
		_mDlgTextView.setVisibility(View.GONE);
		_mDlgTextView.setTextColor(Color.WHITE);
		_mDlgTextView.setBackgroundColor(Color.BLACK);
		if(RConfig.DEBUG) _mDlgTextView.setVisibility(View.VISIBLE);//debug mode
        
        _mDlgWEBStateTextView = (TextView)_mActivity.findViewById(R.id.debug_web_state);
        _mDlgWEBStateTextView.setVisibility(View.GONE);
        _mDlgWEBStateTextView.setTextColor(Color.WHITE);
        _mDlgWEBStateTextView.setBackgroundColor(Color.BLACK);
        _mDlgWEBStateTextView.setTextSize(24f);
        
        _mDlgWEBTextView = (TextView)_mActivity.findViewById(R.id.debug_web_cmd);
        _mDlgWEBTextView.setVisibility(View.GONE);
        _mDlgWEBTextView.setTextColor(Color.WHITE);
        _mDlgWEBTextView.setBackgroundColor(Color.BLACK);
        if(RConfig.DEBUG) _mDlgWEBTextView.setVisibility(View.VISIBLE);
	}
	public FrameLayout GetRootView() {
		return _mRootView;
	}
	public void PlayReady() {
		mPlayWave("02-7.mp3");
	}
	public void PlayError() {
		mPlayWave("WRONG.MP3");
	}
	
	//Ma3 sound
	public void PlayMoney() {
		mPlayWave("MONEY.MP3");
	}
	public void PlayShowCard(boolean isOpen) {
		if( isOpen ) {
			// The index is incremented before it is used, so the first open card plays 01-2-1.mp3,
			// then -2, -3, -0, and then -1 again.
			_mShowCardSoundIndex++;
			if(_mShowCardSoundIndex > 3) _mShowCardSoundIndex = 0;
			mPlayWave(
					"01-2-" + _mShowCardSoundIndex + ".mp3"
					);
		} else {
			mPlayWave("01-7.mp3");
		}
	}
	public void PlayBN() {
		mPlayWave("01-4.mp3");
	}
	/**
	 * The case id goes straight into the name: 3 gives 01-3.mp3, with no range check here.
	 */
	public void PlayNote(int inCaseId) {
		mPlayWave(
			String.format("01-%d.mp3",inCaseId)
		);
	}
	public void PlayWin(int inWinCase) {
		// Cases 1 to 10 choose one clip, grouped in pairs or threes; any other value chooses none
		// here.
		switch(inWinCase) {
		case 1:
		case 2:
		case 3:
			mPlayWave("02-1.mp3");
			break;
			
		case 4:
		case 5:
			mPlayWave("02-2.mp3");
			break;
			
		case 6:
		case 7:
			mPlayWave("02-3.mp3");
			break;
			
		case 8:
		case 9:
			mPlayWave("02-4.mp3");
			break;
			
		case 10:
			mPlayWave("02-5.mp3");
			break;
		}
		// This check is separate from the switch: 8 plays 02-4.mp3 and then 02-6.mp3, while 11
		// plays only 02-6.mp3.
		if( 7 <= inWinCase ) {
			mPlayWave("02-6.mp3");
		}
	}
	public void PlayCaseRun(boolean isStop) {
		String inStr = null;
		if( isStop ) inStr = "wave/09-1.mp3";
		else         inStr = "wave/09-6.mp3";
		// This path carries the wave/ prefix and is looked up in _mWaveBuffer directly instead of
		// going through mPlayWave.
		JMediaPlayer wave = _mWaveBuffer.Get(inStr);
		// On a miss, the whole wave buffer is cleared before the clip is created from the assets;
		// if creation also fails, nothing plays.
		if( wave == null ) {
			_mWaveBuffer.RemoveAll();
			wave = _mWaveBuffer.CreateByAssets(_mActivity.getAssets(), inStr);
		}
		if( wave != null ) {
			wave.SeekPlay(200);
		}
	}
    //---------------------------------------------------------------------------------------------------------
    public void PlayNote() {
    	
    }
    public void PlayHold() {
    }
    //---------------------------------------------------------------------------------------------------------
    public void PlayGame() {
    	mPlayMusic("09-1.mp3");
    }
    /**
     * Reuses the open-card rotation, so it also advances _mShowCardSoundIndex.
     */
    public void PlayDouble() {
    	PlayShowCard(true);
    }
    public void PlayDouble(boolean in) {}
    public void PlayNextGame(boolean inIsWin) {
    	if( inIsWin ) {
    		mPlayWave("09-3.mp3");
    	} else {
    		mPlayWave("01-1.mp3");
    	}
    }
    public void PlayWinScore() {
    	//09-3
    	mPlayWave("09-3.mp3");
    }
    public void PlayDoubleWin() {
    	mPlayWave("02-6.mp3");
    }
}
