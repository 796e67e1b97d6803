/*
 * Holds an indexed set of JOpenGLImage entries and four integers read from a CSV row, and draws,
 * hit-tests and selects among the entries. The factories and Load methods fill the array in one of
 * two ways: by formatting an index into a file-name pattern, or by finding a CSV row by key whose
 * fields give the folder, the name pattern and the four integers. Drawing either targets the
 * selected entry or a given index, or treats the entries as glyphs: the RenderMath family maps
 * each character of a string to an index and advances by _mR, optionally scaled, per drawn glyph.
 * HitTest writes the matched index into _mSel, which RenderSel, Render(float,float), IsSel and
 * GetSel then read.
 */
package com.example.android.apis;

import java.util.ArrayList;
import java.util.List;

public class JOpenGLImageArray
{
	//--------------------------------------------------------------------
	// プライベートデータ
	//--------------------------------------------------------------------
	private JOpenGLImage[] _mImg = null;	// 画像
	/**
	 * -1 means nothing is selected; HitTest and SetSel write it, and the index-free render methods
	 * read it.
	 */
	private int _mSel = -1;					// 選択位置

	/**
	 * Filled from fields 4 to 7 of the CSV row by LoadCartoon16. RenderMath uses _mR as the
	 * per-glyph advance, the three-argument RenderMath passes _mB as the alignment mode, and
	 * JOpenGLImagePlayer.Next uses R() as the frame duration.
	 */
	private int _mL = 0;					// 左位置
	private int _mT = 0;					// 上位置
	private int _mR = 0;					// 右位置(印刷幅)
	private int _mB = 0;					// 底位置
	
	//--------------------------------------------------------------------
	// 静的コンストラクタ
	//--------------------------------------------------------------------
	static public JOpenGLImageArray Create16(
			JOpenGLTextureBuffer inBuffer,
			JMMStringArray inCSV,
			JMMInterface.IFile inIFile,
			String inFormat,
			int inCount )
	{
		// Each factory builds an empty instance and fills it with the matching Load overload; the
		// instance is returned even when loading found nothing.
		JOpenGLImageArray rt = new JOpenGLImageArray();
		rt.Load16( inBuffer, inCSV, inIFile, inFormat, inCount );
		return rt;
	}
	static public JOpenGLImageArray CreateCartoon16(
			JOpenGLTextureBuffer inBuffer,
			JMMStringArray inCSV,
			JMMInterface.IFile inIFile,
			String inKey,
			int inCount )
	{
		JOpenGLImageArray rt = new JOpenGLImageArray();
		rt.LoadCartoon16( inBuffer, inCSV, inIFile, inKey, inCount );
		return rt;
	}
	static public JOpenGLImageArray CreateCartoon16(
			JOpenGLTextureBuffer inBuffer,
			JMMStringArray inCSV,
			JMMInterface.IFile inIFile,
			String inKey )
	{
		JOpenGLImageArray rt = new JOpenGLImageArray();
		rt.LoadCartoon16( inBuffer, inCSV, inIFile, inKey );
		return rt;
	}

	//--------------------------------------------------------------------
	// 公開コンストラクタ
	//--------------------------------------------------------------------

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// JOpenGLImageArrayConstructor
	// JOpenGLImageArrayコンストラクタ
	// [引　数]なし
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public JOpenGLImageArray()
	{
	}
	
	/**
	 * Allocates exactly inCount slots, replacing any earlier array, and fills slot i from
	 * String.format(inFormat, i). inFormat therefore needs one integer conversion: "n%02d" with
	 * inCount 3 gives n00, n01, n02.
	 */
	public void Load16(
			JOpenGLTextureBuffer inBuffer,
			JMMStringArray inCSV,
			JMMInterface.IFile inIFile,
			String inFormat,
			int inCount )
	{
		// 個数設定
		_mImg = new JOpenGLImage[ inCount ];
		
		// メモリへロード
		for( int i = 0; i < inCount; i++ )
		{
			_mImg[ i ] = JOpenGLImage.NewImage16(
									inBuffer,
									inCSV,
									inIFile,
									String.format(inFormat,i) );
		}
	}
	
