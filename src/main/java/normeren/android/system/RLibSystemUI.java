/*
 * Connects an Android activity, a JMMUI object and an OpenGL surface view. As the view's callback
 * it pushes the device's back-to-view scale into the UI on create and resize, runs the UI and then
 * the listener each frame, and ends any JMMLoop on finish. Three JMediaPlayerBuffer instances
 * (sound, wave, speech) share the activity's cache directory as their temp directory. Their
 * volumes live in SharedPreferences: they are restored at construction and saved whenever
 * SetVolume changes them. PlayMusica must be called repeatedly with elapsed time; it advances a
 * countdown, reset by PlaySound and StopSound, that fades a background track in and out.
 */
package normeren.android.system;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMLoop;
import com.example.android.apis.JMMUI;
import com.example.android.apis.JMediaPlayer;
import com.example.android.apis.JMediaPlayerBuffer;
import com.example.android.apis.JOpenGLDevice;
import com.example.android.apis.JOpenGLSurfaceViewEX;

public class RLibSystemUI implements  JOpenGLSurfaceViewEX.Callback
{
	/**
	 * Of these callbacks, GLViewCreate fires RLibSystemUI_OnReset, and each frame with a view
	 * attached fires RLibSystemUI_OnRun after the UI has run.
	 */
	public static interface RLibSystemUIListen
	{
		void RLibSystemUI_OnStart();
		void RLibSystemUI_OnRun();
		void RLibSystemUI_OnReset();
		void RLibSystemUI_OnEnd();
	}
	
	/**
	 * Serves both as the SharedPreferences file name and as the prefix of the volume keys, so the
	 * three volumes are stored as "RUI0", "RUI1" and "RUI2".
	 */
	private	static	String					KEY = "RUI";
	protected		LinearLayout			_mLayout = null; 
	protected		JOpenGLSurfaceViewEX	_mView = null;
	protected		final	Activity		_mActivity;
	protected		final	JMMUI				_mUI;
	private				boolean				_mIsSound = false;
	/**
	 * Countdown read by PlayMusica, in the same units as its inTime argument; the band the value
	 * falls in (below 300, below 500, below 1000, below 1500, or above) picks the fade step.
	 */
	private				int					_mSoundTime = 300;
	protected	TextView				_mDlgTextView = null;
	protected	TextView				_mDlgWEBTextView = null;
	protected	TextView				_mDlgWEBStateTextView = null;
	protected		JMMLoop							_mLoop = null;
	protected		final JMediaPlayerBuffer		_mSoundBuffer = new JMediaPlayerBuffer();
	protected		final JMediaPlayerBuffer		_mWaveBuffer = new JMediaPlayerBuffer();
	protected		final JMediaPlayerBuffer		_mSpeechBuffer = new JMediaPlayerBuffer();
	private		final	RLibSystemUIListen		_mListen;
	
