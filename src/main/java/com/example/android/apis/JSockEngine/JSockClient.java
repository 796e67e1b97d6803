/*
 * Runs a reconnecting socket client on a JMMThread. Open stores the address and login data and
 * starts the thread, and mThreadRun then logs in, reads the server's per-session data block and
 * receives packets until stopped. Everything the worker produces (packets, state changes, errors)
 * is posted to the Handler _mMSG, so listener callbacks and _mState updates happen on the
 * Handler's thread. Packets whose first int carries system flags are checked here for close,
 * timeout and ping before reaching the listener, and Ping(long,long) is polled to send periodic
 * ping packets.
 */
package com.example.android.apis.JSockEngine;

import android.os.Handler;
import android.os.Message;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMThread;

/*
 * ************************************
 * 
 * 	Sockt傳送資料的客戶端
 * 
 * ************************************/
public class JSockClient{
	
	////////////////////////////////////////////////////////////////////////
	//  Public Define
	////////////////////////////////////////////////////////////////////////

	private final JSockStream _mSock = new JSockStream();			//	資料傳送
	/**
	 * Written only by the Handler, so it trails the worker thread until the posted state message
	 * is processed.
	 */
	private int _mState = STATE_CLOSE;								//	連線狀態
	
    public final static int STATE_OK = 0;     			//	成功登入伺服器
    public final static int STATE_LINETO = 1;    		//	連線中
    public final static int STATE_CLOSE = 2;     		//	沒有連線
    public final static int STATE_LOGIN_ERR = 4; 		//	無法登入
        
    /**
     * Fixed 51-byte BIG5 buffers; mLogin shifts their bytes in place before sending, so an
     * instance serves one login.
     */
    public class CHECK_DATA{
    	final static private int size = 51;
    	
		public final byte[] _mUser = new byte[size];
		public final byte[] _mPass = new byte[size];
        
        CHECK_DATA(String inUser, String inPass){    
            JMM.wtoa(_mUser, 0, inUser, "BIG5");
            JMM.wtoa(_mPass, 0, inPass, "BIG5");
        }
    }
    
    public interface JSockClientListen{
        /*
         * 接受到傳來的資料
         */
        public void RSockClientListen_Recv(byte[] inData);       	
        /*
         * 儲存帳密
         */
        public int RSockClientListen_OnToPass(CHECK_DATA inData, String inUser, String inPass, int inCheck);
        /*
         * 要傳送給Client端的時間
         */
        public void RSockClientListen_TimeOut();  
        /*
         * 傳送Client端狀態
         */
        public void RSockClientListen_State(int inState); 
        /*
         * 顯示錯誤
         */
        public void RSockClientListen_Err(int inErr, String inStr);
    }
    
	private boolean _mIsRun = false;
	private final JMMThread _mThread;
	
	/*
	 * 再次登入所需要的資料
	 */
    private String _mIP = null;
    private int _mPort = 0;
    private int _mCheck = 0;
    private String _mUser = null;
    private String _mPass = null;
    private int _mID = 0;
    private int _mFlags = 0;
    private String _mName = null;
    private byte[] _mPData = null;
    
    private long _mRecvTime = 0;
    private long _mPingBase = 0;
    private long _mPingTime = 0;
    private long _mPingNext = 0;
	
    private final JSockClientListen _mListen; 
    
	public JSockClient(JSockClientListen inListen){
		_mThread = new JMMThread(new JMMThread.JMMThreadListen() {
			@Override
			public boolean JMMThreadListen_OnRun(JMMThread inThread){
				mThreadRun(inThread);
				return true;
			}});
		_mListen = inListen;
	}
	
	@Override
	protected void finalize()
	{
		Close();
	}
	
    /*
	 * 是否連上Server
	 */
    public boolean IsRun(){
    	// Both conditions are needed: the thread may still be alive after _mIsPlay was cleared by
    	// Close or a timeout packet.
    	if(!_mThread.IsAlive())
    		return false;
    	return _mIsPlay;
    }
    
    private boolean _mIsPlay = false;
	
