/*
 * Gathers stateless static helpers used across the library. The parsers read C-style fields:
 * strchr16 cuts one field out of a separated line, and strmath, atoi, atof and atob read a leading
 * number from it. The packers turn ints into four-byte arrays with the low byte first and back
 * again. The string converters move between Java strings and zero-terminated byte arrays, usually
 * in BIG5. The rest wrap Random, Thread.sleep, MD5 hashing, a dialog and a URL download. The only
 * shared state is one Random and two precompiled patterns, none of them changed after loading.
 */
package com.example.android.apis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers: C-style string parsing, byte/int packing (little-endian, as the socket
 * protocol sends them), BIG5 strings, random numbers and small UI helpers.
 */
public class JMM
{
	/**
	 * One generator serves every rand call, so the shuffles and draws all come from a single
	 * sequence.
	 */
	private static final Random _mRandom = new Random();
	/**
	 * Allows leading spaces and a sign, as C does. It takes at most 18 digits, so Long.parseLong
	 * can never overflow on the match.
	 */
	private static final Pattern _mInt = Pattern.compile("^\\s*([+-]?\\d{1,18})");
	/**
	 * Matches a decimal such as "3.", ".5" or "-1.2e3" at the start. Any text after the number is
	 * ignored, as atof in C does.
	 */
	private static final Pattern _mFloat = Pattern.compile("^\\s*([+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");

