/*
 * Checks JOpenGLImageArray, JOpenGLImage, JOpenGLImageBig, JOpenGLImagePlayer and JOpenGLDevice
 * against StubGL10, which records each drawn quad per frame and counts texture uploads and live
 * textures. Images are described by CSV rows of key, file, folder and four numbers. They are
 * loaded through _mFile from PNGs written under img/ in the temporary folder. mFrame wraps one
 * Clear, Begin2D, draw, End2D, Present cycle and returns the recorded lines. Each test calls
 * Create on the device with the GL object before loading or drawing images.
 */
package com.example.android.apis;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubGL10;

/**
 * Images from CSV rows and PNG files drawn through the device onto the GL10
 * stand-in, which records each quad as "FILE X,Y WxH".
 */
@RunWith(RobolectricTestRunner.class)
public class JOpenGLTest
{
	@Rule public TemporaryFolder _mDir = new TemporaryFolder();
	private final StubGL10 _mGL = new StubGL10();
	/**
	 * 1280x800 is the back-buffer size; tests that create the device with another view size check
	 * the scale between the two.
	 */
	private final JOpenGLDevice _mDev = new JOpenGLDevice( 1280, 800 );
	private final JOpenGLTextureBuffer _mBuf = _mDev.GetTextureBuffer();
	/**
	 * Maps a relative path to a file under the temporary folder and gives null when it cannot be
	 * opened, so a missing frame counts as absent.
	 */
	private final JMMInterface.IFile _mFile = inPath -> {
		try { return new FileInputStream( new File( _mDir.getRoot(), inPath ) ); }
		catch( IOException e ) { return null; }
	};

	// An inW x inH PNG at img/inPath
	private void mPng( String inPath, int inW, int inH ) throws IOException
	{
		File f = new File( _mDir.getRoot(), "img/" + inPath );
		f.getParentFile().mkdirs();
		try( FileOutputStream out = new FileOutputStream( f ) ) {
			// The bitmap is blank; only its width and height matter, as they show up in the
			// recorded quad sizes.
			Bitmap.createBitmap( inW, inH, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, out );
		}
	}

	// A CSV as the assets hold it: UTF-16 LE with BOM, lines \r\n
	static JMMStringArray mCSV( String... inRows )
	{
		JMMStringArray rt = new JMMStringArray();
		rt.LoadCSV16( ( "\uFEFF" + String.join( "\r\n", inRows ) + "\r\n" ).getBytes( StandardCharsets.UTF_16LE ) );
		return rt;
	}

	// One frame drawn by inDraw, as "FILE X,Y WxH[ tint][ add]" lines
	static List<String> mFrame( StubGL10 inGL, JOpenGLDevice inDev, JOpenGLTextureBuffer inBuf, Runnable inDraw )
	{
		// Given first so the recorder can print file names for the buffer's textures.
		inGL.Files( inBuf );
		inDev.Clear();
		inDev.Begin2D();
		inDraw.run();
		inDev.End2D();
		inDev.Present();
		List<String> rt = new ArrayList<String>();
		// The recorder starts each line with a texture number, which depends on load order, so
		// that prefix is dropped.
		for( String s : inGL.LastFrame() ) rt.add( s.replaceFirst( "^tex \\d+ ", "" ) );
		return rt;
	}
	private List<String> mFrame( Runnable inDraw ) { return mFrame( _mGL, _mDev, _mBuf, inDraw ); }