	public int Open(String inIP, int inPort, int inCheck, String inUser, String inPass){
		int ErrID = 0;
		
		// Returns -1 when already connected, otherwise 0 at once; login success or failure arrives
		// later through the state and error callbacks.
		if(IsRun())
			ErrID = -1;
		else{
			// Stops any finished thread and closes the old socket before the new login data is
			// stored.
			Close();
	        
	        _mIP = inIP;
	        _mPort = inPort;
	        _mCheck = inCheck;
	        _mUser = inUser;
	        _mPass = inPass;
			
			_mThread.BeginThread();
		}
		return ErrID;
	}
	
	public int Send(byte[] inData){
		return _mSock.Send(inData);
    }
	
	public void Close(){
		//  通知Server端我死了（關閉封包）
		_mSock.SendInt(-251330560);
		
		//  關閉Thread
		_mIsPlay = false;
		// With _mIsPlay false, the receive loop in mThreadRun exits at its next check and does not
		// reconnect.
		_mSock.Close();
		_mThread.Stop();
		_mThread.EndThread();
	}
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this client, which must have one.
	 */
	private final Handler _mMSG = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://Recv
				mThreadRecv((byte[])msg.obj);
				break;
			case 1://State
				// Stored before the listener is called, so GetState inside the callback already
				// returns the new state.
				_mState = msg.arg1;
				_mListen.RSockClientListen_State(msg.arg1);
				break;
			case -1://Err
				_mListen.RSockClientListen_Err(msg.arg1, (String)msg.obj);
				
