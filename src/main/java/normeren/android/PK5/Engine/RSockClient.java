/*
 * Wraps an RLibSock connection for this game. It forwards the socket's login events to an
 * RSockClientListen and supplies the check string the socket asks for. Once the socket reports a
 * successful login, a background thread sends the table enumerate, this-player and join requests,
 * in that order. Outgoing text gets the RSockCMD.MMMSG prefix in Send, and GetRecv keeps only
 * lines with the game, message or table prefix. Most other methods pass straight through to the
 * socket.
 */
package normeren.android.PK5.Engine;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JMMThread;

import normeren.android.sock.RLibSock;

public class RSockClient {
	/**
	 * Given to the RLibSock constructor and also added as the second number in the check reply
	 * built below.
	 */
	private static final int DEF_GAME_CHECK = 1043;
	private static final String DEF_GAME_PASSTOON = "5pK%d%d";
	private final REngineListen _mEngine;
	private final RLibSock _mSock;
	private final RSockClientListen _mListen;
	/**
	 * Passes the socket's callbacks to the client's listener, except login success, which triggers
	 * the post-login requests in mSuperOnLoginOK.
	 */
	private final RLibSock.RLibSockListen _mSockListen = new RLibSock.RLibSockListen() {
		@Override
		public void RLibSockListen_ShowLogin() {
			_mListen.RSockClientListen_OnShowLogin();
		}
		
		@Override
		public void RLibSockListen_OnLoginOK() {
			mSuperOnLoginOK();
		}
		
		@Override
		public void RLibSockListen_OnLoginError(String inStr) {
			_mListen.RSockClientListen_OnLoginError(inStr);
		}

		@Override
		public void RLibSockListen_CheckError() {
			_mListen.RSockClientListen_OnCheckError();
		}
		
		@Override
		public String RLibSockListen_OnGameCheckFormat(int inCheck) {
			// Writes the socket's check value and then DEF_GAME_CHECK in decimal after the fixed
			// prefix. For inCheck 7 the result is "5pK71043".
			return String.format(DEF_GAME_PASSTOON, inCheck, DEF_GAME_CHECK);
		}
	};


	/* 
	 * public void Send(String str) --> 傳送訊息
	 * public long Ping() --> 取得Ping值
	 * public boolean IsLink() --> 是否已連線
	 * public String GetRecv() --> 是否已有接收到的訊息
	 * public void Close() --> 關閉連線
	 */
	public RSockClient(String inGameName, RSockClientListen inListen, REngineListen inEngine, JMMStringArray inCSV, boolean inIsWEBHttp, String inUser, String inPass) {
		// The listener is stored before the socket is built, so any callback the socket makes
		// through _mSockListen finds it already set.
		_mEngine = inEngine;
		_mListen = inListen;
		_mSock = new RLibSock(inGameName, DEF_GAME_CHECK, _mSockListen, inEngine.GetActivity(), inCSV, inIsWEBHttp, inUser, inPass, RConfig.MY_IP);
	}
	public void Send(String inText) {
		// All outgoing text gets the message prefix, which GetRecv strips again on the way in.
		_mSock.Send(RSockCMD.MMMSG + inText);
	}
	
	// 登入1
	public interface RSockClientListen {
		void RSockClientListen_OnShowLogin();	// 動作:把登入視窗打開
		void RSockClientListen_OnLoginError(String inText);
		void RSockClientListen_OnCheckError();
	}
	
	// 登入2
	private void mSuperOnLoginOK() {
		// The three requests go out on a JMMThread rather than inside the socket's callback. Each
		// is the message prefix, a table command, a comma and an empty argument, for example
		// "GTM:TE_ENUM,".
		JMMThread thread = new JMMThread(new JMMThread.JMMThreadListen() {
			@Override
			public boolean JMMThreadListen_OnRun(JMMThread inThread) {
				_mSock.Send(String.format("%s%s,%s", RSockCMD.MMMSG, RSockCMD.MMTABLE_ENUM, ""));
				_mSock.Send(String.format("%s%s,%s", RSockCMD.MMMSG, RSockCMD.MMTABLE_THIS, ""));
				_mSock.Send(String.format("%s%s,%s", RSockCMD.MMMSG, RSockCMD.MMTABLE_JOIN, ""));
				return false;
			}
		});
		thread.BeginThread();
	}
	
	
	public void StartDownload() {
		_mSock.StartDownload();
		// Waits 100 ms after starting the download, then tells the engine to close without its
		// check.
		JMM.Sleep(100);
		_mEngine.OnCloseNoCheck();
		return ;
	}
	
	public long Ping() {
		return _mSock.Ping();
	}
	
	public long Ping(long Time, long NextTime) {
		return _mSock.Ping(Time, NextTime);
	}
	
	public boolean IsLink() {
		return _mSock.IsLink();
	}
	
	public String GetDeposit() {
		return _mSock.GetDeposit();
	}
	
	public void Close() {
		_mSock.Close();
	}
	
	public void Open(String inUser, String inPass, boolean inIsAutoLogin) {
		_mSock.Open(inUser, inPass, inIsAutoLogin);
	}
	
	public String User() {
		return _mSock.User();
	}
	public String Pass() {
		return _mSock.Pass();
	}
	public void StartWEB() {
		_mSock.StartWEB();
	}
	public String CheckErrorString() {
		return _mSock.CheckErrorString();
	}
	public boolean IsCheckErrorPlay() {
		return _mSock.IsCheckErrorPlay();
	}
	public boolean IsCheckErrorDownload() {
		return _mSock.IsCheckErrorDownload();
	}
	public String GetState() {
		return _mSock.GetState();
	}
	
	/**
	 * Returns the socket's link state, the same value as IsLink.
	 */
	public boolean IsLogin() {
		return _mSock.IsLink();
	}
	public String GetRecv() {
		// Returns null when nothing is waiting or the line has no accepted prefix. A line starting
		// with "GE" or "TE" is returned unchanged, while "GTM:hello" becomes "hello". A line such
		// as "LY_DATA" gives null. A test of indexOf equal to 0 means "starts with".
		String cmd = _mSock.GetRecv();
		if (cmd != null) {
			if (0 == cmd.indexOf(RSockCMD.MMGAME))
			{
				return cmd;
			}
			if (0 == cmd.indexOf(RSockCMD.MMMSG)) {
				return cmd.substring(RSockCMD.MMMSG.length());
			}
			if (0 == cmd.indexOf(RSockCMD.MMTABLE)) {
				return cmd;
			}
		}
		
		return null;
	}
}
