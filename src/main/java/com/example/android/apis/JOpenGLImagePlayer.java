/*
 * Tracks one playback of an animation held in a shared JOpenGLImageArray: a position, the current
 * frame index and the time gathered toward the next frame. Next advances the index by elapsed
 * time, Move shifts the position, and Render draws the current frame there, so several players can
 * share one array.
 */
package com.example.android.apis;

public class JOpenGLImagePlayer
{
	//--------------------------------------------------------------------------------
	// 公開データ
	//--------------------------------------------------------------------------------
	public float _mX = 0.0f;		// Ｘ位置
	public float _mY = 0.0f;		// Ｙ位置
	public int _mIndex = 0;		// Index
	public int _mRunTime = 0;	// 再生時間
	
	
	//--------------------------------------------------------------------------------
	// 公開コンストラクタ
	//--------------------------------------------------------------------------------
	public JOpenGLImagePlayer()
	{
		Init();
	}

	
	//--------------------------------------------------------------------------------
	// Init()
	// 初期化
	//--------------------------------------------------------------------------------
	public void Init()
	{
		_mX = 0.0f;
		_mY = 0.0f;
		_mIndex = 0;
		_mRunTime = 0;
	}

	
	//--------------------------------------------------------------------------------
	// Next()
	// 時間経過後の状態を取得
	//--------------------------------------------------------------------------------
	public boolean Next( int inCount, int inNextTime, int inTime )
	{
		boolean rt = false;
		
		// 実行時間
		_mRunTime += inTime;
		// Leftover time carries over, so one large step can pass several frames: with inNextTime
		// 100 and no prior time, inTime 250 advances the index by 2 and keeps 50. The index wraps
		// to 0 at inCount, and inNextTime must be above 0 for the loop to end.
		if ( _mRunTime < inNextTime )
		{
			return( rt );
		}
		
		// 時間が過ぎた場合にIndexを進める
		while ( _mRunTime >= inNextTime )
		{
			rt = true;
			
			_mIndex++;
			if( _mIndex >= inCount )
			{
				_mIndex = 0;
			}
			_mRunTime -= inNextTime;
		}

		return( rt );
	}


	public boolean Next( JOpenGLImageArray inCartoon, int inTime )
	{
		// The frame duration is the array's R(), which is field 6 of its CSV row.
		return( Next(
				inCartoon.GetCount(),
				inCartoon.R(),
				inTime ) );
	}
	
	
	//--------------------------------------------------------------------------------
	// Move()
	// 移動
	//--------------------------------------------------------------------------------
	public void Move( float inVecX, float inVecY, float inSpeed )
	{
		_mX += inVecX * inSpeed;
		_mY += inVecY * inSpeed;
	}

	
	//--------------------------------------------------------------------------------
	// Render()
	// 描画
	//--------------------------------------------------------------------------------
	public void Render( JOpenGLImageArray inCartoon )
	{
		// _mIndex must be below the array's count; Next keeps it there only when called with the
		// same array.
		inCartoon.GetAt( _mIndex ).Render( _mX, _mY );
	}
	public void RenderScale( JOpenGLImageArray inCartoon, float inSX, float inSY )
	{
		inCartoon.GetAt( _mIndex ).RenderScale( _mX, _mY, inSX, inSY );
	}
}