				break;
			}
		}};
	private void mThreadState(int inMsg){
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = inMsg;
		_mMSG.sendMessage(msg);
	}
	private void mThreadError(int inErr, String inMsg){
		Message msg = new Message();
		msg.what = -1;
		msg.arg1 = inErr;
		msg.obj = inMsg;
		_mMSG.sendMessage(msg);
	}
	/**
	 * Returns the data as well so the receive loop can stop on null, while the same array is
	 * posted for handling.
	 */
	private byte[] mRecv(){
		byte[] Data = _mSock.Recv();
		if(Data != null){
			Message msg = new Message();
			msg.what = 0;
			msg.obj = Data;
			_mMSG.sendMessage(msg);
		}
		return Data;
	}
	private void mThreadRecv(byte[] inData){
		if(inData != null){
			//  記錄最後收到訊息的時間
			_mRecvTime = System.currentTimeMillis();
			// Packets shorter than 4 bytes are dropped and never reach the listener.
			if(4 <= inData.length){
				int i = JMM.ByteToInt(inData, 0);
				//  系統封包處理（高4位元為系統旗標，高16位元為訊息編號）
				if((i & 0xf0000000) != 0){
					// Masking off the low 16 bits compares only the message number with the system
					// codes; other flagged packets, and ping replies, continue to the listener.
					switch(i & ~0xffff){
					case -251330560:	//  關閉
						Close();
						return;
					case -251265024:	//  逾時
						_mIsPlay = false;
						_mListen.RSockClientListen_TimeOut();
						return;
					case -251396096:	//  Ping
						// Round trip from the base set when the ping was sent; for example a base
						// of 1000 and a receive at 1045 give 45.
						_mPingTime = _mRecvTime - _mPingBase;
						break;
					}
				}
				_mListen.RSockClientListen_Recv(inData);
			}
		}
	}
	
	/*
	 * 回傳連線的速度時間
	 */
    public long Ping(){
    	return _mPingTime;
    }
    /**
     * Time is the elapsed time since the last call and NextTime the ping interval. With NextTime
     * 1000 and calls of 300, _mPingNext goes 300, 600, 900, 1200; at 1200 a ping is sent and 200
     * is kept. While not logged in it returns 9999999, and with NextTime at or below 0 it only
     * returns the last measurement.
     */
    public long Ping(long Time, long NextTime){
    	long Ping;
    	if(_mState != JSockClient.STATE_OK){
    		Ping = 9999999;
    	}else if(NextTime <= 0){
    		Ping = _mPingTime;
    	}else{
    		_mPingNext += Time;
    		if(_mPingNext >= NextTime){
    			_mPingNext %= NextTime;
    			_mPingBase = JMM.timeGetTime();
    			_mSock.SendInt(-251396096);
    		}
    		Ping = _mPingTime;
    	}
        return Ping;
    }
    
    /*
	 * 利用m_sock來接受一次接受這次Server端所授權限的資料
	 */
    private int mRecvSysThisData(){
    	// Reads the block built by the server's mSendSysThisPlayer: a header int, ID at 4, flags
    	// at 8, a zero-terminated user string at 12 that is skipped, a zero-terminated name, an
    	// int length, then that many bytes. Returns 0 even when nothing is received.
    	byte[] recvData = _mSock.Recv();
    	if(recvData != null){
    		// This ID is sent back by mLogin on every later reconnect.
    		_mID = JMM.ByteToInt(recvData, 4);
    		int n;
    		int size;
    		_mFlags = JMM.ByteToInt(recvData, 8);
    		n = 12;
    		n += JMM.StringLength(recvData, n) + 1;
    		_mName = JMM.ByteToStringBig5(recvData, n);
    		n += JMM.StringLength(recvData, n) + 1;
    		size = JMM.ByteToInt(recvData, n);
    		n += 4;
    		_mPData = new byte[size];
    		System.arraycopy(recvData, n, _mPData, 0, size);
    	}
    	
        return 0;
    }
    
    /**
     * Handshake: open the socket, read the server's int, send the check code and the last ID, and
     * let the listener adjust the buffers. Then the low byte of the server int is added to each
     * user byte and subtracted from each password byte, both 51-byte buffers are sent, and a reply
     * of 0 means logged in.
     */
    private int mLogin(){
    	int ErrID = 0;

    	CHECK_DATA passdata = new CHECK_DATA(_mUser, _mPass);
    	
		ErrID = _mSock.Open(_mIP, _mPort);
        if(ErrID == 0){
        	int i;
            //  交換檢查碼
            i = _mSock.RecvInt();
            _mSock.SendIntData(_mCheck);
            _mSock.SendIntData(_mID);
            
            // The return value is ignored; only changes the listener makes to passdata's arrays
            // take effect.
            _mListen.RSockClientListen_OnToPass(passdata, _mUser, _mPass, i);
            
            // For example a server int of 0x1234 shifts every byte by 0x34.
            i &= 0xff;

            byte[] buffer = passdata._mUser;
            for(int n = 0, end = buffer.length; n < end ; ++n){
            	buffer[n] += i;
            }
            _mSock.Send(buffer);
            buffer = passdata._mPass;
            for(int n = 0, end = buffer.length; n < end ; ++n){
            	buffer[n] -= i;;
            }
            _mSock.Send(buffer);
                        
            // A nonzero reply is reported and returned, which makes mThreadRun stop instead of
            // retrying.
            ErrID = _mSock.RecvInt();
            if(ErrID != 0){
            	mThreadError(ErrID, "RecvInt Error");
            }
        }else{
        	ErrID = STATE_LOGIN_ERR;
        	mThreadError(ErrID, "_mSock.Open Error");
        }

        return ErrID;
    }
	/**
	 * The outer loop reconnects: when Recv returns null while _mIsPlay is still true, it logs in
	 * again with the stored data and _mID. A failed login breaks out, and either way the socket is
	 * closed and STATE_CLOSE is posted.
	 */
	public boolean mThreadRun(JMMThread inThread){
		int LoginErr;
		_mIsPlay = true;
		while(_mIsPlay){
			mThreadState(STATE_LINETO);
			  LoginErr = mLogin();
			  if(LoginErr == 0){
				  mRecvSysThisData();
				  mThreadState(STATE_OK);
				  while((_mThread.IsRun() && _mIsPlay) && mRecv() != null);
			  }else{
				  mThreadState(STATE_LOGIN_ERR);
				  break;
			  }
		}
		
		//  When Run End
		_mIsPlay = false;
		_mThread.Stop();
		_mSock.Close();
		mThreadState(STATE_CLOSE);
		
		return false;
	}
	
	public int GetState(){
		return _mState;
	}

    public String GetStateStr(){
        String str;
        switch (_mState){
        case JSockClient.STATE_CLOSE:
            str = _mState + "：沒有連線";
        	break;
        case JSockClient.STATE_LINETO:
            str = _mState + "：連線中";
        	break;
        case JSockClient.STATE_OK:
            str = _mState + "：連線完成";
        	break;
        default:
            // STATE_LOGIN_ERR also lands here.
            str = _mState + "不明的原因";
        	break;
        }
        return str;
    }
    
}
