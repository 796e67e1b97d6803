/*
 * Builds a lobby room list from a CSV layout and a table command, then checks its name views, the
 * images drawn through StubGL10, the hit tests and the selected table's data. Small blank PNGs are
 * written to a temporary folder and read back through the IFile loader, so the drawn frame names
 * those files. The room is used in this order: created with the layout and command, given
 * CMDSetData, rendered once to load and again to draw, then ended.
 */
package normeren.android.table;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.android.apis.JMMInterface;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JOpenGLDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import normeren.android.system.RLibSystemMessage;
import normeren.android.system.RLibSystemUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubGL10;

/** A lobby room list from its command to a hit on a table, drawn through the GL10 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RLibTableLobbyClientRoomTest
{
	@Rule public TemporaryFolder _mDir = new TemporaryFolder();

	/**
	 * Writes a blank ARGB PNG of the given size under img/t/ in the temporary folder.
	 */
	private void mPng( String inName, int inW, int inH ) throws IOException
	{
		File f = new File( _mDir.getRoot(), "img/t/" + inName );
		f.getParentFile().mkdirs();
		try( FileOutputStream out = new FileOutputStream( f ) ) {
			Bitmap.createBitmap( inW, inH, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, out );
		}
	}

	@Test public void roomsFromTheCommandDrawnNamedHitAndJoined() throws IOException
	{
		mPng( "back.png", 64, 32 );
		mPng( "table.png", 200, 120 );
		for( int i = 0; i < 10; i++ ) mPng( "d" + i + ".png", 6, 8 );
		JMMStringArray csv = new JMMStringArray();
		csv.LoadCSV16( ( "\uFEFFTABLE_SETUP,,,t,2,0,0,0\r\nTABLE_POS_00,,,t,100,100,0,0\r\nTABLE_POS_01,,,t,400,100,0,0\r\n"
				+ "TABLE_BACK,,table.png,t,0,0,0,0\r\nTABLE_NAME,,,t,10,6,180,30\r\nBACK,,back.png,t,0,0,0,0\r\n"
				+ "MAX_POS,,,t,20,40,0,0\r\nMIN_POS,,,t,20,60,0,0\r\nONLINE_POS,,,t,20,80,2,0\r\n"
				+ "ONLINE_USER_IMAGE,,d%d.png,t,0,0,8,0\r\nMAXMIN_IMAGE,,d%d.png,t,0,1,8,0\r\n" ).getBytes( StandardCharsets.UTF_16LE ) );
		// A missing file gives null rather than an exception.
		JMMInterface.IFile file = inPath -> {
			try { return new FileInputStream( new File( _mDir.getRoot(), inPath ) ); }
			catch( IOException e ) { return null; }
		};
		Activity act = Robolectric.buildActivity( Activity.class ).setup().get();
		FrameLayout root = new FrameLayout( act );
		StubGL10 gl = new StubGL10();
		JOpenGLDevice dev = new JOpenGLDevice( 1280, 800 );
		// A 1280 by 800 device shown in a 640 by 400 view halves every position for the views.
		dev.Create( act, gl, null, 640, 400 );
		// entry 1 lacks fields and is dropped; entry 2 has add 0: kept, not shown
		RLibTableLobbyClientRoom room = new RLibTableLobbyClientRoom( new RLibSystemMessage( new RLibSystemUI( act, null, null ), "v" ),
				act, root, csv, dev, file, 1, "4:1%100%1%50%0%0%0,1%2,0%10%1%0%0%0%0,1%200%5%500%0%0%0" );
		room.CMDSetData( "9:5;1;Room A*x*Room B;bk,2;0;Solo;bk2,7;0;Far;bk3" );
		// Idling the main looper runs the work queued on it before the views are counted.
		shadowOf( Looper.getMainLooper() ).idle();
		// names of the first page (2 slots), in view pixels, language 1
		assertEquals( 2, root.getChildCount() );
		TextView tv = (TextView) root.getChildAt( 0 );
		assertEquals( "Room B", tv.getText().toString() );
		assertEquals( "Solo", ( (TextView) root.getChildAt( 1 ) ).getText().toString() );
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		// TABLE_NAME 10,6,180,30 added to the first table at 100,100 gives 110,106,180,30, which
		// is halved for the view.
		assertArrayEquals( new int[]{ 55, 53, 90, 15 }, new int[]{ lp.leftMargin, lp.topMargin, lp.width, lp.height } );
		assertEquals( View.VISIBLE, root.getVisibility() );
		// drawn: back, the shown table, its player count (right-aligned), max and min
		dev.Begin2D();
		room.Render();	// loads
		gl.Files( room._miAA );
		gl.Files( dev.GetTextureBuffer() );
		dev.Clear();
		room.Render();
		dev.Present();
		List<String> f = new ArrayList<String>();
		// Texture numbers and the folder are stripped, so the list names only the files.
		for( String s : gl.LastFrame() ) f.add( s.replaceFirst( "^tex \\d+ img/t/", "" ) );
		// Max 100 is drawn as d1, d0, d0 at 8-pixel steps from 120,141. That is MAX_POS 20,40 from
		// the table, moved one pixel lower by MAXMIN_IMAGE's y of 1.
		assertEquals( "[back.png 0,0 64x32, table.png 100,100 200x120, d5.png 112,180 6x8, "
				+ "d1.png 120,141 6x8, d0.png 128,141 6x8, d0.png 136,141 6x8, d1.png 120,161 6x8]", f.toString() );
		// The back, the table and the ten digit files make 12.
		assertEquals( 12, gl.Uploads() );	// the digit files are shared
		// hit: only a shown table; a miss keeps the selection
		assertNull( room.GetSelect() );
		assertFalse( room.HitTest( 450, 150 ) );
		// The table covers 100 to 299 across and 100 to 219 down, so 299,219 is its last pixel and
		// 300,100 is just outside. 450,150 lies in the second slot, which shows no table.
		assertTrue( room.HitTest( 299, 219 ) );
		assertFalse( room.HitTest( 300, 100 ) );
		RLibTableLobbyClientRoomData sel = room.GetSelect();
		assertEquals( 0, sel.Index() );
		assertEquals( 5, sel.PlayerCount() );
		assertFalse( sel.JoinCheck( 49 ) );
		assertTrue( sel.JoinCheck( 50 ) );
		room.End();
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( 0, root.getChildCount() );
		assertEquals( View.GONE, root.getVisibility() );
		assertEquals( 1, gl.Live() );	// only the device buffer's table
		// a command with no rooms: nothing drawn or hit
		RLibTableLobbyClientRoom none = new RLibTableLobbyClientRoom( new RLibSystemMessage( new RLibSystemUI( act, null, null ), "v" ),
				act, root, csv, dev, file, 1, "0:" );
		none.Render();
		assertFalse( none.HitTest( 299, 219 ) );
		assertNull( none.GetSelect() );
	}
}