	@Test public void cartoonLoadsUntilTheFirstMissingFileAndAnimates() throws IOException
	{
		_mDev.Create( null, _mGL, null, 1280, 800 );
		// f03 is left out on purpose; each frame is 8+i wide, so the recorded width tells which
		// file was drawn.
		for( int i : new int[]{ 0, 1, 2, 4 } ) mPng( "an/f0" + i + ".png", 8 + i, 6 );
		// Row fields: key, empty, file pattern with the frame index, folder, then L, T, R, B; for
		// a cartoon, L and T place it and R is the frame time in ms.
		JMMStringArray csv = mCSV( "WALK,,f%02d.png,an,10,20,100,0", "RUN,,f%02d.png,an,30,40,50,0" );
		JOpenGLImageArray walk = JOpenGLImageArray.CreateCartoon16( _mBuf, csv, _mFile, "WALK" );
		JOpenGLImageArray run = JOpenGLImageArray.CreateCartoon16( _mBuf, csv, _mFile, "RUN" );
		// Loading stops at f03, the first missing file, so f04 is not read.
		assertEquals( 3, walk.GetCount() );
		assertEquals( 3, run.GetCount() );
		assertEquals( 3, _mGL.Uploads() );	// f04 never read; RUN shares WALK's files
		JOpenGLImageArray none = JOpenGLImageArray.CreateCartoon16( _mBuf, csv, _mFile, "NONE" );
		assertEquals( 0, none.GetCount() );
		// An empty array renders without failing, both before and after Release.
		none.RenderAllLPI( 0, 0, 10 );
		none.Release();
		none.RenderAllLPI( 0, 0, 10 );
		// a file name without the index: one frame
		assertEquals( 1, JOpenGLImageArray.CreateCartoon16( _mBuf, mCSV( "ONE,,f00.png,an,0,0,0,0" ), _mFile, "ONE" ).GetCount() );
		// counted: the gap is an image drawing nothing
		JOpenGLImageArray five = JOpenGLImageArray.CreateCartoon16( _mBuf, csv, _mFile, "WALK", 5 );
		// With a count of 5, the missing f03 becomes an image that draws nothing, and f04 is
		// loaded, bringing uploads to 4.
		assertFalse( five.GetAt( 3 ).IsImage() );
		assertTrue( five.GetAt( 4 ).IsImage() );
		assertEquals( 4, _mGL.Uploads() );
		// frames step every R (100) ms, wrapping, the rest carried
		JOpenGLImagePlayer p = new JOpenGLImagePlayer();
		// 30 ms is under the 100 ms step, so the frame does not change.
		assertFalse( p.Next( walk, 30 ) );
		// 30 + 250 = 280 ms gives two steps, from index 0 to 2, with 80 ms carried over.
		assertTrue( p.Next( walk, 250 ) );
		assertEquals( 2, p._mIndex );
		assertEquals( 80, p._mRunTime );
		// 80 + 20 = 100 ms is one step; index 3 wraps to 0, since walk has 3 frames.
		assertTrue( p.Next( walk, 20 ) );
		assertEquals( 0, p._mIndex );
		p.Move( 1, 2, 5 );
		// RUN's frame 1 is drawn at RUN's 30,40. Index 3 of five draws nothing, and index 4 is f04
		// at WALK's 10,20. The player's frame 0 lands at 10+1×5, 20+2×5 after Move(1, 2, 5).
		assertEquals( asList( "img/an/f01.png 30,40 9x6", "img/an/f04.png 10,20 12x6", "img/an/f00.png 15,30 8x6" ),
				mFrame( () -> { run.GetAt( 1 ).Render(); five.RenderScale( 0, 0, 1, 1, 3 ); five.RenderScale( 0, 0, 1, 1, 4 ); p.Render( walk ); } ) );
		_mBuf.RemoveAll();
		// Removing everything from the buffer frees every texture.
		assertEquals( 0, _mGL.Live() );
	}

	@Test public void renderMathPlacesDigitsByAlignment() throws IOException
	{
		_mDev.Create( null, _mGL, null, 1280, 800 );
		for( int i = 0; i < 10; i++ ) mPng( "num/d" + i + ".png", 12, 16 );
		// Ten digit frames of 12x16. T = 5 shifts each digit down, R = 16 is the step per
		// character and B = 2 is the default alignment.
		JOpenGLImageArray dig = JOpenGLImageArray.CreateCartoon16( _mBuf, mCSV( "DIGIT,,d%d.png,num,0,5,16,2" ), _mFile, "DIGIT" );
		assertEquals( 10, dig.GetCount() );
		// Left starts at 100 and steps 16. Centred starts at 100 − 3×16/2 = 76. Right starts at
		// 100 − 3×16 = 52, because the comma counts toward the width; it takes no step, so 2 lands
		// at 68. The y values are 50, 60 and 70 plus T.
		assertEquals( "1 100,55;2 116,55;0 132,55;1 76,65;2 92,65;0 108,65;1 52,75;2 68,75",
				String.join( ";", mFrame( () -> {
					dig.RenderMath( 100, 50, 0, "120" );		// left
					dig.RenderMath( 100, 60, 1, "%d", 120 );	// centred
					dig.RenderMath( 100, 70, "1,2" );			// B = 2: right, ',' skipped but counted
				} ) ).replaceAll( "img/num/d|\\.png| 12x16", "" ) );
	}

