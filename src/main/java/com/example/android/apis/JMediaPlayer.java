/*
 * Wraps one MediaPlayer that JMediaPlayerBuffer created and prepared. The fields are
 * package-visible so the buffer can pause, resume, stop and release the player directly.
 */
package com.example.android.apis;

import android.media.MediaPlayer;

/**
 * One sound of a JMediaPlayerBuffer, over a prepared android.media.MediaPlayer.
 */
public class JMediaPlayer
{
	final String _mName;
	final MediaPlayer _mPlayer;
	boolean _mIsPause = false;	// paused by JMediaPlayerBuffer.Pause()

	JMediaPlayer(String inName, MediaPlayer inPlayer)
	{
		_mName = inName;
		_mPlayer = inPlayer;
	}
	/** Starts (or keeps) playing, from the start when inIsFromStart. */
	public void Play(boolean inIsFromStart, boolean inIsLooping)
	{
		// Seeking before start makes start replay from the beginning. Without the seek, start
		// resumes at the current position.
		if(inIsFromStart)_mPlayer.seekTo(0);
		_mPlayer.setLooping(inIsLooping);
		_mPlayer.start();
	}
	/** Plays from inMS. */
	public void SeekPlay(int inMS)
	{
		_mPlayer.seekTo(inMS);
		_mPlayer.start();
	}
	/** 0..1, both channels. */
	public void SetVolume(float inVolume)
	{
		_mPlayer.setVolume(inVolume, inVolume);
	}
}