	// #########################################################
	// 字串
	// #########################################################
	/**
	 * Field inIndex (0-based) of inStr split by inCheck: "" for an empty field, null when there
	 * are fewer fields.
	 */
	public static String strchr16(String inStr, int inIndex, char inCheck)
	{
		// A null string counts as having no fields, so the parsers built on it fall back to their
		// defaults.
		if(inStr == null)return null;
		int s = 0;
		for(int i = 0; i < inIndex; i++)
		{
			// Moves s just past the next separator. When no separator is left, indexOf gives -1
			// and s becomes 0, which marks the field as missing. For example, "a,,b" with index 3
			// reaches s == 0 on the third step and returns null.
			s = inStr.indexOf(inCheck, s) + 1;
			if(s == 0)return null;
		}
		// With no separator after s, the field runs to the end of the string. For "a,,b" at index
		// 1, s is 2 and e is 2, so the result is "".
		int e = inStr.indexOf(inCheck, s);
		return inStr.substring(s, e < 0 ? inStr.length() : e);
	}
	/** Field inIndex as an int (0 when missing). */
	public static int strmath(String inStr, int inIndex, char inCheck)
	{
		// atoi turns a missing (null) field into 0, so a short row reads as zeros rather than
		// failing.
		return atoi(strchr16(inStr, inIndex, inCheck));
	}
	/** Leading integer as C reads it; 0 when there is none. */
	public static int atoi(String inStr)
	{
		return atoi(inStr, 0);
	}
	/** Leading integer, or inDef when the string does not start with one. */
	public static int atoi(String inStr, int inDef)
	{
		Matcher m = _mInt.matcher(inStr == null ? "" : inStr);
		// The cast keeps the low 32 bits of the parsed long. For example, "12abc" gives 12, and
		// "x12" gives inDef because the match must start at the beginning.
		return m.find() ? (int)Long.parseLong(m.group(1)) : inDef;
	}
	/** Leading float as C reads it; 0 when there is none. */
	public static float atof(String inStr)
	{
		Matcher m = _mFloat.matcher(inStr == null ? "" : inStr);
		return m.find() ? Float.parseFloat(m.group(1)) : 0;
	}
	/** True for "true" or a non-zero leading number. */
	public static boolean atob(String inStr)
	{
		// For example, "2" and "TRUE" both give true, while "0" and "yes" give false.
		return atoi(inStr) != 0 || "true".equalsIgnoreCase(inStr);
	}
	public static boolean strIsEmpty(String inStr)
	{
		return inStr == null || inStr.length() == 0;
	}
	/** Null-safe equality. */
	public static boolean strIsEquals(String inA, String inB)
	{
		return inA == null ? inB == null : inA.equals(inB);
	}
	/** True when both strings are equal (not C's ordering). */
	public static boolean strcmp(String inA, String inB)
	{
		return strIsEquals(inA, inB);
	}
	// #########################################################
	// 數值
	// #########################################################
	public static void InitInt(int[] outData)
	{
		InitInt(outData, 0);
	}
	public static void InitInt(int[] outData, int inValue)
	{
		Arrays.fill(outData, inValue);
	}
	/** 0 .. inMax-1 */
	public static int rand(int inMax)
	{
		// inMax must be positive, or Random.nextInt throws.
		return _mRandom.nextInt(inMax);
	}
	/** Shuffles the array in place. */
	public static void rand(int[] ioData)
	{
		// Fisher–Yates shuffle: each slot i, from last to first, swaps with a random slot in 0..i.
		// This makes every order equally likely.
		for(int i = ioData.length - 1; i > 0; i--)
		{
			int k = _mRandom.nextInt(i + 1), t = ioData[i];
			ioData[i] = ioData[k];
			ioData[k] = t;
		}
	}
	/** Shuffles the array in place, as rand(int[]). */
	public static void randi(int[] ioData)
	{
		rand(ioData);
	}
	/** inTime/inMax clamped to 0..1. */
	public static float getpi(float inMax, float inTime)
	{
		return getpi(inMax, inTime, 0);
	}
	/** Where inTime lies between inMin and inMax, clamped to 0..1. */
	public static float getpi(float inMax, float inTime, float inMin)
	{
		// Example: inMin 2, inMax 6 and inTime 3 give 0.25, while inTime 8 gives 1.5, which is
		// clamped to 1.
		return Math.max(0, Math.min(1, (inTime - inMin) / (inMax - inMin)));
	}
	/** 1 - getpi(inMax, inTime). */
	public static float getpiinv(float inMax, float inTime)
	{
		return 1 - getpi(inMax, inTime);
	}
	/** Wall clock in ms. */
	public static long timeGetTime()
	{
		return System.currentTimeMillis();
	}
	/** False when the sleep was interrupted. */
	public static boolean Sleep(int inMS)
	{
		try
		{
			Thread.sleep(inMS);
			return true;
		}
		catch(InterruptedException e)
		{
			// When sleep throws, the thread's interrupt flag is already cleared, so the false
			// return is the caller's only sign of the interrupt.
			return false;
		}
	}
	// #########################################################
	// 位元組 (little-endian)
	// #########################################################
	public static byte[] IntToByte(int inData)
	{
		// Each cast keeps the low 8 bits of the shifted value. So 0x12345678 becomes the bytes 78,
		// 56, 34, 12.
		return new byte[]{(byte)inData, (byte)(inData >> 8), (byte)(inData >> 16), (byte)(inData >> 24)};
	}
	public static int ByteToInt(byte[] inData, int inPos)
	{
		// The top byte needs no mask, because shifting left by 24 pushes its sign-extended bits
		// out of the int. The lower three bytes are masked to stop sign extension.
		return (inData[inPos] & 0xFF) | (inData[inPos + 1] & 0xFF) << 8 | (inData[inPos + 2] & 0xFF) << 16 | inData[inPos + 3] << 24;
	}
	/** Swaps the byte order. */
	public static int IntToInt(int inData)
	{
		return Integer.reverseBytes(inData);
	}
	/** Writes inStr in inCharset at outData[inPos], cut to fit with a closing 0; returns its byte count. */
	public static int wtoa(byte[] outData, int inPos, String inStr, String inCharset)
	{
		byte[] b = wtoa(inStr, inCharset);
		// Leaves one byte for the terminating 0, so inPos must lie inside outData. Example: a
		// buffer of length 8, inPos 2 and 10 encoded bytes give n = 5, filling bytes 2..6 with the
		// 0 at byte 7.
		int n = Math.min(b.length, outData.length - inPos - 1);
		System.arraycopy(b, 0, outData, inPos, n);
		outData[inPos + n] = 0;
		return n;
	}
	public static byte[] wtoa(String inStr, String inCharset)
	{
		return inStr.getBytes(Charset.forName(inCharset));
	}
	/** BIG5 bytes with a closing 0. */
	public static byte[] wtoaex(String inStr)
	{
		byte[] b = wtoa(inStr, "BIG5");
		// copyOf pads the new last byte with 0, which gives the terminator.
		return Arrays.copyOf(b, b.length + 1);
	}
	/** Zero-terminated BIG5 to String, null for null. */
	public static String atow(byte[] inData)
	{
		return ByteToStringBig5(inData, 0);
	}
	/** The string up to its first '\0'. */
	public static String atow(String inStr)
	{
		int i = inStr.indexOf(0);
		return i < 0 ? inStr : inStr.substring(0, i);
	}
	/** Zero-terminated BIG5 to String, null for null. */
	public static String atowex(byte[] inData)
	{
		return ByteToStringBig5(inData, 0);
	}
	/** Bytes from inPos up to the first 0 (or the end). */
	public static int StringLength(byte[] inData, int inPos)
	{
		int n = inPos;
		while(n < inData.length && inData[n] != 0)n++;
		// Gives 0 when the byte at inPos is already 0.
		return n - inPos;
	}
	/** The whole array decoded in inCharset. */
	public static String ByteToString(byte[] inData, String inCharset)
	{
		return new String(inData, Charset.forName(inCharset));
	}
	/** Zero-terminated BIG5 from inPos, null for null. */
	public static String ByteToStringBig5(byte[] inData, int inPos)
	{
		return inData == null ? null : new String(inData, inPos, StringLength(inData, inPos), Charset.forName("BIG5"));
	}
	public static String Big5ToString(byte[] inData)
	{
		return ByteToStringBig5(inData, 0);
	}
	/** Lower-case hex MD5 of the string's bytes. */
	public static String MD5Context(String inStr)
	{
		// getBytes() with no argument encodes in the platform's default charset.
		return MD5Context(inStr.getBytes());
	}
	/** Lower-case hex MD5 of the bytes. */
	public static String MD5Context(byte[] inData)
	{
		try
		{
			// The BigInteger is built with sign 1 so the digest reads as positive. %032x pads back
			// the leading zeros that a number would drop, giving exactly 32 hex digits.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(inData)));
		}
		catch(NoSuchAlgorithmException e)
		{
			return null;
		}
	}
	// #########################################################
	// 介面
	// #########################################################
	/** A dialog with an OK button. */
	public static void MessageBox(Activity inActivity, String inMsg, String inTitle)
	{
		new JMMAlertDialog(inActivity, inTitle, inMsg, 0, null).ShowMessage();
	}
	/** Downloads and decodes a picture; null on failure. */
	public static Bitmap GetURLBitmap(String inURL)
	{
		try
		{
			// The stream is read fully by decodeStream before it is closed. decodeStream returns
			// null for data it cannot decode, and that null is returned as is.
			InputStream in = new URL(inURL).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		}
		catch(IOException e)
		{
			return null;
		}
	}
}
