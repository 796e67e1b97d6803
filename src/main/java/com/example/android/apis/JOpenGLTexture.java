/*
 * Holds what JOpenGLDevice and JOpenGLTextureBuffer need to draw and free one texture or tile.
 */
package com.example.android.apis;

/**
 * One GL texture made by JOpenGLDevice.CreateByBitmap: its GL name and size. A picture larger
 * than JOpenGLDevice.MAX_TEXTURE is held as tiles linked through _mNext, each with its place
 * (_mX,_mY) in the picture.
 */
public class JOpenGLTexture
{
	final JOpenGLDevice _mDev;	// device that draws it
	final String _mPath;		// file it came from (key in JOpenGLTextureBuffer)
	final int _mName;			// GL name
	final int _mWidth;
	final int _mHeight;
	int _mX = 0;				// place of this tile in the picture
	int _mY = 0;
	JOpenGLTexture _mNext = null;	// next tile
	/**
	 * Only the first tile's count is used. When it reaches 0, Remove frees the whole chain.
	 */
	int _mRef = 0;				// users in JOpenGLTextureBuffer (first tile)

	JOpenGLTexture( JOpenGLDevice inDev, String inPath, int inName, int inWidth, int inHeight )
	{
		_mDev = inDev;
		_mPath = inPath;
		_mName = inName;
		_mWidth = inWidth;
		_mHeight = inHeight;
	}
}
