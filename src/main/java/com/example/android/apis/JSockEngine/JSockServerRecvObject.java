/*
 * Runs a background thread that polls a shared list of JSockStream connections, reads
 * length-prefixed frames from each, and passes every frame to a listener. Add registers streams up
 * to a cap chosen by the caller. Start records the largest frame size to accept and starts the
 * thread, so it must be called before any frames are read. When a stream reports a negative length
 * it is dropped and the listener's Del callback runs. When the thread leaves its loop, every
 * stream still in the list also goes to Del. All list access is guarded by synchronized(_mBuffer).
 */
package com.example.android.apis.JSockEngine;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMMemory;
import com.example.android.apis.JMMThread;

import java.util.ArrayList;
import java.util.List;

public class JSockServerRecvObject
{
	final private List<JSockStream> _mBuffer			= new ArrayList<JSockStream>();
	private int _mRecvMaxSize						= 0;

	/**
	 * _mTMax and _mTNum hold the longest and the latest busy-pass duration in JMM.timeGetTime
	 * units; _mTBase holds the start time of the current pass.
	 */
	private long _mTMax								= 0;
	private long _mTNum								= 0;
	private long _mTBase							= 0;


	public interface JSockServerRecvObjectListen
	{
		/**
		 * A return of 0 counts the frame toward the per-stream limit of 100 frames per pass in
		 * __mRecvProc.
		 */
		int  RSockServerRecvObjectListen_Recv(JSockStream inStream , JMMMemory inMem);
		void RSockServerRecvObjectListen_Del(JSockStream inStream);
	};

	final private JSockServerRecvObjectListen _mListen;
	final private JMMThread.JMMThreadListen __mRecvThread = new JMMThread.JMMThreadListen() 
	{		
		public boolean JMMThreadListen_OnRun(JMMThread inThread) 
		{
			__mRecvProc();
			return false;
		}
	};
	final private JMMThread _mThread				= new JMMThread(__mRecvThread);

	public JSockServerRecvObject(JSockServerRecvObjectListen inListen)
	{
		_mListen									= inListen;
	}

	public void Start(int inRecvMaxSize) 
	{
		_mRecvMaxSize								= inRecvMaxSize;
		_mThread.BeginThread();
	}

	/**
	 * Returns false without adding when the list already holds inMax streams; the same stream is
	 * not checked for being added twice.
	 */
	public boolean Add(JSockStream inStream , int inMax)
	{
		synchronized(_mBuffer)
		{
			if(_mBuffer.size() >= inMax)
				return false;

			_mBuffer.add(inStream);
		}
		return true;
	}

	public int GetCount()
	{
		synchronized(_mBuffer)
		{
			return _mBuffer.size();
		}
	}

	/**
	 * Empties the list without calling the listener's Del, unlike the end of __mRecvProc.
	 */
	public void Close()
	{
		_mThread.EndThread();
		_mBuffer.clear();
	}

	public void EndThread()
	{
		_mThread.Stop();
	}

	/**
	 * Walks backwards so that removing an entry does not shift indices still to be visited, and
	 * removes every entry identical (==) to inStream. Del runs even when nothing matched.
	 */
	public void mRemoveAt(JSockStream inStream)
	{
		synchronized(_mBuffer)
		{
			for(int i = _mBuffer.size()-1 ; i >= 0 ; --i)
			{
				if(_mBuffer.get(i) == inStream)
				{
					_mBuffer.remove(i);
				}
			}
		}
		_mListen.RSockServerRecvObjectListen_Del(inStream);

	}

	private void __mRecvProc() 
	{
		JSockStream tSock							= null;
		long tb										= 0;
		JMMMemory mem								= new JMMMemory();
		JSockStream[] tSockBuffer					= null;
		long tNum, i;
		tb											= JMM.timeGetTime();

		while(_mThread.IsRun() == true)
		{
			tb										= JMM.timeGetTime();
			_mTBase									= tb;

			synchronized(_mBuffer)
			{
				tNum								= _mBuffer.size();
				if(tNum > 0)
				{
					if(tSockBuffer == null)
					{
						// The streams are copied under the lock so that reads happen outside it
						// and Add or mRemoveAt are not blocked meanwhile. The array is reused when
						// it is large enough; tNum, not the array length, bounds the loop.
						tSockBuffer					= _mBuffer.toArray(new JSockStream[(int)tNum]);
					}
					else if(tNum > tSockBuffer.length)
					{
						tSockBuffer					= _mBuffer.toArray(new JSockStream[(int)tNum]);
					}
					else
					{
						tSockBuffer					= _mBuffer.toArray(tSockBuffer);
					}
				}
			}

			if(tNum > 0)
			{
				long ilen , trecv;
				for(i = 0 ; i < tNum ; ++i)
				{
					tSock							= tSockBuffer[(int)i];
					trecv							= 0;
					// Drains one stream until RecvEx gives no more data, or until 100 frames were
					// accepted in this pass. Forcing ilen to 0 then ends the loop, so one busy
					// stream cannot starve the others.
					do
					{
						if(trecv < 100)
							ilen					= tSock.RecvEx(mem , 0 , 0 , _mRecvMaxSize);
						else
							ilen					= 0;

						if(ilen > 0)
						{
							if(_mListen.RSockServerRecvObjectListen_Recv(tSock , mem) == 0)
							{
								++trecv;
							}
						}
						else if(ilen < 0)
						{//关闭
							// The stream stays in the local snapshot, but ilen < 0 ends its inner
							// loop, so it is not read again in this pass.
							mRemoveAt(tSock);
						}
					}
					while(ilen > 0);

				}
			}

			// With no streams the thread pauses 2000. Otherwise tNum is reused as the elapsed
			// time, and the pass is padded to 20 ticks: a pass that took 7 sleeps 13.
			if(tNum == 0)
			{
				JMM.Sleep(2000);
				tb									= JMM.timeGetTime();
			}
			else
			{
				tNum								= JMM.timeGetTime() - tb;
				if(_mTMax < tNum)
					_mTMax							= tNum;
				_mTNum								= tNum;
				if(tNum < 20)
					JMM.Sleep((int) (20 - tNum));
			}
		}//while END

		// The list is emptied under the lock, but Del is called outside it, so listener code
		// cannot block Add or GetCount.
		synchronized(_mBuffer)
		{
			tNum									= _mBuffer.size();
			tSockBuffer								= _mBuffer.toArray(new JSockStream[(int)tNum]);
			_mBuffer.clear();
		}

		for(i = 0 ; i < tNum ; ++i)
		{
			_mListen.RSockServerRecvObjectListen_Del(tSockBuffer[(int)i]);
		}		
	}//__mRecvProc END



};
