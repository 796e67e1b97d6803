/*
 * Holds a first-in, first-out queue of (game id, command string) pairs. Producers call Add, and a
 * consumer polls GetRecv, which removes and returns the oldest entry or null when the queue is
 * empty. Every access locks on the instance. The byte[] overload decodes with JMM.ByteToStringBig5
 * from offset 0 and drops the entry when decoding gives null.
 */
package com.example.android.apis.JSockEngine;

import com.example.android.apis.JMM;

import java.util.ArrayList;
import java.util.List;

public class JSockStringBuffer 
{
	public class MDATA 
	{
		final public int _mGameId;
		final public String _mCmd;
		public MDATA(int inGameId , String inCmd)
		{
			_mGameId							= inGameId;
			_mCmd								= inCmd;
		}
	};
	final private List<MDATA> _mRecvBuffer		= new ArrayList<MDATA>();

	public JSockStringBuffer()
	{
	}
	public void Add(int inGameId , byte[] inData)
	{
		String str								= JMM.ByteToStringBig5(inData , 0);
		if(str != null)
		{
			synchronized (this) 
			{
				_mRecvBuffer.add(new MDATA(inGameId , str));
			}
		}
	}
	public void Add(int inGameId , String inData)
	{
		if(inData != null)
		{
			synchronized (this) 
			{
				_mRecvBuffer.add(new MDATA(inGameId , inData));
			}
		}
	}

	public MDATA GetRecv() 
	{
		synchronized (this) 
		{
			int s								= _mRecvBuffer.size();
			if(s > 0)
			{
				MDATA t							= _mRecvBuffer.get(0);
				_mRecvBuffer.remove(0);
				return t;			
			}
			else
				return null;
		}
	}

	public int GetRecvCount()
	{
		synchronized (this) 
		{
			return _mRecvBuffer.size();
		}

	}
	public void RemoveAll()
	{
		synchronized (this) 
		{
			_mRecvBuffer.clear();
		}
	}


};
