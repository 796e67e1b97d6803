/*
 * Exercises JMMStringArray, a list of text lines. The tests cover its load paths (UTF-16 with
 * byte-order mark, UTF-8, Big5, assets and raw bytes), its splitters and its key lookups such as
 * "VER=", which return the rest of the first matching line. They also cover CSV field reads by
 * position and the cutting of blocks between start and end marker lines. Each test builds its
 * input in memory or under the TemporaryFolder, loads it, and checks counts and values. Loads add
 * to what the array already holds, so later counts include earlier lines.
 */
package com.example.android.apis;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** JMMStringArray: keys, fields and blocks read from a UTF-16 file. */
@RunWith(RobolectricTestRunner.class)
public class JMMStringArrayTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void utf16FileKeysFieldsAndBlocks() throws Exception {
		// Fourteen CRLF lines; the last [GAME] block has no [END], which is why GetCSV and Select
		// below leave it out.
		String text = "[LOBBY]\r\nTITLE=Lobby\r\n[END]\r\n[GAME]\r\nNAME=7PK\r\nVER=100\r\nROW,5,,-7,x\r\n[END]\r\n"
				+ "[GAME]\r\nNAME=\u8001\u864e\r\nVER=101\r\n[END]\r\n[GAME]\r\nNAME=open\r\n";
		byte[] le = text.getBytes(StandardCharsets.UTF_16LE);
		// FF FE is the UTF-16LE byte-order mark; getBytes(UTF_16LE) writes none, so it is put in
		// front of the encoded text by hand.
		byte[] data = new byte[le.length + 2];
		data[0] = (byte)0xFF; data[1] = (byte)0xFE;
		System.arraycopy(le, 0, data, 2, le.length);
		File f = tmp.newFile("a.csv");
		JMMFile.SaveFile(f, data);
		JMMStringArray csv = new JMMStringArray();
		FileInputStream in = new FileInputStream(f);
		assertEquals(14, csv.LoadUTF16CSV(in));
		in.close();
		assertEquals("[LOBBY]", csv.GetAt(0));
		// Two lines start with "VER="; the first one, 100, is returned.
		assertEquals(100, csv.GetDatai("VER=", -1));
		assertEquals(-1, csv.GetDatai("SIZE=", -1));
		// Field 0 is the key "ROW". Field 1 is 5, field 2 is empty and field 4 is "x", so both
		// give the default -1, as does field 5 past the end.
		assertEquals(5, csv.GetCSVInt16("ROW", 1, ',', -1));
		assertEquals(-1, csv.GetCSVInt16("ROW", 2, ',', -1));
		assertEquals(-7, csv.GetCSVInt16("ROW", 3, ',', -1));
		assertEquals(-1, csv.GetCSVInt16("ROW", 4, ',', -1));
		assertEquals(-1, csv.GetCSVInt16("ROW", 5, ',', -1));
		assertEquals(-1, csv.GetCSVInt16("COL", 1, ',', -1));
		assertEquals("x", csv.GetCSVString16("ROW", 4, ',', null));
		assertNull(csv.GetCSVString16("ROW", 5, ',', null));
		JMMStringArray lobby = csv.GetCSV("[LOBBY]", "[END]");
		assertArrayEquals(new String[]{"[LOBBY]", "TITLE=Lobby"}, lobby.ToArray());
		// Every closed [GAME] block is gathered: 4 lines from the first plus 3 from the second
		// make 7.
		assertEquals(7, csv.GetCSV("[GAME]", "[END]").GetCount());
		JMMStringArray[] games = csv.Select("[GAME]", "[END]");
		assertEquals(2, games.length);
		assertArrayEquals(new String[]{"[GAME]", "NAME=7PK", "VER=100", "ROW,5,,-7,x"}, games[0].ToArray());
		assertEquals("\u8001\u864e", games[1].GetString("NAME=", null));
		assertEquals(101, games[1].GetDatai("VER=", 0));
		// With an end marker that never appears, Select gives null while GetCSV gives an empty
		// array.
		assertNull(csv.Select("[GAME]", "[NONE]"));
		assertEquals(0, csv.GetCSV("[GAME]", "[NONE]").GetCount());
	}

	@Test public void splitFindAndKeyValues() {
		JMMStringArray a = new JMMStringArray();
		// The trailing CRLF yields no empty last line, but the blank middle line is kept; Add
		// returns the total count.
		assertEquals(3, a.Add("a\r\n\r\nb\r\n", JMMStringArray.ENTER));
		assertArrayEquals(new String[]{"a", "", "b"}, a.ToArray());
		a.RemoveEmpty();
		assertEquals("a\r\nb\r\n", a.GetString());
		// 4 is the count after the add (a, b, c, d), not the number of pieces added.
		assertEquals(4, a.Add("c,d", ','));
		// AddLine breaks on a lone CR as well as on CRLF.
		a.AddLine("e\rf");
		a.AddLine("g\r\nh");
		assertArrayEquals(new String[]{"a", "b", "c", "d", "e", "f", "g", "h"}, a.ToArray());
		// Only text between an opening and a closing tag is taken: x and y are added, the unclosed
		// "<i>z" is not.
		a.AddString("<i>x</i>..<i>y</i><i>z", "<i>", "</i>");
		assertEquals("y", a.GetAt(9));
		assertEquals(10, a.GetCount());
		a.RemoveString("b");
		// An index past the end is ignored; RemoveAt(0) then drops "a".
		a.RemoveAt(99);
		a.RemoveAt(0);
		a.AddString(0, "F=1.5");
		a.Add("B=true");
		a.Add("name=Tom");
		assertEquals("name=Tom", a.Find("Tom"));
		// Find matches "Tom" inside "name=Tom", while FindEx returns null for the same text.
		assertNull(a.FindEx("Tom"));
		assertEquals("Tom", a.GetString("name=", "?"));
		assertEquals("?", a.GetString("age=", "?"));
		assertEquals(1.5f, a.GetDataf("F=", 0), 0);
		assertEquals(9f, a.GetDataf("G=", 9), 0);
		assertTrue(a.GetDatab("B=", false));
		assertTrue(a.GetDatab("C=", true));
		JMMStringArray b = new JMMStringArray();
		b.Input(a.Output());
		assertArrayEquals(a.ToArray(), b.ToArray());
		b.RemoveAll();
		// After RemoveAll, ToArray gives null rather than an empty array, and GetString gives "".
		assertNull(b.ToArray());
		assertEquals("", b.GetString());
		b.Add(a);
		assertEquals(a.GetCount(), b.GetCount());
	}

	@Test public void filesStreamsAndEncodings() throws Exception {
		String dir = tmp.getRoot().getPath() + "/";
		JMMStringArray a = new JMMStringArray();
		a.Add("k=1");
		a.Add("x,y");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(a.SaveUTF8CSV(out));
		// Every line, the last included, ends in CRLF.
		assertEquals("k=1\r\nx,y\r\n", out.toString("UTF-8"));
		assertTrue(a.SaveUTF8CSV(dir + "u.csv"));
		JMMFile.SaveFile(dir + "c.csv", "\u4e2d,\u6587\r\nz=2".getBytes(StandardCharsets.UTF_8));
		JMMStringArray b = new JMMStringArray();
		assertEquals(2, b.LoadUTF8CSV(dir + "u.csv"));
		// Loading appends: 2 lines from u.csv plus 2 from c.csv, and the line with a comma stays
		// whole.
		assertEquals(4, b.LoadUTF8CSV(dir + "c.csv"));
		// A missing file adds nothing and keeps the 4 lines already held.
		assertEquals(4, b.LoadUTF8CSV(dir + "none.csv"));
		assertEquals("\u4e2d,\u6587", b.GetAt(2));
		assertEquals(2, b.GetDatai("z=", 0));
		byte[] big5 = "\u6e2c\u8a66\r\nv=3".getBytes("BIG5");
		JMMFile.SaveFile(dir + "b.csv", big5);
		JMMStringArray c = new JMMStringArray();
		assertEquals(2, c.LoadCSVBig5(dir, "b.csv"));
		assertEquals(0, new JMMStringArray().LoadCSVBig5(dir, "none.csv"));
		assertEquals(4, c.LoadCSVBig5(new ByteArrayInputStream(big5)));
		assertEquals("\u6e2c\u8a66", c.GetAt(2));
		assertEquals(3, c.GetDatai("v=", 0));
		JMMStringArray d = new JMMStringArray();
		assertEquals(0, d.LoadCSV16(null));
		// Java's "UTF-16" encoder writes big-endian bytes behind a FE FF mark, so this checks
		// LoadCSV16 on big-endian input too.
		assertEquals(1, d.LoadCSV16("\u6e2c".getBytes("UTF-16")));
		assertEquals("\u6e2c", d.GetAt(0));
		new File(dir + "sub").mkdir();
		JMMStringArray e = new JMMStringArray();
		e.EnumFile(dir);
		// Directories are listed with their full path, files by name alone.
		assertTrue(e.GetArray().contains(dir + "sub"));
		assertTrue(e.GetArray().contains("b.csv"));
		assertEquals(0, new JMMStringArray().EnumFile(dir + "none"));
	}

	@Test public void assetsAndAdapters() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		JMMStringArray a = new JMMStringArray();
		// Reads point/RSock.csv from the app's assets through the activity.
		assertTrue(a.LoadAssetsCSV16(act, "point/RSock.csv") > 0);
		assertEquals(18081, a.GetDatai("PORT=", 0));
		assertEquals("127.0.0.1", a.GetString("IP=", null));
		assertEquals(0, new JMMStringArray().LoadAssetsCSV16(act, "point/none.csv"));
		JMMStringArray b = new JMMStringArray();
		b.Add("one");
		b.Add("two");
		ArrayAdapter<String> ad = b.ToAdapter(act);
		assertEquals(2, ad.getCount());
		assertEquals("two", ad.getItem(1));
		// Export appends the 2 lines after the adapter's existing 2 and returns how many it added.
		assertEquals(2, b.Export(ad));
		assertEquals(4, ad.getCount());
		assertEquals("one", ad.getItem(2));
	}
}
