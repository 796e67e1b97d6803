/*
 * Exercises JMMFile on a temporary folder. It covers an open/seek/read/write handle with a key
 * check, static helpers for whole files, appending, sizes and directories, and copying from the
 * app's assets.
 */
package com.example.android.apis;

import static org.junit.Assert.*;

import android.app.Activity;

import java.io.File;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** JMMFile: WriteKey/CheckKey on a real file. */
@RunWith(RobolectricTestRunner.class)
public class JMMFileTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void keyCheckOnRealFile() {
		String dir = tmp.getRoot().getPath() + "/save/";
		JMMFile f = new JMMFile();
		assertTrue(f.Open(dir, "key.dat", JMMFile.OF_WRITE));
		f.Write(new byte[]{0, 0, 0, 0, 0x10, 1, 2, 3, 0x20, 5, 6, 7, 9});
		// WriteKey(0) stores its key in the first four bytes; the result 0x39 equals
		// 0x10+0x20+0x09, the bytes at offsets 4, 8 and 12.
		assertTrue(f.WriteKey(0));
		f.Close();
		assertArrayEquals(new byte[]{0, 0, 0, 0x39}, java.util.Arrays.copyOf(JMMFile.LoadFile(dir + "key.dat"), 4));
		assertTrue(f.Open(dir, "key.dat", JMMFile.OF_READ));
		assertTrue(f.CheckKey(0));
		f.Close();
		f.Open(dir, "key.dat", JMMFile.OF_WRITE);
		f.Seek(5);
		f.Write(new byte[]{99});
		// Changing offset 5 keeps the key valid while changing offset 8 breaks it, so only some
		// bytes are covered; WriteKey then makes the key match again.
		assertTrue(f.CheckKey(0));
		f.Seek(8);
		f.Write(new byte[]{0x21});
		assertFalse(f.CheckKey(0));
		assertTrue(f.WriteKey(0));
		assertTrue(f.CheckKey(0));
		f.Close();
	}

	@Test public void openReadWriteSeek() {
		String dir = tmp.getRoot().getPath() + "/a/b/";
		JMMFile f = new JMMFile();
		// A missing file opens nothing, and Write on a closed handle returns 0.
		assertFalse(f.Open(dir + "none.dat", JMMFile.OF_READ));
		assertFalse(f.IsOpen());
		assertEquals(0, f.Write(new byte[]{1}));
		// Opening for writing creates the missing a/b folders.
		assertTrue(f.Open(dir, "d.dat", JMMFile.OF_WRITE));
		assertEquals(dir + "d.dat", f.GetFileName());
		assertEquals(5, f.Write("hello".getBytes()));
		assertEquals(4, f.Write(new byte[]{1, 0, 0, 0}, 4));
		assertEquals(9, f.GetLength());
		f.Seek(1);
		assertEquals("ell", new String(f.Read(3)));
		f.Seek(5);
		// The bytes 1,0,0,0 read back as 1, so ReadInt is little-endian.
		assertEquals(1, f.ReadInt());
		f.Seek(5);
		assertArrayEquals(new int[]{1}, f.ReadInt(1));
		// past the end: the short read is an error
		f.Seek(7);
		// From offset 7 only two of the nine bytes remain, so a 3-byte read returns null instead
		// of a short array.
		assertNull(f.Read(3));
		f.Close();
		assertFalse(f.IsOpen());
		assertNull(f.GetFileName());
		assertEquals(0, f.GetLength());
		assertTrue(f.Open(dir + "d.dat", JMMFile.OF_READ));
		assertEquals("hello", new String(f.Read(), 0, 5));
		f.Close();
		assertTrue(f.Open(dir, "e.dat", JMMFile.OF_WRITE));
		// Read() of a new, empty file returns null.
		assertNull(f.Read());
		f.Close();
	}

	@Test public void wholeFilesAppendAndDirectories() throws Exception {
		String root = tmp.getRoot().getPath();
		String p = root + "/w.dat";
		assertTrue(JMMFile.SaveFile(p, "abcdef".getBytes()));
		// SaveFile replaces the file, so the shorter write leaves only xy.
		assertTrue(JMMFile.SaveFile(p, "xy".getBytes()));
		assertEquals("xy", new String(JMMFile.LoadFile(p)));
		assertNull(JMMFile.LoadFile(root + "/none"));
		// SaveFile does not create folders; a missing parent makes it return false.
		assertFalse(JMMFile.SaveFile(root + "/no/dir/f", new byte[1]));
		assertTrue(JMMFile.SaveDataToEnd(p, "zz"));
		// SaveDataToEnd appends to an existing file and creates a missing one.
		assertTrue(JMMFile.SaveDataToEnd(root + "/n.txt", "q"));
		assertEquals("xyzz", JMMFile.LoadString(new java.io.FileInputStream(p), "UTF-8"));
		assertEquals("q", new String(JMMFile.LoadFile(root + "/n.txt")));
		// Java's UTF-16 encoding adds a byte order mark, and LoadString16 still yields just ab.
		JMMFile.SaveFile(root + "/u16.txt", "ab".getBytes("UTF-16"));
		assertEquals("ab", JMMFile.LoadString16(root + "/u16.txt"));
		assertEquals(4, JMMFile.GetFileSize(p));
		assertEquals(-1, JMMFile.GetFileSize(root + "/none"));
		assertTrue(JMMFile.IsFile(p));
		assertFalse(JMMFile.IsDirectory(p));
		// CreateDirect makes the parent folders of a path, not the file itself: z.txt stays
		// absent, and an existing folder also returns true.
		assertTrue(JMMFile.CreateDirect(root + "/x/y/z.txt"));
		assertTrue(JMMFile.IsDirectory(root + "/x/y"));
		assertFalse(JMMFile.FileAttributes(root + "/x/y/z.txt"));
		assertTrue(JMMFile.CreateDirect(root + "/x/y"));
		JMMFile.SaveFile(root + "/x/y/f", new byte[1]);
		assertTrue(JMMFile.FileAttributes(root + "/x/y/f"));
		assertTrue(JMMFile.FileAttributes(root + "/x"));
		JMMFile.DeleteDirectory(root + "/x");
		assertFalse(JMMFile.FileAttributes(root + "/x"));
		File t = JMMFile.CreateTempFile("jmm");
		assertTrue(t.isFile());
		t.delete();
	}

	@Test public void assetsCopy() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		InputStream in = JMMFile.OpenAssetsFile(act, "point/RSock.csv");
		byte[] asset = in.readAllBytes();
		JMMFile.CloseFile(in);
		assertNull(JMMFile.OpenAssetsFile(act, "point/none.csv"));
		String out = tmp.getRoot().getPath() + "/RSock.csv";
		// The 2000-byte target is longer than the asset, so the exact match shows that the copy
		// truncates.
		JMMFile.SaveFile(out, new byte[2000]);
		assertTrue(JMMFile.CopyAssetFile(act.getAssets(), "point/RSock.csv", out));
		assertArrayEquals(asset, JMMFile.LoadFile(out));
		assertFalse(JMMFile.CopyAssetFile(act.getAssets(), "point/none.csv", out));
		assertTrue(JMMFile.LoadString(act.getAssets().open("point/RSock.csv"), "UTF-16").startsWith("// "));
	}
}
