/*
 * Wraps one TCP socket with a framed protocol in which every message is a 4-byte length from
 * JMM.IntToByte followed by that many bytes. SendIntData writes only the 4 bytes, with no prefix.
 * On the server side, CheckEx takes an accepted socket and runs a handshake: it sends a check
 * number, reads an app id, a game id, a user name and a password, then lets the listener decide.
 * On the client side, Open connects. Send methods lock on this so whole frames from different
 * threads do not interleave. Receive methods are unlocked and are meant to run on one reader
 * thread. Each completed frame updates the shared JSockClientData's receive time, which
 * CheckTimeOut compares against.
 */
package com.example.android.apis.JSockEngine;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMMemory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class JSockStream {

	final private JSockClientData _mData			= new JSockClientData();
	private Socket _mSock							= null;
	private InputStream _mRecv						= null;
	private OutputStream _mSend						= null;
	final private byte[] _mRecvInt					= new byte[4];
	private boolean _mIsPlay						= false;

	public JSockClientData GetData()
	{
		return _mData;
	}
	public void End()
	{
		Close();
	}


	public interface RSockStreamListen
	{
		int RSockStreamListen_UnToPass(byte[] inUser , byte[] inPass , int inCKNum);
		int RSockStreamListen_OnCheck(JSockStream inStream , int inCheckNum , int inClientGameID , String inUser , String inPass , JSockClientData inData);
	};


	public JSockStream()
	{

	}
	/**
	 * Returns 0 on success. Otherwise it returns -1 or -2 for stream setup failures, 9 if the
	 * check number cannot be sent, 2 for an app mismatch or a bad user length, 3 for a bad
	 * password length, 7 or 8 if conversion gives null, or any nonzero code from the listener.
	 */
	public int CheckEx(Socket inSock , RSockStreamListen inListen , int Sec , int USec , int inCheckApp)
	{
		JMMMemory userBuffer;
		JMMMemory passwordBuffer;
		byte[] user;
		byte[] password;
		_mSock										= inSock;
		try {
			_mRecv									= _mSock.getInputStream();
			_mSend									= _mSock.getOutputStream();
			_mSock.setSoTimeout(Sec * 1000 + USec);
		} 
		catch(UnknownHostException uhe) 
		{
			return -1;
		}
		catch(IOException ioe)
		{
			return -2;
		}

		int apcheck,ulen,plen;
		// cknum is the low 32 bits of the clock and ccbyte its low 8 bits (0..255). For example,
		// 0x12345678 gives ccbyte 0x78 = 120. Byte arithmetic below wraps modulo 256.
		int cknum								= (int)System.currentTimeMillis();
		int ccbyte								= (cknum & 0x00FF);

		if(SendIntData(cknum) < 0)
			return 9;
		apcheck									= RecvInt();
		if(apcheck != inCheckApp)
			return 2;

		int clientgameid						= RecvInt();


		userBuffer									= new JMMMemory();
		ulen									= Recv(userBuffer , 60);
		if(ulen <= 0)
			return 2;
		// Recv(…, 60) already rejects frames over 60 bytes, so this also rejects exactly 60, which
		// leaves user names at most 59 bytes.
		if(ulen >= 60)
		{
			return 2;
		}
		
		passwordBuffer								= new JMMMemory();		
		plen									= Recv(passwordBuffer , 60);
		if(plen <= 0)
			return 3;

		if(plen >= 60)
			return 3;

		// shift user and password bytes by the low byte of the check number
		user									= userBuffer.GetBuffer();
		int i;
		for(i=0;i<ulen-1;++i)
			user[i]								-= ccbyte;
		password								= passwordBuffer.GetBuffer();
		for(i=0;i<plen-1;++i)
			password[i]							+= ccbyte;

		i										= inListen.RSockStreamListen_UnToPass(user, password , cknum);
		if(i != 0)
			return i;

		_mData.User								= JMM.atowex(user);
		_mData.Pass								= JMM.atowex(password);	

		if(_mData.Pass == null)
			return 7;
		if(_mData.User == null)
			return 8;


		i										= inListen.RSockStreamListen_OnCheck(this , cknum , clientgameid ,  _mData.User , _mData.Pass , _mData);
		// The result code is sent to the peer whether it is success or failure, so the client
		// learns why it was refused before this method returns.
		SendIntData(i);
		if(i != 0)
			return i;

		_mIsPlay								= true;
		_mData.TimeBase							= JMM.timeGetTime();
		_mData.RecvTime							= _mData.TimeBase;

		return 0;

	}



	/**
	 * Clearing _mIsPlay happens before the lock. Close errors are swallowed, and all three
	 * references end up null, so Send* then return -1.
	 */
	public void Close()
	{
		_mIsPlay								= false;
		synchronized(this)
		{
			if(_mSock != null)
			{
				try
				{
					_mSock.close();
					if(_mRecv != null)
						_mRecv.close();
					if(_mSend != null)
						_mSend.close();
				}
				catch(Exception e)
				{

				}
			}
			_mSock								= null;
			_mRecv								= null;;
			_mSend								= null;;
		}
	}

	public int Open(String inIP , int inPort)
	{		
		if(_mSock != null)
			Close();		

		try 
		{ 
			InetAddress serverAddr				= InetAddress.getByName(inIP); 
			SocketAddress sc_add				= new InetSocketAddress(serverAddr, inPort); 
			_mSock								= new Socket(); 			
			_mSock.connect(sc_add);

			_mRecv								= _mSock.getInputStream();
			_mSend								= _mSock.getOutputStream();

		} 
		catch(UnknownHostException uhe) 
		{
			uhe.printStackTrace(); 
			Close();
			return -1;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace(); 
			Close();
			return -2;
		}

		return 0;
	}
	/**
	 * The prefix is the UTF-8 byte count, not the character count: "é" sends length 2. Unlike
	 * SendIntData, a null stream or an encoding error still returns 0.
	 */
	public int SendString(String inData)
	{
		OutputStream tmp;
		synchronized(this)
		{
			tmp										= _mSend;
			if(tmp != null)
			{
				try 
				{
					byte[] bytes						= inData.getBytes("UTF-8");
					tmp.write(JMM.IntToByte(bytes.length));
					tmp.write(bytes);
				}
				catch(UnsupportedEncodingException e)
				{
					
				}
				catch (IOException e)
				{
					e.printStackTrace();
					return -1;
				}
			}
			
		}
		return 0;
	}


	public int SendIntData(int inData)
	{
		OutputStream tmp;
		synchronized(this)
		{
			tmp										= _mSend;
			if(tmp != null)
			{
				try {
					tmp.write(JMM.IntToByte(inData));
				} catch (IOException e) 
				{
					return -1;
				}

			}
			else
				return -1;
		}
		return 0;
	}
	/**
	 * Sends a framed 4-byte payload (length 4, then the value) that the peer can read with Recv.
	 */
	public int SendInt(int inData)
	{
		OutputStream tmp;
		synchronized(this)
		{
			tmp										= _mSend;
			if(tmp != null)
			{
				try {
					tmp.write(JMM.IntToByte(4));
					tmp.write(JMM.IntToByte(inData));
				} catch (IOException e) 
				{
					return -1;
				}

			}
			else
				return -1;
		}
		return 0;
	}
	public int Send(byte[] inData , int inSize)
	{
		OutputStream tmp;
		synchronized(this)
		{
			tmp										= _mSend;
			if(tmp != null)
			{
				try {
					tmp.write(JMM.IntToByte(inSize));

					tmp.write(inData , 0 , inSize);
				} catch (IOException e) 
				{
					return -1;
				}

			}
			else
				return -1;

			return 0;
		}
	}
	public int Send(byte[] inData)
	{
		return Send(inData , inData.length);
	}

	public int Recv(byte[] outData , int inSize)
	{
		InputStream tmp								= _mRecv;
		if(tmp != null)
		{
			try 
			{
				return tmp.read(outData , 0 , inSize);
			} 
			catch (IOException e) 
			{
				return -1;
			}
		}

		return -1;
	}
	/**
	 * Probes the connection by sending one urgent byte. A write failure means the connection is
	 * treated as closed even if the Socket flags still say connected.
	 */
	public boolean IsOpen()
	{
		Socket tmp								= _mSock;
		if(tmp != null)
		{
			try 
			{
				tmp.sendUrgentData(0xff);
			} 
			catch(IOException e) 
			{
				return false;
			}

			if(tmp.isConnected() == true && tmp.isClosed() == false) 
				return true;
		}
		return false;
	}
	/**
	 * Polls without blocking on an empty stream: it returns -1 with no stream or on error, and 0
	 * when nothing is buffered. Otherwise Recv reads a whole frame, which may wait for the rest of
	 * it within the socket timeout. Sec and USec do not affect the read.
	 */
	public int RecvEx(JMMMemory outBuffer , int Sec , int USec , int inMaxSize)
	{
		int len									= -1;
		InputStream tmp;
		tmp										= _mRecv;
		if(tmp != null)
		{
			try {
				len									= tmp.available();
			} 
			catch (IOException e) 
			{
				return -1;
			}
			if(len > 0)
			{
				len									= Recv(outBuffer , inMaxSize);
			}
		}

		return len;

	}
	/**
	 * Repeats reads until exactly inCount bytes arrive, because one read may return fewer. For
	 * example, reads of 3 and then 1 fill 4 bytes, and the method returns 4. End of stream or an
	 * error gives -1.
	 */
	private static int mRecv(InputStream inRecv , byte[] outBuffer , int inCount)
	{
		int offset = 0;
		while(inCount > 0)
		{
			int cnt ;
			try 
			{
				cnt = inRecv.read(outBuffer , offset , inCount);
				if(cnt < 0)
					return -1;
				
			} 
			catch (IOException e) 
			{
				return -1;
			}
			inCount 							-= cnt;
			offset								+= cnt;
		}
		return offset;
	}
	/**
	 * Grows the buffer in 4096-byte steps instead of allocating the full declared size up front.
	 * For example, 10000 bytes are read as 4096, 4096 and 1808. The loop stops early on end of
	 * stream or error, so callers compare buf.size() against inSize. The extra byte of capacity
	 * fits the terminator Recv() appends.
	 */
	private static ByteArrayOutputStream mRecvChunks(InputStream inRecv , int inSize)
	{
		byte[] chunk								= new byte[4096];
		ByteArrayOutputStream buf					= new ByteArrayOutputStream(Math.min(inSize , chunk.length) + 1);
		int remain									= inSize;
		while(remain > 0)
		{
			int cnt;
			try
			{
				cnt									= inRecv.read(chunk , 0 , Math.min(remain , chunk.length));
			}
			catch (IOException e)
			{
				break;
			}
			if(cnt < 0)
				break;
			buf.write(chunk , 0 , cnt);
			remain									-= cnt;
		}
		return buf;
	}
	/**
	 * Returns the payload plus one trailing 0 byte. It returns null when there is no stream, the
	 * prefix read fails, the size is negative, or the stream ends before the full payload arrives.
	 */
	public byte[] Recv()
	{
		int size , ret;
		InputStream tmp								= _mRecv;
		if(tmp == null)
			return null;		

		byte[] out									= null;
		
		ret											= 0;
		if(ret >= 0)
		{
			ret										= mRecv(tmp , _mRecvInt , 4);
		}
		if(ret >= 0)
		{
			size									= JMM.ByteToInt(_mRecvInt , 0);
			if(size >= 0 && size < Integer.MAX_VALUE)
			{
				ByteArrayOutputStream buf			= mRecvChunks(tmp , size);
				if(buf.size() < size)
					return null;
				buf.write(0);
				out									= buf.toByteArray();
			}
		}
		return out;
	}
	/**
	 * Returns the payload length, or -1 if the size is negative, larger than inMaxSize, or the
	 * read fails. A zero-length frame returns 0, which RecvEx callers treat as "no data".
	 */
	public int Recv(JMMMemory outBuffer , int inMaxSize)
	{
		InputStream tmp								= _mRecv;
		if(tmp == null)
			return -1;
		{
			int size , ret;
			
			ret											= 0;
			if(ret >= 0)
			{
				ret										= mRecv(tmp , _mRecvInt , 4);
			}
			if(ret >= 0)
			{
				size									= JMM.ByteToInt(_mRecvInt , 0);
				if(size < 0 || inMaxSize < size)
				{
					ret									= -1;
				}
				else
				{
					// One extra byte is reserved so the payload is always followed by a 0
					// terminator. For example, size 5 gives a 6-byte buffer with index 5 set to 0.
					outBuffer.SetSize(size + 1);
		
					ret									= mRecv(tmp , outBuffer.GetBuffer() , size);
		
					outBuffer.GetBuffer()[size]			= 0;					
					_mData.RecvTime						= JMM.timeGetTime();
				}
			}
			return ret;
		}
	}
	public void ResetTimeBase()
	{
		_mData.TimeBase				= _mData.RecvTime;
	}


	private byte[] mOldRecv() 
	{
		byte[] out									= null;
		InputStream tmp								= _mRecv;

		if(tmp != null)
		{
			try 
			{
				tmp.read(_mRecvInt);

				int size							= JMM.ByteToInt(_mRecvInt , 0);
				if(size < 0)
					return null;

				ByteArrayOutputStream buf			= mRecvChunks(tmp , size);
				if(buf.size() < size)
					return null;
				out									= buf.toByteArray();
			} 
			catch (IOException e) 
			{
				_mRecv								= null;
			}
		}
		return out;
	}
	/**
	 * A received value of -1 cannot be told apart from a read failure.
	 */
	public int RecvInt() 
	{
		InputStream tmp								= _mRecv;
		int out;
		if(tmp != null)
		{
			out										= mRecv(tmp , _mRecvInt , 4); 
			if(out > 0)
			{
				out									= JMM.ByteToInt(_mRecvInt , 0);
			}
			else
			{
				out									= -1;
			}
		}
		else
			out										= -1;

		return out;
	}
	/**
	 * Packs the player id into the high 16 bits and the index into the low 16. Player 3 with index
	 * 5 gives 0x00030005, and GameIdToIndex recovers 5. An index of 65536 or more would spill into
	 * the player bits.
	 */
	public void Begin(int inIndex , int inPlayerID)
	{
		_mData.ID									= (inPlayerID << 16) | inIndex;
		Socket tmp									= _mSock;
		if(tmp != null)
		{
			byte[] addr								= tmp.getInetAddress().getAddress();
			if(addr != null)
			{
				// Copies at most BIP's length, so a 16-byte IPv6 address is cut down if BIP is
				// shorter.
				System.arraycopy(addr, 0, _mData.BIP, 0, Math.min(addr.length, _mData.BIP.length));
			}
		}
	}
	public static int GameIdToIndex(int inGameId)
	{
		return  (inGameId & 0x0000FFFF);
	}
	public int GetGameId()
	{
		return _mData.ID;
	}
	/**
	 * True when the time since the last completed frame exceeds inTimeCheck. For example, now
	 * 10000, last receive 4000 and limit 5000 gives 6000 > 5000, so true. A stream with no socket
	 * never times out.
	 */
	public boolean CheckTimeOut(long inNow , long inTimeCheck)
	{
		if(_mSock == null)
			return false;
		if(inTimeCheck < (inNow - _mData.RecvTime))
			return true;

		return false;
	}
};
