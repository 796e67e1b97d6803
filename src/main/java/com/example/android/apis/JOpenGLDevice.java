/*
 * Draws 2D pictures with OpenGL ES 1.x through one GL10 handed in by Create, which must run before
 * any drawing call. Begin2D sets a top-left, y-down orthographic projection over the back buffer
 * and points GL at three shared client arrays. Draw rewrites the vertex and UV arrays in place for
 * each quad, so all calls must come from the GL thread. CreateByBitmap turns bitmaps into textures
 * for JOpenGLTextureBuffer, and Capture reads the surface back. The SRS methods switch the blend
 * mode and the tint between draws.
 */
package com.example.android.apis;

import android.app.Activity;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 2D drawing with OpenGL ES 1.x on a fixed back buffer (origin top-left, y down) that the
 * view's viewport stretches over the surface. Each image is a textured quad.
 */
public class JOpenGLDevice
{
	/**
	 * Largest texture side; bigger pictures are cut into tiles.
	 */
	static public final int MAX_TEXTURE = 1024;

	private final int _mBackWidth;
	private final int _mBackHeight;
	private int _mViewWidth;
	private int _mViewHeight;
	private GL10 _mGL = null;
	private final JOpenGLTextureBuffer _mBuffer = new JOpenGLTextureBuffer( this );
	/**
	 * Four corners in triangle-strip order: top-left, top-right, bottom-left, bottom-right. Draw
	 * overwrites them for each quad.
	 */
	private final FloatBuffer _mVertex = mFloat( 0, 0, 0, 0, 0, 0, 0, 0 );		// quad, triangle strip
	/**
	 * Texture coordinates for the same corners. Draw changes only the two right-hand u values.
	 */
	private final FloatBuffer _mUV = mFloat( 0, 0, 1, 0, 0, 1, 1, 1 );
	/**
	 * Four white RGBA points, one for each corner.
	 */
	private final FloatBuffer _mWhite = mFloat( 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 );	// color points

	public JOpenGLDevice( int inBackWidth, int inBackHeight )
	{
		// The view starts at the back-buffer size, so the scales are 1 until SetView gives the
		// surface size.
		_mBackWidth = _mViewWidth = inBackWidth;
		_mBackHeight = _mViewHeight = inBackHeight;
	}

	static private FloatBuffer mFloat( float... inV )
	{
		// GL reads client arrays from native memory, so the buffer must be direct and in native
		// byte order.
		FloatBuffer rt = ByteBuffer.allocateDirect( inV.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		rt.put( inV ).position( 0 );
		return( rt );
	}

	/**
	 * Called when the surface is created: draws through inGL from now on.
	 */
	public void Create( Activity inActivity, GL10 inGL, EGLConfig inConfig, int inWidth, int inHeight )
	{
		_mGL = inGL;
		SetView( inWidth, inHeight );
	}

	public void SetView( int inWidth, int inHeight )
	{
		_mViewWidth = inWidth;
		_mViewHeight = inHeight;
	}

	// View pixels per back-buffer pixel
	public float BackToViewScaleW()	{	return (float)_mViewWidth / _mBackWidth;	}
	public float BackToViewScaleH()	{	return (float)_mViewHeight / _mBackHeight;	}
	// Back-buffer pixels to view pixels
	public float BackToViewScaleW( float inW )	{	return inW * BackToViewScaleW();	}
	public float BackToViewScaleH( float inH )	{	return inH * BackToViewScaleH();	}

	public JOpenGLTextureBuffer GetTextureBuffer()
	{
		return( _mBuffer );
	}

	/**
	 * A texture holding inBitmap's pixels; inPath is the file it came from.
	 */
	public JOpenGLTexture CreateByBitmap( String inPath, Bitmap inBitmap )
	{
		final GL10 gl = _mGL;
		int[] name = new int[ 1 ];
		gl.glGenTextures( 1, name, 0 );
		gl.glBindTexture( GL10.GL_TEXTURE_2D, name[ 0 ] );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );
		// ARGB pixels as R,G,B,A bytes (a big-endian int RGBA)
		final int w = inBitmap.getWidth(), h = inBitmap.getHeight();
		int[] c = new int[ w * h ];
		inBitmap.getPixels( c, 0, w, 0, 0, w, h );
		ByteBuffer px = ByteBuffer.allocateDirect( w * h * 4 );
		for( int i = 0; i < c.length; i++ )
		{
			// Moves alpha from the top byte to the bottom. Since ByteBuffer writes big-endian, the
			// bytes land as R,G,B,A. For example, ARGB 0x80FF0000 is written as FF,00,00,80.
			px.putInt( i * 4, c[ i ] << 8 | c[ i ] >>> 24 );
		}
		gl.glTexImage2D( GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, px );
		return( new JOpenGLTexture( this, inPath, name[ 0 ], w, h ) );
	}

	/**
	 * Frees inTex and the tiles after it.
	 */
	void DeleteTexture( JOpenGLTexture inTex )
	{
		for( ; inTex != null; inTex = inTex._mNext )
		{
			// Deletes each tile in the chain by its GL name.
			_mGL.glDeleteTextures( 1, new int[]{ inTex._mName }, 0 );
		}
	}

