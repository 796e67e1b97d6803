/*
 * Caches textures by file path, with a use count on each cached first tile. Load either reuses the
 * cached texture or decodes the file and makes tiles through JOpenGLDevice.CreateByBitmap. Each
 * Load adds one user, and each Remove drops one. RemoveAll frees everything regardless of the
 * counts.
 */
package com.example.android.apis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads each image file once and shares its texture between the images that use it, counting
 * them; a texture is freed when its last user removes it, or by RemoveAll.
 */
public class JOpenGLTextureBuffer
{
	private final JOpenGLDevice _mDev;
	private final HashMap<String,JOpenGLTexture> _mMap = new HashMap<String,JOpenGLTexture>();	// path -> first tile

	public JOpenGLTextureBuffer( JOpenGLDevice inDev )
	{
		_mDev = inDev;
	}

	/**
	 * The texture (first tile) of inPath, read through inIFile the first time; null when the
	 * file can't be read or decoded.
	 */
	JOpenGLTexture Load( JMMInterface.IFile inIFile, String inPath )
	{
		// A cached path skips decoding entirely, and only its count rises.
		JOpenGLTexture rt = _mMap.get( inPath );
		if( rt == null )
		{
			InputStream in = inIFile.Open( inPath );
			if( in == null )
			{
				return( null );
			}
			Bitmap bmp = BitmapFactory.decodeStream( in );
			try
			{
				in.close();
			}
			catch( IOException e )
			{
			}
			if( bmp == null )
			{
				return( null );
			}
			// Tiles of at most MAX_TEXTURE, row by row
			final int n = JOpenGLDevice.MAX_TEXTURE, w = bmp.getWidth(), h = bmp.getHeight();
			JOpenGLTexture last = null;
			// Cuts the picture into pieces of at most MAX_TEXTURE, linked row by row. For example,
			// 1500x600 gives a 1024x600 tile at 0,0 and a 476x600 tile at 1024,0.
			for( int y = 0; y < h; y += n )
			{
				for( int x = 0; x < w; x += n )
				{
					Bitmap part = Bitmap.createBitmap( bmp, x, y, Math.min( n, w - x ), Math.min( n, h - y ) );
					JOpenGLTexture t = _mDev.CreateByBitmap( inPath, part );
					part.recycle();
					t._mX = x;
					t._mY = y;
					if( last == null )
					{
						rt = t;
					}
					else
					{
						last._mNext = t;
					}
					last = t;
				}
			}
			bmp.recycle();
			_mMap.put( inPath, rt );
		}
		rt._mRef++;
		return( rt );
	}

	/**
	 * Drops one user of inTex; the last one frees it. A texture already dropped by RemoveAll is
	 * ignored.
	 */
	void Remove( JOpenGLTexture inTex )
	{
		// The identity check skips a texture that RemoveAll already dropped or that a later Load
		// replaced. Its count is then left alone and nothing is freed twice.
		if( inTex != null && _mMap.get( inTex._mPath ) == inTex && --inTex._mRef <= 0 )
		{
			_mMap.remove( inTex._mPath );
			_mDev.DeleteTexture( inTex );
		}
	}

	/**
	 * Frees every texture loaded through this buffer.
	 */
	public void RemoveAll()
	{
		for( JOpenGLTexture t : _mMap.values() )
		{
			// DeleteTexture follows _mNext, so every tile of each picture is freed.
			_mDev.DeleteTexture( t );
		}
		_mMap.clear();
	}
}