	/**
	 * Fields 3 and 2 of the row found by inKey give the folder under img/ and the name pattern,
	 * and slot i loads the pattern formatted with i. When no row matches, every slot gets an empty
	 * JOpenGLImage so index access still finds an object, and the four integers keep their
	 * previous values.
	 */
	public void LoadCartoon16(
			JOpenGLTextureBuffer inBuffer,
			JMMStringArray inCSV,
			JMMInterface.IFile inIFile,
			String inKey,
			int inCount )
	{
		// 個数設定
		_mImg = new JOpenGLImage[ inCount ];
		
		// 属性取得
		String row = inCSV.Find( inKey );
		if( null != row )
		{
			// 属性取得
			_mL = JMM.strmath( row, 4, ',' );
			_mT = JMM.strmath( row, 5, ',' );
			_mR = JMM.strmath( row, 6, ',' );
			_mB = JMM.strmath( row, 7, ',' );
			
			// ファイル取得
			String path = "img/" + JMM.strchr16( row, 3, ',' );

			// ファイル名取得
			String nameFormat = JMM.strchr16( row, 2, ',' );
			
			// ファイルチェック
			if( path == null || nameFormat == null )
			{
				return;
			}
			
			// メモリへロード
			for( int i = 0; i < inCount; i++ )
			{
				String fstr = String.format( nameFormat,  i );
				_mImg[ i ] = JOpenGLImage.NewImage(
						inBuffer,
						inIFile,
						path,
						fstr,
						_mL,
						_mT,
						_mR,
						_mB );
			}
		}
		else
		{
			// ロードなし
			for( int i = 0; i < inCount; i++ )
			{
				_mImg[ i ] = new JOpenGLImage();
			}
		}
	}
	
	/**
	 * Loads as many frames as exist. The count is decided by the first frame that fails to load;
	 * a file name without the index gives one frame.
	 */
	public void LoadCartoon16(
			JOpenGLTextureBuffer inBuffer,
			JMMStringArray inCSV,
			JMMInterface.IFile inIFile,
			String inKey )
	{
		// アニメーションが丸ごとロード
		
		// リスト
		List<JOpenGLImage> frames = new ArrayList<JOpenGLImage>();

		// 属性取得
		String row = inCSV.Find( inKey );
		if( null != row )
		{
			// 属性取得
			_mL = JMM.strmath( row, 4, ',' );
			_mT = JMM.strmath( row, 5, ',' );
			_mR = JMM.strmath( row, 6, ',' );
			_mB = JMM.strmath( row, 7, ',' );

			// ファイル取得
			String path = "img/" + JMM.strchr16( row, 3, ',' );
			
			// ファイル名取得
			String nameFormat = JMM.strchr16( row, 2, ',' );
			
			// ファイル名取得
			if( path != null && nameFormat != null )
			{
				// メモリへロード
				for( int i = 0; ; i++ )
				{
					String fstr = String.format( nameFormat,  i );
					// Comparing against the index-0 name is what ends the loop for a pattern
					// without a conversion; without this check the same file would be loaded on
					// every pass.
					if ( 0 < i && fstr.equals( String.format( nameFormat, 0 ) ) )
					{
						break;
					}
					JOpenGLImage frame = JOpenGLImage.NewImage(
							inBuffer, inIFile, path, fstr, _mL, _mT, _mR, _mB );
					
					// The first missing or unloadable frame ends the sequence, so frames must be
					// numbered contiguously from 0; a gap at index 3 drops frames 4 onward even if
					// those files exist.
					if ( null == frame || false == frame.IsImage() )
					{
						break;
					}
					
					frames.add( frame );
				}
			}
		}

		// 個数を設定
		int count = frames.size();
		// The array is sized from the list, so it holds only frames that loaded and has length 0
		// when the key is absent or frame 0 fails; unlike the five-argument overload, no empty
		// placeholder images are added.
		_mImg = new JOpenGLImage[ count ];

		// メモリへロード
		for( int i = 0; i < count; i++ )
		{
			_mImg[ i ] = frames.get( i );
		}
	}
	