	@Test public void hitTestOnButtonsAndThroughAPosition() throws IOException
	{
		_mDev.Create( null, _mGL, null, 1280, 800 );
		mPng( "ui/bn.png", 40, 20 );
		// BN_01 has no file and BN_02's file is missing, so neither is an image, yet their L, T,
		// R, B still give an area; POS supplies only a position.
		JMMStringArray csv = mCSV( "BN_00,,bn.png,ui,200,100,0,0", "BN_01,,,ui,10,10,30,15", "BN_02,,gone.png,ui,0,0,5,5", "POS,,,ui,500,300,0,0" );
		JOpenGLImageArray bn = JOpenGLImageArray.Create16( _mBuf, csv, _mFile, "BN_%02d", 3 );
		JOpenGLImage b = bn.GetAt( 0 ), pos = JOpenGLImage.NewImage16( _mBuf, csv, _mFile, "POS" );
		// The hit area is the picture's 40x20 at 200,100, with left and top edges inclusive and
		// right and bottom exclusive.
		assertTrue( b.HitTest( 200, 100 ) && b.HitTest( 239, 119 ) );
		assertFalse( b.HitTest( 240, 100 ) || b.HitTest( 200, 120 ) || b.HitTest( 199, 100 ) );
		assertFalse( bn.GetAt( 1 ).IsImage() || bn.GetAt( 2 ).IsImage() );
		// places without a picture hit on R by B
		assertEquals( 1, bn.HitTest( 39, 24 ) );
		// The call above hit BN_01, whose area at 10,10 with R 30 and B 15 covers x 10..39 and y
		// 10..24. Here, 2,2 with last argument 2 finds nothing, while with 9 it finds BN_02 at 0,0
		// 5x5; a miss leaves nothing selected.
		assertEquals( -1, bn.HitTest( 2, 2, 2 ) );
		assertFalse( bn.IsSel() );
		assertEquals( 2, bn.HitTest( 2, 2, 9 ) );
		// through a position: this size at pos's L,T
		assertTrue( b.HitTest( pos, 539, 319 ) );
		// b's 40x20 placed at pos's 500,300 reaches 539,319, so x 540 is outside.
		assertFalse( b.HitTest( pos, 540, 300 ) );
		assertEquals( 0, bn.HitTest( pos, 700, 400 ) );
		assertEquals( 0, bn.GetSel() );
		// RenderAll draws only the one real picture. RenderSel draws entry 0, selected by the
		// previous hit test, and Render(pos, 0) draws at 700,400.
		assertEquals( asList( "img/ui/bn.png 200,100 40x20", "img/ui/bn.png 200,100 40x20", "img/ui/bn.png 700,400 40x20" ),
				mFrame( () -> { bn.RenderAll( 0, 0 ); bn.RenderSel(); bn.Render( pos, 0 ); } ) );
		bn.SetSel();
		// SetSel with no argument leaves nothing selected, so RenderSel draws nothing.
		assertEquals( 0, mFrame( () -> bn.RenderSel() ).size() );
	}

