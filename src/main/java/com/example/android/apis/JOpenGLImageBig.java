/*
 * Handles a picture larger than one texture, such as a background: only L, T and the file come
 * from the CSV row. JOpenGLTextureBuffer.Load splits such a file into a chain of tiles. Render
 * draws each tile at its own offset, and RemoveTexture returns the whole chain to the buffer.
 */
package com.example.android.apis;

/**
 * A picture larger than one texture (a background), read from a CSV row like JOpenGLImage and
 * drawn as its tiles.
 */
public class JOpenGLImageBig
{
	private int _mL = 0;
	private int _mT = 0;
	private JOpenGLTexture _mTex = null;	// first tile, null: draws nothing

	static public JOpenGLImageBig CreateImage16( JOpenGLTextureBuffer inBuffer, JMMStringArray inCSV, JMMInterface.IFile inIFile, String inKey )
	{
		JOpenGLImageBig rt = new JOpenGLImageBig();
		rt.LoadImage16( inBuffer, inCSV, inIFile, inKey );
		return( rt );
	}

	/**
	 * Reads the row whose first field is inKey: img/FOLDER/FILE at L,T.
	 */
	public void LoadImage16( JOpenGLTextureBuffer inBuffer, JMMStringArray inCSV, JMMInterface.IFile inIFile, String inKey )
	{
		String s = inCSV.FindEx( inKey + "," );
		if( s != null )
		{
			_mL = JMM.strmath( s, 4, ',' );
			_mT = JMM.strmath( s, 5, ',' );
			String f = JMM.strchr16( s, 2, ',' );
			// An empty file field leaves no texture. Otherwise the path is img/FOLDER/FILE, as in
			// JOpenGLImage.
			_mTex = JMM.strIsEmpty( f )? null: inBuffer.Load( inIFile, "img/" + JMM.strchr16( s, 3, ',' ) + "/" + f );
		}
	}

	// At L+inX,T+inY
	public void Render( float inX, float inY )
	{
		for( JOpenGLTexture t = _mTex; t != null; t = t._mNext )
		{
			// Each tile is offset by its place in the picture. For example, the second tile of a
			// 1500-wide picture is drawn 1024 pixels right of L.
			t._mDev.Draw( t, _mL + inX + t._mX, _mT + inY + t._mY, t._mWidth, t._mHeight, 1 );
		}
	}

	public void RemoveTexture( JOpenGLTextureBuffer inBuffer )
	{
		inBuffer.Remove( _mTex );
		_mTex = null;
	}
}
