/*
 * Loads sounds for assets on demand: CreateByAssets copies an asset out once, builds and prepares
 * a MediaPlayer on the copy, and keeps it in a list. Get, GetAt, Play, Pause, SetVolume and
 * RemoveAll all work on that list. SetTempDirectory must come before the first CreateByAssets,
 * since the copy path is built from it. RemoveAll releases every player, so none may be used
 * afterwards.
 */
package com.example.android.apis;

import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Players for assets by name. Each asset is copied once to the temp directory and played from
 * there; the buffer's volume is given to all its players.
 */
public class JMediaPlayerBuffer
{
	private final List<JMediaPlayer> _mBuffer = new ArrayList<JMediaPlayer>();
	private String _mTempDirectory = "";
	private float _mVolume = 1;

	/** Directory (ending in "/") the assets are copied to. */
	public void SetTempDirectory(String inPath)
	{
		_mTempDirectory = inPath;
	}
	/**
	 * A prepared player for asset inName, played from <temp directory><inName>; null when the
	 * asset is missing or can't be played.
	 */
	public JMediaPlayer CreateByAssets(AssetManager inAssets, String inName)
	{
		String path = _mTempDirectory + inName;
		MediaPlayer mp = null;
		try
		{
			File file = new File(path);
			// A copy left by an earlier run is reused as it stands. Only a missing file is copied
			// out of the assets.
			if(!file.exists())
			{
				file.getParentFile().mkdirs();
				if(!JMMFile.CopyAssetFile(inAssets, inName, path))return null;
			}
			mp = new MediaPlayer();
			mp.setDataSource(path);
			mp.prepare();
		}
		catch(Exception e)
		{
			// Releases a player that failed in setDataSource or prepare, so its native resources
			// are not held. The asset copy stays on disk.
			if(mp != null)mp.release();
			return null;
		}
		JMediaPlayer player = new JMediaPlayer(inName, mp);
		// A new player starts at the buffer's current volume, so SetVolume calls made earlier
		// still apply to it.
		player.SetVolume(_mVolume);
		_mBuffer.add(player);
		return player;
	}
	public JMediaPlayer Get(String inName)
	{
		for(JMediaPlayer p : _mBuffer)
			if(p._mName.equals(inName))return p;
		return null;
	}
	/** null past the end. */
	public JMediaPlayer GetAt(int inIndex)
	{
		return inIndex < _mBuffer.size() ? _mBuffer.get(inIndex) : null;
	}
	/** Stops and releases every player. */
	public void RemoveAll()
	{
		for(JMediaPlayer p : _mBuffer)
		{
			p._mPlayer.stop();
			p._mPlayer.release();
		}
		_mBuffer.clear();
	}
	/** Resumes the players Pause() stopped. */
	public void Play()
	{
		for(JMediaPlayer p : _mBuffer)
		{
			// Only players that Pause stopped are restarted. Ones the game stopped itself stay
			// stopped, and every flag is cleared.
			if(p._mIsPause)p._mPlayer.start();
			p._mIsPause = false;
		}
	}
	/** Pauses the players that are playing. */
	public void Pause()
	{
		for(JMediaPlayer p : _mBuffer)
		{
			if(p._mPlayer.isPlaying())
			{
				p._mPlayer.pause();
				p._mIsPause = true;
			}
		}
	}
	public float GetVolume()
	{
		return _mVolume;
	}
	/** Sets the volume of the buffer and of all its players. */
	public void SetVolume(float inVolume)
	{
		_mVolume = inVolume;
		for(JMediaPlayer p : _mBuffer)p.SetVolume(inVolume);
	}
}