	//--------------------------------------------------------------------------------
	// finalize()
	// [引  数]なし
	//--------------------------------------------------------------------------------
	@Override public void finalize()
	{
		// Release only drops the array references; nothing is called on the images themselves.
		Release();
	}
	
	//--------------------------------------------------------------------------------
	// L(), T(), R(), B()
	// 属性属性の取得
	//--------------------------------------------------------------------------------
	public int L()	{	return _mL;	}
	public int T()	{	return _mT;	}
	public int R()	{	return _mR;	}
	public int B()	{	return _mB;	}
	
	/**
	 * X and Y return the same values as L and T, so an array can serve as a position the way a
	 * JOpenGLImage does.
	 */
	public int X()	{	return _mL;	}
	public int Y()	{	return _mT;	}
	
	//--------------------------------------------------------------------------------
	// Release()
	// 解放
	//--------------------------------------------------------------------------------
	public void Release()
	{
		// After Release, GetCount returns 0 and HitTestBig returns false. The render and HitTest
		// methods read _mImg.length directly, so they need a loaded array again before use.
		if( _mImg == null )
		{
			return;
		}
		int count = _mImg.length;
		for( int i = 0; i < count; i++ )
		{
			_mImg[ i ] = null;
		}
		_mImg = null;
	}
	
	//--------------------------------------------------------------------------------
	// RenderSel()
	// 描画
	//--------------------------------------------------------------------------------
	public void RenderSel()
	{
		// Draws the entry chosen by the last HitTest or SetSel at the origin; with no selection
		// (-1) or an index past the end, nothing is drawn.
		if( _mSel < 0 || _mSel >= _mImg.length )
		{
			return;
		}
		_mImg[ _mSel ].Render( 0, 0 );
	}

	public void Render( float inX, float inY )
	{
		if( _mSel < 0 || _mSel >= _mImg.length )
		{
			return;
		}
		_mImg[ _mSel ].Render( inX, inY );
	}
	
	/**
	 * Draws entry inSel at the position of inPos. Out-of-range indexes draw nothing.
	 */
	public void Render( JOpenGLImage inPos, int inSel )
	{
		if( inSel < 0 || inSel >= _mImg.length )
		{
			return;
		}
		_mImg[ inSel ].Render(
				inPos.X(),
				inPos.Y() );
	}

	//--------------------------------------------------------------------------------
	// RenderMath()
	// 数字を描画
	//--------------------------------------------------------------------------------
	public void RenderMath( float inDX, float inDY, String inString )
	{
		// Uses _mB as the alignment mode, so for a cartoon-loaded array, field 7 of its CSV row
		// decides left, centred or right layout.
		RenderMath( inDX, inDY, _mB, inString );
	}
	/**
	 * Formats inMath into inString before drawing, e.g. ("%03d", 7) becomes "007", which then goes
	 * through the digit renderer.
	 */
	public void RenderMath(
			float inDX,
			float inDY,
			int inMode,
			String inString,
			int inMath )
	{
		// 文字列へ変換
		RenderMath(
				inDX,
				inDY,
				inMode,
				String.format( inString, inMath ) ); 
	}
	
	/**
	 * Returns the x of the first glyph: mode 1 centres the text on inDX, mode 2 makes it end at
	 * inDX, and any other mode starts it at inDX. With 4 characters of width 16 and inDX 100, mode
	 * 1 gives 100 - 4*16/2 = 68 and mode 2 gives 36. inLen is the full string length, so
	 * characters skipped later still widen the offset.
	 */
	private static float mRenderMathModeXPos(
			int inMode,
			float inDX,
			float inW,
			int inLen )
	{
		if ( 1 == inMode )
		{
			inDX -= inLen * inW / 2.0f;
		}
		else if ( 2 == inMode )
		{
			inDX -= inLen * inW;
		}
		
		return( inDX );
	}
	
