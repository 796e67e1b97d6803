/*
 * Keeps one byte array that SetSize swaps for a new zeroed one, dropping the old contents. SetInt
 * and GetInt go through JMM.IntToByte and JMM.ByteToInt. Every position passed in must leave room
 * inside the current size, or arraycopy throws.
 */
package com.example.android.apis;

/**
 * A resizable byte buffer; ints are stored little-endian, as the socket protocol sends them.
 */
public class JMMMemory
{
	private byte[] _mBuffer = new byte[0];

	/** Replaces the buffer with inSize zero bytes. */
	public void SetSize(int inSize)
	{
		_mBuffer = new byte[inSize];
	}
	public int GetCount()
	{
		return _mBuffer.length;
	}
	public byte[] GetBuffer()
	{
		return _mBuffer;
	}
	public void SetInt(int inPos, int inData)
	{
		System.arraycopy(JMM.IntToByte(inData), 0, _mBuffer, inPos, 4);
	}
	public int GetInt(int inPos)
	{
		return JMM.ByteToInt(_mBuffer, inPos);
	}
	public void SetByteArray(int inPos, byte[] inData)
	{
		System.arraycopy(inData, 0, _mBuffer, inPos, inData.length);
	}
}
