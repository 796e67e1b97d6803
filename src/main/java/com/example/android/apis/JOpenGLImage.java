/*
 * Describes one placed picture, with its L,T,R,B numbers. It is read from a CSV row through JMM's
 * field parsers, or set directly. Loading takes the texture from a shared JOpenGLTextureBuffer,
 * and RemoveTexture hands it back, so each load should be matched by one removal. The drawing
 * methods pass the texture's device and a rectangle in back-buffer pixels to JOpenGLDevice.Draw. W
 * and H fall back to R and B, so a place without a picture still supports hit tests.
 */
package com.example.android.apis;

/**
 * A picture, or a place without one, from a CSV row KEY,&lt;unused&gt;,FILE,FOLDER,L,T,R,B: the
 * file img/FOLDER/FILE drawn at L,T of the back buffer. R and B are read by each caller as it
 * needs (size of a place, alignment mode, ...).
 */
public class JOpenGLImage
{
	private int _mL = 0;
	private int _mT = 0;
	private int _mR = 0;
	private int _mB = 0;
	/**
	 * When null, W and H fall back to R and B, and the render methods draw nothing.
	 */
	private JOpenGLTexture _mTex = null;	// null: draws nothing

	static public JOpenGLImage NewImage16(
			JOpenGLTextureBuffer inBuffer,
			JMMStringArray inCSV,
			JMMInterface.IFile inIFile,
			String inKey )
	{
		JOpenGLImage rt = new JOpenGLImage();
		rt.LoadImageCSV16( inBuffer, inCSV, inIFile, inKey );
		return( rt );
	}

	/**
	 * The file inPath/inFile at inL,inT; an empty inFile is a place with no picture.
	 */
	static public JOpenGLImage NewImage(
			JOpenGLTextureBuffer inBuffer,
			JMMInterface.IFile inIFile,
			String inPath,
			String inFile,
			int inL,
			int inT,
			int inR,
			int inB )
	{
		JOpenGLImage rt = new JOpenGLImage();
		rt.mSet( inBuffer, inIFile, inPath, inFile, inL, inT, inR, inB );
		return( rt );
	}

	private void mSet( JOpenGLTextureBuffer inBuffer, JMMInterface.IFile inIFile, String inPath, String inFile, int inL, int inT, int inR, int inB )
	{
		_mL = inL;
		_mT = inT;
		_mR = inR;
		_mB = inB;
		// With no buffer (as LoadRectCSV16 passes) or no file name, nothing is loaded. If Load
		// fails, the result is also null.
		_mTex = ( inBuffer == null || JMM.strIsEmpty( inFile ) )? null: inBuffer.Load( inIFile, inPath + "/" + inFile );
	}

	/**
	 * Reads the row whose first field is inKey; a missing row changes nothing.
	 */
	public void LoadImageCSV16( JOpenGLTextureBuffer inBuffer, JMMStringArray inCSV, JMMInterface.IFile inIFile, String inKey )
	{
		String s = inCSV.FindEx( inKey + "," );
		if( s != null )
		{
			// Field 3 is the folder and field 2 the file. Fields 4 to 7 are read as numbers, with
			// missing ones giving 0. For example, "ok,x,a.png,ui,10,20,30,40" loads img/ui/a.png
			// at 10,20 with R 30 and B 40.
			mSet( inBuffer, inIFile, "img/" + JMM.strchr16( s, 3, ',' ), JMM.strchr16( s, 2, ',' ),
					JMM.strmath( s, 4, ',' ), JMM.strmath( s, 5, ',' ), JMM.strmath( s, 6, ',' ), JMM.strmath( s, 7, ',' ) );
		}
	}

	/**
	 * Only L,T,R,B of the row; no picture.
	 */
	public void LoadRectCSV16( JMMStringArray inCSV, String inKey )
	{
		LoadImageCSV16( null, inCSV, null, inKey );
	}

	public boolean IsImage()
	{
		return( _mTex != null );
	}

	public int L()	{	return _mL;	}
	public int T()	{	return _mT;	}
	public int R()	{	return _mR;	}
	public int B()	{	return _mB;	}
	public int X()	{	return _mL;	}
	public int Y()	{	return _mT;	}
	// Size of the picture, or R by B for a place without one
	public int W()	{	return ( _mTex != null )? _mTex._mWidth: _mR;	}
	public int H()	{	return ( _mTex != null )? _mTex._mHeight: _mB;	}
	public int TexWidth()	{	return ( _mTex != null )? _mTex._mWidth: 0;	}

	public JOpenGLTexture GetTex()
	{
		return( _mTex );
	}

	// Draws inTex here (shared, not counted by the buffer)
	public void SetTex( JOpenGLTexture inTex )
	{
		// The texture is not counted by the buffer here.
		_mTex = inTex;
	}

	public void RemoveTexture( JOpenGLTextureBuffer inBuffer )
	{
		// Remove ignores null, so calling this on an image without a picture does nothing to the
		// buffer.
		inBuffer.Remove( _mTex );
		_mTex = null;
	}

	public void Render()
	{
		Render( 0, 0 );
	}

	// At L+inX,T+inY
	public void Render( float inX, float inY )
	{
		RenderScale( inX, inY, 1, 1 );
	}

	/**
	 * At L+inX,T+inY, scaled about the picture's centre.
	 */
	public void RenderScale( float inX, float inY, float inSX, float inSY )
	{
		if( _mTex != null )
		{
			final float w = _mTex._mWidth, h = _mTex._mHeight;
			// Moves the corner in by half the lost size. For example, a 100-wide picture at scale
			// 0.5 starts 25 pixels further right and is drawn 50 wide.
			_mTex._mDev.Draw( _mTex, _mL + inX + w * ( 1 - inSX ) / 2, _mT + inY + h * ( 1 - inSY ) / 2, w * inSX, h * inSY, 1 );
		}
	}

	/**
	 * Only the left inW pixels of the picture (a bar filling to the right), at L+inDX,T+inDY.
	 */
	public void RenderPI( float inDX, float inDY, float inW )
	{
		if( _mTex != null && inW > 0 )
		{
			// The width is capped at the picture's width, and u is the same fraction. For example,
			// a 200-wide picture with inW 50 shows its left quarter, with u 0.25.
			final float w = Math.min( inW, _mTex._mWidth );
			_mTex._mDev.Draw( _mTex, _mL + inDX, _mT + inDY, w, _mTex._mHeight, w / _mTex._mWidth );
		}
	}

	/**
	 * Left edge where RenderPI's part starts (L).
	 */
	public int CCX()
	{
		return( _mL );
	}

	/**
	 * Whether inX,inY lies on the rectangle at L,T of W by H.
	 */
	public boolean HitTest( int inX, int inY )
	{
		// Includes the left and top edges but not the right and bottom edges.
		return( inX >= _mL && inX < _mL + W() && inY >= _mT && inY < _mT + H() );
	}

	/**
	 * This image's size placed at inPos's L,T.
	 */
	public boolean HitTest( JOpenGLImage inPos, int inX, int inY )
	{
		// Uses inPos only for the corner; width and height come from this image.
		return( inX >= inPos._mL && inX < inPos._mL + W() && inY >= inPos._mT && inY < inPos._mT + H() );
	}
}