	public void RenderMath( String inCharIndex, JOpenGLImage inPos, String inString )
	{
		// inPos supplies the x, the y and, through its R(), the alignment mode.
		RenderMath( inCharIndex, inPos.X(), inPos.Y(), inPos.R(), inString );
	}
	public void RenderMath( String inCharIndex, float inDX, float inDY, int inMode, String inString )
	{
		int l = inString.length();
		float w = _mR;
		float x = mRenderMathModeXPos( inMode, inDX, w, l );
		for ( int i = 0; i < l; i++ )
		{
			char t = inString.charAt( i );
			if ( 0 == t )
			{
				continue;
			}
			// A character's position in inCharIndex is the entry index: with "0123456789:" a ':'
			// draws entry 10. Characters not found are skipped without advancing x. The array
			// needs at least as many entries as inCharIndex has characters.
			final int id = inCharIndex.indexOf( t );
			if ( 0 <= id )
			{
				_mImg[ id ].Render( x, inDY );
				x += w;
			}
		}
	}
	
	public void RenderMath( JOpenGLImage inPos, String inString )
	{
		RenderMath( inPos.X(), inPos.Y(), inPos.R(), inString );
	}
	public void RenderMath( JOpenGLImage inPos, int inMoveX, int inMoveY, String inString )
	{
		// inMoveX and inMoveY shift the drawing point away from inPos; the mode still comes from
		// inPos.R().
		RenderMath( inPos.X() + inMoveX, inPos.Y() + inMoveY, inPos.R(), inString );
	}
	
	public void RenderMath( float inDX, float inDY, int inMode, String inString )
	{
		// 位置補正
		int l = inString.length();
		// Each drawn glyph advances x by the unscaled _mR.
		float w = _mR;
		float x = mRenderMathModeXPos(
				inMode,
				inDX,
				w,
				l );

		for( int i = 0; i < l; i++ )
		{
			char t = inString.charAt( i );
			if( t == '\0' )
			{
				continue;
			}
			
			// 数字でなければ飛ばす
			if( t < '0' || t > '9' )
			{
				continue;
			}

			// Turns the digit into its value, so entries 0 to 9 must be the images for '0' to '9'.
			// Characters such as '-' or '.' are skipped by the check above and do not advance x.
			t = (char)( t - '0' );
			_mImg[ t ].Render( x, inDY );
			x += w;
		}
	}

	public void RenderMathScale( String inCharIndex, JOpenGLImage inPos, float inWSize, float inHSize, String inString )
	{
		RenderMathScale( inCharIndex, inPos.X(), inPos.Y(), inWSize, inHSize, inPos.R(), inString );
	}
	public void RenderMathScale( String inCharIndex, float inDX, float inDY, float inWSize, float inHSize, int inMode, String inString )
	{
		int l = inString.length();
		// The advance scales with inWSize: _mR 16 and inWSize 1.5 give 24 per glyph. inHSize only
		// affects each glyph's own RenderScale.
		float w = inWSize * _mR;
		float x = mRenderMathModeXPos(
				inMode,
				inDX,
				w,
				l );
		for ( int i = 0; i < l; i++ )
		{
			char t = inString.charAt( i );
			if ( 0 == t )
			{
				continue;
			}
			final int id = inCharIndex.indexOf( t );
			if ( 0 <= id )
			{
				_mImg[ id ].RenderScale( x, inDY, inWSize, inHSize );
				x += w;
			}
		}
	}
	public void RenderMathScale( float inDX, float inDY, float inWSize, float inHSize, int inMode, String inString )
	{
		// 位置補正
		int l = inString.length();
		// Same digit-to-index mapping as the unscaled RenderMath, with each step widened by
		// inWSize.
		float w = inWSize * _mR;
		float x = mRenderMathModeXPos(
				inMode,
				inDX,
				w,
				l );

		for( int i = 0; i < l; i++ )
		{
			char t = inString.charAt( i );
			if( t == '\0' )
			{
				continue;
			}
			
			// 数字でなければ飛ばす
			if( t < '0' || t > '9' )
			{
				continue;
			}

			t = (char)( t - '0' );
			_mImg[ t ].RenderScale( x, inDY, inWSize, inHSize );
			x += w;
		}
	}

