/*
 * Extends GLSurfaceView with a JOpenGLDevice and passes the GL renderer's life cycle to an
 * application Callback. The constructor stores the back-buffer size, creates the device and
 * installs MyRenderer. On the GL thread, onSurfaceCreated builds the device before GLViewCreate,
 * onSurfaceChanged sets the viewport and the device view before GLViewSurfaceChanged, and each
 * frame calls GLViewRun. OnResume and OnPause pass the activity's life cycle to the view, and the
 * capture helpers turn the current surface into a texture or a JPEG file.
 */
package com.example.android.apis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class JOpenGLSurfaceViewEX extends GLSurfaceView
{
	//--------------------------------------------------------------------
	// クラス定数
	//--------------------------------------------------------------------
	static public int M_DEPTH = 1;		// デバイスの深度
	
	//--------------------------------------------------------------------
	// クラス変数
	//--------------------------------------------------------------------
	protected JOpenGLDevice _mDev = null;
	protected Callback	_mCallback = null;
	protected JMMUI _mUI = null;
	protected Activity _mActivity = null;
	protected int _mMode = 0;

	//////////////////////////////////////////////////////////////////////////////////////////
	// JOpenGLSurfaceViewEX() コンストラクタ
	//////////////////////////////////////////////////////////////////////////////////////////
	public JOpenGLSurfaceViewEX(
			Activity inActivity,
			Callback inCallback,
			int inBackWidth,
			int inBackHeight)
	{
		super(inActivity);

		_mActivity = inActivity;

		// onSurfaceChanged updates only the device, not these fields.
		_mBackWidth = inBackWidth;
		_mBackHeight = inBackHeight;

		_mDev = new JOpenGLDevice(inBackWidth, inBackHeight);

		// アプリ側に返す
		_mCallback = inCallback;

		// setRenderer starts the GL thread, which reads _mDev and _mCallback, so both are assigned
		// before this call.
		setRenderer(new MyRenderer());
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// SetMode
	// ゲームモードの設定
	//////////////////////////////////////////////////////////////////////////////////////////
	public void SetMode(int inMode)
	{
		_mMode = inMode;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// invalidate() フォーカスを設定して再描画
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void invalidate() {
		// Each redraw request also re-enables focus, so the view keeps receiving key and touch
		// events.
		setFocusable(true);
		setFocusableInTouchMode(true);
		super.invalidate();
		return;
	}

	private int _mBackWidth;
	public int GetBackWidth() {
		return _mBackWidth;
	}

	private int _mBackHeight;
	public int GetBackHeight()
	{
		return _mBackHeight;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// SetView
	// 	ビューを変更する。
	//////////////////////////////////////////////////////////////////////////////////////////
	public void SetView(int inWidth, int inHeight)
	{
		if (_mDev != null)
		{
			_mDev.SetView(inWidth, inHeight);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// GetDevice
	// 	GLデバイスの返却
	//////////////////////////////////////////////////////////////////////////////////////////
	public JOpenGLDevice GetDevice() {
		return (_mDev);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Close
	//////////////////////////////////////////////////////////////////////////////////////////
	public void Close() {
		// Close only pauses the GL thread; the device and callback stay set.
		onPause();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// CreateSurfaceTexture()
	//	現在のサーフェスをテクスチャーとして返す
	//////////////////////////////////////////////////////////////////////////////////////////
	public JOpenGLTexture CreateSurfaceTexture()
	{
		// キャプチャー
		Bitmap img = _mDev.Capture();
		// A failed capture gives null here, with nothing else to release.
		if( img == null )
		{
			return( null );
		}
		
		//Texture
		JOpenGLTexture rt = _mDev.CreateByBitmap( "", img );
		// The bitmap is recycled right after CreateByBitmap, so the returned texture must not
		// depend on the Bitmap afterwards.
		img.recycle();

		return( rt );
	}


	//////////////////////////////////////////////////////////////////////////////////////////
	//  SaveSurface()
	//  JPEGでセーブ
	//////////////////////////////////////////////////////////////////////////////////////////
	public boolean SaveSurface( String inPathName )
	{
		// キャプチャー
		Bitmap img = _mDev.Capture();

		if( img == null )
		{
			return( false );
		}
		
		// セーブ
		boolean rt = false;
		try
		{
			FileOutputStream out =
				new FileOutputStream( inPathName );
			// The method's result is compress's result, so a false from the encoder is reported
			// without an exception.
			rt = img.compress(
					Bitmap.CompressFormat.JPEG, 
					80, // 品質80%
					out );
			out.close();
		}
		catch( FileNotFoundException e )
		{
			rt = false;
		}
		catch( IOException e )
		{
			rt = false;
		}
		// Reached on success and after either caught exception, so the captured bitmap is recycled
		// in every case that returns.
		img.recycle();

		return( rt );
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// OnResume()
	//////////////////////////////////////////////////////////////////////////////////////////
	public void OnResume() {
		// Focus is set before resuming the GL thread, so the view can take input as soon as it
		// renders again.
		setFocusable(true);
		setFocusableInTouchMode(true);
		super.onResume();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// OnPause()
	//////////////////////////////////////////////////////////////////////////////////////////
	public void OnPause() {
		super.onPause();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// JOpenGLSurfaceViewEXコールバック
	//////////////////////////////////////////////////////////////////////////////////////////
	public interface Callback {
		/**
		 * Every callback runs on the GL thread, and the renderer ignores the returned booleans.
		 */
		boolean GLViewCreate();
		boolean GLViewSurfaceChanged(int inWidth, int inHeight);
		boolean GLViewFinish();
		boolean GLViewRun();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// ＶＩＥＷクラス
	//////////////////////////////////////////////////////////////////////////////////////////
	public class MyRenderer implements GLSurfaceView.Renderer {

		///////////////////////////////////////////////////////////////
		// ＯｐｅｎＧＬライブラリが生成されたときにコール（初期設定のみに使う）
		///////////////////////////////////////////////////////////////
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// デバイス作成
			_mDev.Create(_mActivity, gl, config, _mBackWidth, _mBackHeight);

			// Called only after the device exists, so the application can create textures from
			// this callback.
			_mCallback.GLViewCreate();
		}
		//////////////////////////////////////////////////////////////
		// フレームの描画ごとにコール（アニメーションさせるごとにコール）
		//////////////////////////////////////////////////////////////
		@Override
		public void onDrawFrame(GL10 gl)
		{
			// メインゲーム
			_mCallback.GLViewRun();
		}

		/**
		 * The viewport and the device view are updated before the callback, so the application
		 * sees the new size already applied.
		 */
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// ビューポート設定
			GLES20.glViewport(0, 0, width, height);
			_mDev.SetView(width, height);

			// アプリ側へ返す
			_mCallback.GLViewSurfaceChanged(width, height);
		}
	}
}