	public RLibSystemUI(Activity inActivity,RLibSystemUIListen inListen,JMMUI inUI)
	{
		_mListen = inListen;
		_mActivity = inActivity;
		_mUI = inUI;
		_mSoundBuffer.SetTempDirectory(GetCacheDir());
		_mWaveBuffer.SetTempDirectory(GetCacheDir());
		_mSpeechBuffer.SetTempDirectory(GetCacheDir());
		// Runs after the buffers exist, so saved volumes, or 1 when nothing is saved, are applied
		// before any sound plays.
		mLoad();
	}
	
	
	public void PutInt(String inName,String inKey,int inData)
	{
		SharedPreferences inSP = _mActivity.getSharedPreferences(inName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = inSP.edit();
		edit.putInt(inKey, inData);
		// commit writes synchronously and returns only once the value is stored.
		edit.commit();
	}
	public int GetInt(String inName,String inKey,int inDefValue)
	{
		SharedPreferences inSP = _mActivity.getSharedPreferences(inName, Activity.MODE_PRIVATE);
		return inSP.getInt(inKey, inDefValue);
	}
	
	 void mSave()
	 {
		 SharedPreferences inSP = _mActivity.getSharedPreferences(KEY, Activity.MODE_PRIVATE);
		 SharedPreferences.Editor edit = inSP.edit();
		 int i = 0;
		 // Key order must match mLoad: index 0 is the sound buffer, 1 the wave buffer and 2 the
		 // speech buffer.
		 float vol = _mSoundBuffer.GetVolume();
		 edit.putFloat(KEY + i, vol);
		 i++;
		 vol = _mWaveBuffer.GetVolume();
		 edit.putFloat(KEY + i, vol);
		 i++;
		 vol = _mSpeechBuffer.GetVolume();
		 edit.putFloat(KEY + i, vol);
		 i++;
		 edit.commit();
	 }
	 void mLoad()
	 {
		 SharedPreferences inSP = _mActivity.getSharedPreferences(KEY, Activity.MODE_PRIVATE);
		 int i = 0;
		 float vol = inSP.getFloat(KEY + i, 1);
		 _mSoundBuffer.SetVolume(vol);
		 i++;
		 vol = inSP.getFloat(KEY + i, 1);
		 _mWaveBuffer.SetVolume(vol);
		 i++;
		 vol = inSP.getFloat(KEY + i, 1);
		 _mSpeechBuffer.SetVolume(vol);
		 i++;
	 }
	 
	public void ShowInterstitialAdMobView()
	{
	}
	public int		X()
	{
		return _mUI.X();
	}
	public int		Y()
	{	
		return _mUI.Y();
	}
	public boolean	BN0UP()
	{
		return _mUI.BN0Up();
	}
	public boolean	BN0Down()
	{
		return _mUI.BN0Down();
	}
	public boolean	BN0Ing()
	{
		return _mUI.BN0Ing();
	}
	public	void			PlaySound()
	{
		// 500 starts the countdown in the 500–999 band. The next PlayMusica calls count it down,
		// and once it drops below 300 the track is reloaded at volume 0 and faded in.
		_mSoundTime = 500;
		_mIsSound = true;
		_mSoundBuffer.Play();
	}
	public	void			StopSound()
	{
		_mSoundTime = 500;
		_mIsSound = false;
		_mSoundBuffer.Pause();
	}
	@Override
	public boolean GLViewSurfaceChanged(int inWidth,int inHeight)
	{
		// Reads the device through _mView without a null check, so a view must be attached before
		// the surface callbacks arrive.
		_mUI.SetBackToViewScale(_mView.GetDevice().BackToViewScaleW(),_mView.GetDevice().BackToViewScaleH());
		return false;
	}
	@Override
	public boolean GLViewRun()
	{
		mGameRun();
		return false;
	}
	@Override
	public boolean GLViewFinish() 
	{
		JMMLoop loop;
		// Clears the field before ending the loop, so the loop is ended at most once through this
		// path even if it calls back in.
		loop =_mLoop;
		_mLoop = null;
		if ( loop != null) 
			loop.EndLoop();
        return false;
	}
	@Override
	public boolean GLViewCreate() 
	{
		_mUI.SetBackToViewScale(_mView.GetDevice().BackToViewScaleW(),_mView.GetDevice().BackToViewScaleH());
		_mListen.RLibSystemUI_OnReset();
		return false;
	}
	public		String	GetCacheDir()
	{
		// The trailing slash lets the media buffers append file names directly.
		return _mActivity.getCacheDir().getPath() + "/";
	}
	public		Activity	GetActivity()
	{
		return _mActivity;
	}
	private	void	mGameRun()
	{
		// Without an attached view, frames do nothing: neither the UI nor the listener runs.
		if ( _mView !=null)
		{
			_mUI.Run();
			_mListen.RLibSystemUI_OnRun();
		}
	}
	public		JOpenGLDevice		GetD3D()
	{
		return _mView != null ? _mView.GetDevice() : null;
	}
	public		JMMUI				GetUI()
	{
		return _mUI;
	}
	public		int					Time()
	{
		return _mUI.Timei();
	}
	public void Debug(String inStr)
	{
		if ( _mDlgTextView != null)
		{
			_mDlgTextView.setText(inStr);
		}
	}
	public void Debug()
	{
		if ( _mDlgTextView != null)
		{
			// Passing null clears the text.
			_mDlgTextView.setText(null);
		}
	}
	public void WEBDebug(String inStr)
	{
		if ( _mDlgWEBTextView != null)
		{
			_mDlgWEBTextView.setText(inStr);
		}
	}
	public void WEBState(String inStr)
	{
		if ( _mDlgWEBStateTextView != null)
		{
			_mDlgWEBStateTextView.setText(inStr);
		}
	}
	protected	void		mPlayMusic(String inStr)
	{
		if ( inStr == null)
		{
			_mSoundBuffer.RemoveAll();
		}
		else
		{
			// Names are resolved under the assets' "wave/" folder. A cached player is reused;
			// otherwise the buffer is emptied first, so a newly loaded track replaces the previous
			// one.
			String wavename = "wave/" + inStr;
			JMediaPlayer wave = _mSoundBuffer.Get(wavename);
			if ( wave == null)
			{
				_mSoundBuffer.RemoveAll();
				wave = _mSoundBuffer.CreateByAssets(_mActivity.getAssets(), wavename);
			}
			if ( wave != null)
				wave.Play(false, true);
		}
	}
	public		void		PlayNull()
	{
		mPlayMusic(null);
	}
	/**
	 * Same lookup and replacement as mPlayMusic, but leaves playback to the caller; PlayMusica
	 * relies on this to start the track at volume 0.
	 */
	protected	void		mPlayMusica(String inStr)
	{
		if ( inStr == null)
		{
			_mSoundBuffer.RemoveAll();
		}
		else
		{
			String wavename = "wave/" + inStr;
			JMediaPlayer wave = _mSoundBuffer.Get(wavename);
			if ( wave == null)
			{
				_mSoundBuffer.RemoveAll();
				wave = _mSoundBuffer.CreateByAssets(_mActivity.getAssets(), wavename);
			}
		}
	}

	protected	void			PlayMusica(int inTime)
	{
		if ( _mIsSound)
		{
			// Element 0 is the single track mPlayMusica leaves in the buffer.
			JMediaPlayer wave = _mSoundBuffer.GetAt(0);
			if ( _mSoundTime < 300)
			{
				_mSoundTime -= inTime;
				if ( _mSoundTime >= 0)
				{
					final float volume = JMM.getpiinv(300,_mSoundTime) * _mSoundBuffer.GetVolume();
					if ( wave != null)
						wave.SetVolume(volume);
				}
				else
				{
					// Fade-in finished: the track is set to full buffer volume and the next cycle
					// is scheduled 60000 plus JMM.rand(60000) away. That value then counts down
					// through the idle band above 1500 before the fade-out starts.
					_mSoundTime = 60000 + JMM.rand(60000);
					final float volume = _mSoundBuffer.GetVolume();
					if ( wave != null)
						wave.SetVolume(volume);
				}
			}
			else
			if ( _mSoundTime < 500)
			{
				_mSoundTime -= inTime;
				if ( _mSoundTime < 300)
				{
					// Example with inTime 20: 300 becomes 280, so the track is reloaded, muted and
					// played. Later calls go 260, 240 and so on through the fade-in branch until
					// the value turns negative.
					mPlayMusica("09-0.mp3");
					wave = _mSoundBuffer.GetAt(0);
					wave.SetVolume(0);
					wave.Play(false, true);
				}
			}
			else
			if ( _mSoundTime < 1000)
			{
				_mSoundTime -= inTime;
			}
			else
			if ( _mSoundTime < 1500)
			{
				_mSoundTime -= inTime;
				if ( _mSoundTime < 1000)
				{
					if ( wave != null)
						wave.SetVolume(0);
				}
				else
				{
					// Fade-out from 1500 down to 1000: the factor comes from JMM.getpi with the
					// 500-unit span and how far into it the countdown is, times the stored buffer
					// volume.
					final float volume = JMM.getpi(500,_mSoundTime-1000) * _mSoundBuffer.GetVolume();
					if ( wave != null)
						wave.SetVolume(volume);
				}
			}
			else
			{
				_mSoundTime -= inTime;
			}
		}
	}
	
	protected	JMediaPlayer		mPlayWave(String inStr)
	{
		return mPlayWave(inStr , false);
	}
	protected	JMediaPlayer		mPlayWave(String inStr,boolean inIsLooping)
	{
		JMediaPlayer wave = null;
		if ( inStr == null)
		{
			_mWaveBuffer.RemoveAll();
		}
		else
		{
			String wavename = "wave/" + inStr;
			// Unlike music, effect players are cached side by side; the wave buffer is emptied
			// only by a null name or by WaveStop.
			wave = _mWaveBuffer.Get(wavename);
			if ( wave == null)
			{
				wave = _mWaveBuffer.CreateByAssets(_mActivity.getAssets(), wavename);
			}
			if ( wave != null)
				wave.Play(true,inIsLooping);
		}
		return wave;
	}
	public		void				SetVolume(int inVolume)
	{
		// The percentage becomes a 0–1 factor, so 50 gives 0.5. The speech buffer is left
		// unchanged, but mSave writes its current volume along with the other two.
		_mSoundBuffer.SetVolume(inVolume/100.0f);
		_mWaveBuffer.SetVolume(inVolume/100.0f);
		mSave();
	}
	public		int				GetVolume()
	{
		// Truncates the fraction back to an int percentage; a stored 0.5 returns 50.
		return (int)(_mSoundBuffer.GetVolume()*100.0f);
	}
	public		void		WaveStop()
	{
		_mWaveBuffer.RemoveAll();
	}
}