	//--------------------------------------------------------------------------------
	// RenderOld()
	// 描画
	//--------------------------------------------------------------------------------
	public void RenderOld( float inX, float inY, int inSel )
	{
		// 背景描画
		if( inSel < 0 || inSel >= _mImg.length )
		{
			return;
		}
		_mImg[ inSel ].Render( inX, inY );
	}
	
	/**
	 * Same as RenderOld, with the index as the first parameter.
	 */
	public void RenderImage2( int inSel, float inX, float inY )
	{
		if( inSel < 0 || inSel >= _mImg.length )
		{
			return;
		}
		_mImg[ inSel ].Render( inX, inY );
	}
	/**
	 * Out-of-range indexes draw nothing; RenderAllScale relies on this by calling it for every
	 * index.
	 */
	public void RenderScale( float inX, float inY, float inSX, float inSY, int inSel )
	{
		if( inSel < 0 || inSel >= _mImg.length )
		{
			return;
		}
		_mImg[ inSel ].RenderScale( inX, inY, inSX, inSY );
	}

	//--------------------------------------------------------------------------------
	//  HitTestBig()
	//  当たり判定
	//--------------------------------------------------------------------------------
	public boolean HitTestBig( int inX, int inY )
	{
		// イメージなし
		if( _mImg == null )
		{
			return	false;
		}

		// 判定
		return	( HitTest( inX, inY ) >= 0 );
	}


	//--------------------------------------------------------------------------------
	//  HitTest()
	//  当たり判定
	//--------------------------------------------------------------------------------
	public int HitTest( int inX, int inY, int inStart, int inCount )
	{
		// 判定
		for( int i = 0; i < inCount; i++ )
		{
			// Checks inCount entries from inStart without clamping, so inStart + inCount must not
			// exceed GetCount(). The lowest matching index wins and becomes the selection, and a
			// miss resets the selection to -1.
			if( _mImg[ inStart + i ].HitTest( inX, inY ) )
			{
				_mSel = ( inStart + i );
				return( _mSel );
			}
		}
		_mSel = -1;
		return	-1;
	}
	public int HitTest( int inX, int inY )
	{
		// 判定
		for( int i = 0; i < _mImg.length; i++ )
		{
			// Entries are tested in index order, so where entries overlap, the lowest index is
			// selected.
			if( _mImg[i].HitTest( inX, inY ) )
			{
				_mSel = i;
				return( _mSel );
			}
		}
		_mSel = -1;
		return -1;
	}
	public int HitTest( JOpenGLImage inPos, int inX, int inY )
	{
		// Makes the point relative to inPos: a touch at (120, 80) against a position at (100, 50)
		// tests (20, 30).
		return( HitTest( inX - inPos.X(), inY - inPos.Y() ) );
	}

	//--------------------------------------------------------------------------------
	//  HitTest()
	//  当たり判定
	//--------------------------------------------------------------------------------
	public int HitTest( int inX, int inY, int inCount )
	{
		// 判定
		int max = Math.min( inCount, _mImg.length );

		// Math.min bounds the loop by the array length, so a large inCount is harmless, while 0 or
		// a negative inCount tests nothing and clears the selection.
		for( int i = 0; i < max; i++ )
		{
			if( _mImg[i].HitTest( inX, inY ) )
			{
				_mSel = i;
				return( _mSel );
			}
		}
		_mSel = -1;
		return -1;
	}

	public int HitTest( JOpenGLImage inPos, int inX, int inY, int inCount )
	{
		return( HitTest( inX - inPos.X(), inY - inPos.Y(), inCount ) );
	}


	//--------------------------------------------------------------------------------
	//  IsSel()
	//  選択あり判定
	//--------------------------------------------------------------------------------
	public boolean IsSel()
	{
		// Only -1 counts as unselected; SetSel stores any value, so other negatives report true
		// here.
		return( -1 != _mSel );
	}

	//--------------------------------------------------------------------------------
	//  SetSel()
	//  選択位置設定
	//--------------------------------------------------------------------------------
	public void SetSel( int inSel )
	{
		// No range check here; RenderSel and Render(float,float) skip out-of-range values when
		// they draw.
		_mSel = inSel;
	}


	//--------------------------------------------------------------------------------
	//  SetSel()
	//  選択位置クリア
	//--------------------------------------------------------------------------------
	public void SetSel()
	{
		_mSel = -1;
	}


