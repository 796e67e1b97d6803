/*
 * Lets the UI thread and the GL thread share touch state through this object's lock. OnTouchEvent,
 * on the UI thread, only records the last position and counts presses and releases. Run, once a
 * frame, turns those counts into the per-frame flags and the mapped position. The getters return
 * only what the last Run latched, so Run must come before them in each frame.
 */
package com.example.android.apis;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Touch input for the game loop. The UI thread feeds touches in view pixels; Run(), once a frame
 * on the GL thread, latches them so each press and each release shows for exactly one frame,
 * in order, even when both happen between two frames. X()/Y() are in back-buffer pixels.
 */
public class JMMUI
{
	// UI thread side
	private float _mViewX = 0, _mViewY = 0;
	/**
	 * Counters rather than flags, so a press and release that both land between two frames are
	 * kept and handed out one per frame.
	 */
	private int _mDowns = 0, _mUps = 0;
	// latched by Run()
	private boolean _mIsHeld = false, _mBN0Down = false, _mBN0Up = false;
	private int _mX = 0, _mY = 0, _mTimei = 0;
	private long _mLastTime = 0;
	private float _mScaleW = 1, _mScaleH = 1;

	public synchronized void OnTouchEvent(MotionEvent inEvent)
	{
		_mViewX = inEvent.getX();
		_mViewY = inEvent.getY();
		switch(inEvent.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			_mDowns++;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_mUps++;
			break;
		}
	}
	// Keys and taps are forwarded by JMMAndroidActivity; nothing reads them yet.
	public void OnKeyDown(int inKeyCode, KeyEvent inEvent)
	{
	}
	public void OnKeyUp(int inKeyCode, KeyEvent inEvent)
	{
	}
	public void SetTapSingle()
	{
	}
	public void SetTapDouble()
	{
	}
	/** View px per back-buffer px (view/back), as JOpenGLDevice gives it. */
	public synchronized void SetBackToViewScale(float inW, float inH)
	{
		_mScaleW = inW;
		_mScaleH = inH;
	}
	/** Once a frame: takes the next press or release and the frame time. */
	public synchronized void Run()
	{
		long now = SystemClock.uptimeMillis();
		// The first call gives 0, since there is no earlier frame to measure from.
		_mTimei = _mLastTime == 0 ? 0 : (int)(now - _mLastTime);
		_mLastTime = now;
		// A press is taken only while not held, and a release only while held, so Down and Up
		// alternate. For example, a quick tap between frames gives Down on one frame and Up on the
		// next.
		_mBN0Down = !_mIsHeld && _mDowns > 0;
		_mBN0Up = _mIsHeld && _mUps > 0;
		if(_mBN0Down)
		{
			_mDowns--;
			_mIsHeld = true;
		}
		else if(_mBN0Up)
		{
			_mUps--;
			_mIsHeld = false;
		}
		else if(!_mIsHeld)
		{
			// Drops releases left over while nothing is held, so they cannot end a later press
			// early.
			_mUps = 0;	// a release with no press before it
		}
		// Divides by the view-per-back scale. For example, with a scale of 1.5, a touch at view x
		// 300 maps to back x 200.
		_mX = (int)(_mViewX / _mScaleW);
		_mY = (int)(_mViewY / _mScaleH);
	}
	/** ms between the last two Run() calls. */
	public synchronized int Timei()
	{
		return _mTimei;
	}
	public synchronized int X()
	{
		return _mX;
	}
	public synchronized int Y()
	{
		return _mY;
	}
	/** Pressed this frame. */
	public synchronized boolean BN0Down()
	{
		return _mBN0Down;
	}
	/** Released this frame. */
	public synchronized boolean BN0Up()
	{
		return _mBN0Up;
	}
	/** Held this frame (from its press up to its release). */
	public synchronized boolean BN0Ing()
	{
		return _mIsHeld;
	}
}