	/**
	 * The surface (view size) as a Bitmap, or null before Create.
	 */
	public Bitmap Capture()
	{
		if( _mGL == null )
		{
			return( null );
		}
		final int w = _mViewWidth, h = _mViewHeight;
		ByteBuffer px = ByteBuffer.allocateDirect( w * h * 4 );
		_mGL.glReadPixels( 0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, px );
		int[] c = new int[ w * h ];
		for( int i = 0; i < c.length; i++ )
		{
			final int v = px.getInt( i * 4 );	// R,G,B,A
			// Reverses the packing: the R,G,B,A bytes read as an int become ARGB by moving the low
			// alpha byte to the top.
			c[ i ] = v >>> 8 | v << 24;
		}
		// GL rows run bottom-up: start at the last row, step back
		return( Bitmap.createBitmap( c, ( h - 1 ) * w, -w, w, h, Bitmap.Config.ARGB_8888 ) );
	}

	public void Clear()
	{
		_mGL.glClear( GL10.GL_COLOR_BUFFER_BIT );
	}

	/**
	 * Orthographic projection on the back buffer, textured quads, alpha blending, white color
	 * points.
	 */
	public void Begin2D()
	{
		final GL10 gl = _mGL;
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();
		// Putting bottom at _mBackHeight and top at 0 flips y, so that y grows downward in
		// back-buffer pixels.
		gl.glOrthof( 0, _mBackWidth, _mBackHeight, 0, -1, 1 );
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glLoadIdentity();
		gl.glDisable( GL10.GL_DEPTH_TEST );
		gl.glEnable( GL10.GL_TEXTURE_2D );
		gl.glEnable( GL10.GL_BLEND );
		SRSBlend();
		// Resets the blend and the tint, so nothing left from the last frame's SRS calls carries
		// into this one.
		SRSTFactor();
		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY );
		gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		gl.glVertexPointer( 2, GL10.GL_FLOAT, 0, _mVertex );
		gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, _mUV );
		gl.glColorPointer( 4, GL10.GL_FLOAT, 0, _mWhite );
		// With the white color array on, vertex colors override glColor4f. This is why a tint only
		// shows after DisableColorPoint.
		EnableColorPoint();
	}

	public void End2D()
	{
		_mGL.glDisableClientState( GL10.GL_VERTEX_ARRAY );
		_mGL.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		_mGL.glDisableClientState( GL10.GL_COLOR_ARRAY );
	}

	/**
	 * Ends the frame (glFlush); the view swaps the buffers.
	 */
	public void Present()
	{
		_mGL.glFlush();
	}

	/**
	 * Draws inTex as a quad at inX,inY of inW by inH back-buffer pixels, with the left inU part
	 * (0..1) of the texture.
	 */
	void Draw( JOpenGLTexture inTex, float inX, float inY, float inW, float inH, float inU )
	{
		// The corners follow the order set in _mVertex. The quad covers inX..inX+inW and
		// inY..inY+inH.
		_mVertex.put( 0, inX ).put( 1, inY ).put( 2, inX + inW ).put( 3, inY )
				.put( 4, inX ).put( 5, inY + inH ).put( 6, inX + inW ).put( 7, inY + inH );
		// Only the right edge's u changes. For example, inU 0.5 maps the left half of the texture
		// over the whole quad.
		_mUV.put( 2, inU ).put( 6, inU );
		_mGL.glBindTexture( GL10.GL_TEXTURE_2D, inTex._mName );
		_mGL.glDrawArrays( GL10.GL_TRIANGLE_STRIP, 0, 4 );
	}

	/**
	 * Tints what follows with inARGB; it shows while the color points are disabled.
	 */
	public void SRSTFactor( int inARGB )
	{
		// Unpacks ARGB into 0..1 channels. For example, 0x80FF8000 gives red 1, green about 0.5,
		// blue 0 and alpha about 0.5. Using >>> keeps alpha unsigned.
		_mGL.glColor4f( ( ( inARGB >> 16 ) & 0xFF ) / 255f, ( ( inARGB >> 8 ) & 0xFF ) / 255f,
				( inARGB & 0xFF ) / 255f, ( inARGB >>> 24 ) / 255f );
	}

	// Ends the tint
	public void SRSTFactor()
	{
		_mGL.glColor4f( 1, 1, 1, 1 );
	}

	/**
	 * Draws without the (white) color points, so the SRSTFactor color applies.
	 */
	public void DisableColorPoint()
	{
		_mGL.glDisableClientState( GL10.GL_COLOR_ARRAY );
	}

	public void EnableColorPoint()
	{
		_mGL.glEnableClientState( GL10.GL_COLOR_ARRAY );
	}

	// Additive blending
	public void SRSBlendOneOne()
	{
		_mGL.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE );
	}

	// Alpha blending
	public void SRSBlend()
	{
		_mGL.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
	}
}