	//--------------------------------------------------------------------------------
	//  GetSel()
	//  選択位置を取得
	//--------------------------------------------------------------------------------
	public int GetSel()
	{
		return	_mSel;
	}

	//--------------------------------------------------------------------------------
	//  GetAt()
	//  指定位置の画像を取得
	//--------------------------------------------------------------------------------
	public JOpenGLImage GetAt( int inIndex )
	{
		// No bounds or null check; Is(inIndex) tells whether the index is inside the array.
		return	_mImg[ inIndex ];
	}


	//--------------------------------------------------------------------------------
	//  GetCount()
	//  記憶されている個数を取得
	//--------------------------------------------------------------------------------
	public int GetCount()
	{
		return	( _mImg == null )? 0: _mImg.length;
	}

	//--------------------------------------------------------------------------------
	//  SetSize()
	//  記憶サイズを設定
	//--------------------------------------------------------------------------------
	public void SetSize( int inSize )
	{
		// Replaces the array with inSize empty slots, which SetAt must fill before any render or
		// hit test reaches them; the selection is left unchanged.
		_mImg = new JOpenGLImage[ inSize ];
	}

	//--------------------------------------------------------------------------------
	//  SetAt()
	//  指定位置の画像を設定
	//--------------------------------------------------------------------------------
	public void	SetAt( int inIndex, JOpenGLImage inImage )
	{
		_mImg[ inIndex ] = inImage;
	}


	//--------------------------------------------------------------------------------
	//  RenderAllLPI()
	//  全体＿従描画
	//--------------------------------------------------------------------------------
	public void RenderAllLPI( float inDX, float inDY, float inWidth )
	{
		JOpenGLImage first;

		// Entry i gets the third argument first.CCX() + inWidth - entry.CCX(). With a first CCX of
		// 10, inWidth 50 and an entry CCX of 30, that argument is 30.
		first = ( GetCount() > 0 )? _mImg[ 0 ]: null;
		if( first == null )
		{
			return;
		}
		
		float	x = first.CCX();
		
		// 描画
		int count = _mImg.length;
		for( int i = 0; i < count; i++ )
		{
			_mImg[ i ].RenderPI( inDX, inDY, x +inWidth -_mImg[ i ].CCX() );
		}
	}

	//--------------------------------------------------------------------------------
	//  RenderAll()
	//  全体描画
	//--------------------------------------------------------------------------------
	public void RenderAll( float inDX, float inDY )
	{
		if( _mImg == null )
		{
			return;
		}

		// 描画
		int count = _mImg.length;
		for( int i = 0; i < count; i++ )
		{
			_mImg[ i ].Render( inDX, inDY );
		}
	}

	public void RenderAllScale( float inDX, float inDY, float inSX, float inSY )
	{
		// Uses GetCount, so a released array draws nothing, and each index goes through
		// RenderScale's range check.
		int count = GetCount();
		for( int i = 0; i < count; i++ )
	 	{
			RenderScale( inDX, inDY, inSX, inSY, i );
	 	}
	}

	//--------------------------------------------------------------------------------
	//  SortImage()
	//  画像を逆転
	//--------------------------------------------------------------------------------
	public void SortImage()
	{
		if( _mImg == null )
		{
			return;
		}
		
		// リストの逆転
		JOpenGLImage[] now = _mImg;
		int	count = now.length;
		_mImg = new JOpenGLImage[ count ];
		for( int i = 0, j = count -1; i < count; i++, j-- )
		{
			_mImg[ i ] = now[ j ];
		}
	}


	//--------------------------------------------------------------------------------
	//  Is()
	//  有効判定
	//--------------------------------------------------------------------------------
	public boolean Is( int inIndex )
	{
		// Checks only the index range, not whether the slot holds an image.
		if( _mImg == null )
		{
			return	false;
		}
		
		// 範囲オーバー
		if( inIndex < 0 )
		{
			return	false;
		}
		if( inIndex >= _mImg.length )
		{
			return	false;
		}
		
		// 正常
		return	true;
	}

}