	@Test public void deviceScalesTintsBlendsAndTiles() throws IOException
	{
		mPng( "bg/big.png", 1100, 20 );
		mPng( "ui/bn.png", 40, 20 );
		JMMStringArray csv = mCSV( "BG,,big.png,bg,5,6,0,0", "BN,,bn.png,ui,200,100,0,0" );
		_mDev.Create( null, _mGL, null, 640, 400 );
		// A 640-wide view over the 1280 back buffer halves widths; for heights, 300 × 400/800 =
		// 150.
		assertEquals( 0.5f, _mDev.BackToViewScaleW(), 0 );
		assertEquals( 150f, _mDev.BackToViewScaleH( 300 ), 0 );
		JOpenGLImageBig big = JOpenGLImageBig.CreateImage16( _mBuf, csv, _mFile, "BG" );
		JOpenGLImage b = JOpenGLImage.NewImage16( _mBuf, csv, _mFile, "BN" );
		// The 1100-wide picture is split at 1024, so the second tile is 76 wide at 5 + 1024 =
		// 1029. Scaling by 0.5 about the centre makes the 40-wide button 20 wide at 200 + (40 −
		// 20)/2 = 210.
		assertEquals( asList( "img/bg/big.png 5,6 1024x20", "img/bg/big.png 1029,6 76x20", "img/ui/bn.png 210,100 20x20",
				"img/ui/bn.png 200,100 40x20 #80ff0000 add", "img/ui/bn.png 200,100 40x20" ),
				mFrame( () -> {
					big.Render( 0, 0 );
					b.RenderScale( 0, 0, 0.5f, 1 );	// about its centre
					_mDev.DisableColorPoint();
					_mDev.SRSTFactor( 0x80FF0000 );
					_mDev.SRSBlendOneOne();
					b.Render();
					// The factor, colour and blend are reset, so the last render is plain again.
					_mDev.SRSTFactor();
					_mDev.EnableColorPoint();
					_mDev.SRSBlend();
					b.Render( 0, 0 );
				} ) );
		big.RemoveTexture( _mBuf );
		// Only bn's texture is left once the big picture's tiles are removed.
		assertEquals( 1, _mGL.Live() );
	}

	@Test public void surfaceViewRunsItsDeviceAndSavesTheSurface() throws IOException
	{
		Activity act = Robolectric.buildActivity( Activity.class ).setup().get();
		List<String> calls = new ArrayList<String>();
		JOpenGLSurfaceViewEX v = new JOpenGLSurfaceViewEX( act, new JOpenGLSurfaceViewEX.Callback() {
			public boolean GLViewCreate() { return calls.add( "create" ); }
			public boolean GLViewSurfaceChanged( int inW, int inH ) { return calls.add( inW + "x" + inH ); }
			public boolean GLViewFinish() { return calls.add( "finish" ); }
			public boolean GLViewRun() { return calls.add( "run" ); }
		}, 1280, 800 );
		String jpg = new File( _mDir.getRoot(), "shot.jpg" ).getPath();
		assertFalse( v.SaveSurface( jpg ) );	// no surface yet
		assertNull( v.CreateSurfaceTexture() );
		// The renderer is driven by hand, in the order GLSurfaceView calls it: created, sized,
		// drawn.
		GLSurfaceView.Renderer r = v.new MyRenderer();
		r.onSurfaceCreated( _mGL, null );
		r.onSurfaceChanged( _mGL, 640, 400 );
		r.onDrawFrame( _mGL );
		assertEquals( asList( "create", "640x400", "run" ), calls );
		// The device keeps the 1280 back width over the 640 view, so 4 maps to 2.
		assertEquals( 2f, v.GetDevice().BackToViewScaleW( 4 ), 0 );
		assertTrue( v.SaveSurface( jpg ) );
		Bitmap shot = BitmapFactory.decodeFile( jpg );
		assertEquals( 640, shot.getWidth() );
		assertEquals( 400, shot.getHeight() );
		int c = shot.getPixel( 320, 200 );
		// The tolerance of 6 allows for JPEG's lossy compression.
		assertEquals( 0x20, Color.red( c ), 6 );
		assertEquals( 0x40, Color.green( c ), 6 );
		assertEquals( 0x80, Color.blue( c ), 6 );
		// Saving into a folder that does not exist fails.
		assertFalse( v.SaveSurface( new File( _mDir.getRoot(), "no/shot.jpg" ).getPath() ) );
		JOpenGLTexture t = v.CreateSurfaceTexture();
		// Once a surface exists, the texture takes the view's size.
		assertArrayEquals( new int[]{ 640, 400 }, _mGL.Size( t._mName ) );
		v.Close();
	}
}
