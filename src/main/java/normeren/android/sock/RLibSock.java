/*
 * Connects to a game server over a JSockClient and manages the login flow around that connection.
 * Server settings come from a bundled CSV at construction. StartWEB can then download a fresh CSV
 * on a worker thread, which sets the ready flag and a version-check flag and chains into
 * ShowLogin. Every UI-facing step is posted through _mMSG as a message id and handled by the
 * matching mMSG method. Socket callbacks update the login state and queue incoming text, which
 * callers drain with GetRecv.
 */
package normeren.android.sock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.example.android.apis.JHttpDownload;
import com.example.android.apis.JMM;
import com.example.android.apis.JMMMessage;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JMMThread;
import com.example.android.apis.JSockEngine.JSockClient;

import java.util.ArrayList;
import java.util.List;

public class RLibSock
{
	/**
	 * Callbacks to the host; RLibSockListen_OnGameCheckFormat supplies the key string that
	 * scrambles the credentials before login.
	 */
	public interface RLibSockListen
	{
		public String RLibSockListen_OnGameCheckFormat(int inCheck);
		public void RLibSockListen_OnLoginError(String inError);
		public void RLibSockListen_OnLoginOK();
		public void RLibSockListen_CheckError();
		public void RLibSockListen_ShowLogin();
	}
	private static final String KEY="RLibSock";
	/**
	 * Static, so assignments from the constructor or a NAME= entry are shared by every instance.
	 */
	private static String DEF_GAME_NAME="7PK";
	private int DEF_GAME_PORT=2223;
	private String DEF_GAME_IP="192.168.2.118";
	private String _mVersion="";
	private String _mHttp="";
	private String _mLangage="";
	private String _mUser="";
	private String _mPass="";
	private boolean _mIsAutoLogin=false;
	private String VER_CHECK_WEB="";
	private String VER_CHECK_THIS="";
	private String VER_ERR_DOWNLOAD="";
	private boolean VER_ERR_PLAY=false;
	private String VER_ERR_TEXT="";
	private String _mDepositHttp=null;
	
	private boolean _mIsReady=false;
	private boolean _mCheckOk=false;
	private boolean _mIsLogin=false;
	private boolean _mIsStartLogin=false;
	
	private JMMThread _mStartWEBThread=null;
	private JMMStringArray _mHttpCSV=null;
	private String _mHttpAddress=null;
	
	private boolean _mFLAG_ITEM_DEBUG=false;
	
	private final RLibSockListen _mListen;
	private final Activity _mActivity;
	private final boolean _mIsWEBHttp;
	
	/**
	 * FIFO of decoded incoming messages, filled by the socket callback and drained by GetRecv;
	 * every access locks on the RLibSock instance.
	 */
	private final List<String> _mRecvBuffer=new ArrayList<String>();
	private final JSockClient.JSockClientListen _mJSockClientListen=new JSockClient.JSockClientListen()
	{
		@Override
		public void RSockClientListen_TimeOut()
		{
		}
		
		@Override
		public void RSockClientListen_State(int inState)
		{
			if(inState==JSockClient.STATE_LOGIN_ERR)
			{
				mShowFlagDebugError();
				_mListen.RLibSockListen_OnLoginError("Login Error");
			}
			else if(inState==JSockClient.STATE_OK)
			{
				_mIsLogin=true;
				_mListen.RLibSockListen_OnLoginOK();
			}
		}
		
		@Override
		public void RSockClientListen_Recv(byte[] inData)
		{
			// Empty or undecodable packets yield null and are dropped rather than queued.
			String str=JMM.ByteToStringBig5(inData, 0);
			if(str!=null)
			{
				synchronized(RLibSock.this)
				{
					_mRecvBuffer.add(str);
				}
			}
		}
		
		@Override
		public int RSockClientListen_OnToPass(JSockClient.CHECK_DATA outData,String inUser, String inPass, int inCheck)
		{
			// The return value records how far the scramble got: -1 if the format callback threw,
			// 1 if the user stage threw, 2 if the password stage threw, 0 on success.
			int ret=-1;
			try
			{	
				// Scramble user and password bytes with MD5 keys derived from the game check format
				String keystr=_mListen.RLibSockListen_OnGameCheckFormat(inCheck);
				ret=1;
				byte[] md5=JMM.MD5Context(keystr).getBytes();
				byte[] passkey=new byte[md5.length];
				// Each user byte has the matching MD5 byte subtracted in place, and the result is
				// also kept in passkey to seed the password stage, so the order of the two loops
				// matters.
				for(int i=0;i<passkey.length;i++)
				{
					passkey[i]=outData._mUser[i]-=md5[i];
				}
				ret=2;
				// The second key is the MD5 of the already-scrambled user bytes, so the password
				// result depends on both the check format and the user name.
				md5=JMM.MD5Context(passkey).getBytes();
				for(int i=0;i<passkey.length;i++)
				{
					outData._mPass[i]-=md5[i];
				}
				return 0;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ret;
		}
		
		@Override
		public void RSockClientListen_Err(int inErrorId, String inErrStr)
		{
			// Any socket error disables auto-login, so the next ShowLogin shows the login form
			// instead of reconnecting in a loop.
			_mIsAutoLogin=false;
		}
	};
	private final JSockClient _mSock=new JSockClient(_mJSockClientListen);
	
	
	
	private static final int MSG_SHOW_LOGIN=1;
	private static final int MSG_SHOW_OPEN=2;
	private static final int MSG_SHOW_DOWNLOAD=3;
	private static final int MSG_FLAG_ERROR=5;
	private static final int MSG_START_WEB=10;
	private static final int MSG_IS_READY=20;
	
	private final int DEF_GAME_CHECK;
	private final String TEST_IP;
	/**
	 * Maps each MSG_ id to its handler; inArg1 carries the run flag only for MSG_SHOW_LOGIN.
	 */
	private final JMMMessage _mMSG=new JMMMessage(new JMMMessage.JMMMessageListen()
	{
		@SuppressWarnings("incomplete-switch")
		@Override
		public void JMMMessageListen_OnMsg(int inWhat, Object inObj, int inArg1, int inArg2)
		{
			switch(inWhat)
			{
			case MSG_START_WEB:mMSGStartWEB();break;
			case MSG_SHOW_LOGIN:mMSGShowLogin(inArg1);break;
			case MSG_SHOW_OPEN:mMSGOpen();break;
			case MSG_SHOW_DOWNLOAD:mMSGDownload();break;
			case MSG_FLAG_ERROR:mMSGFlagError();break;
			case MSG_IS_READY:mMSGIsRelink();break;
			}
		}
	});
	
	public RLibSock(String inGameName,int inGameCheck,RLibSockListen inListen,Activity ac,JMMStringArray inCSV,boolean inIsWEBHttp,String inUser,String inPass,String inTestIP)
	{
		DEF_GAME_CHECK=inGameCheck;
		TEST_IP=inTestIP;
		DEF_GAME_NAME=inGameName;
		_mActivity=ac;
		_mListen=inListen;
		_mIsWEBHttp=inIsWEBHttp;
		// Stored credentials load first and non-empty arguments override them; auto-login is
		// dropped when either user or password ends up empty.
		SharedPreferences inSP=_mActivity.getSharedPreferences(KEY,Activity.MODE_PRIVATE);
		_mUser=inSP.getString("_mUser", "");
		_mPass=inSP.getString("_mPass", "");
		_mIsAutoLogin=inSP.getBoolean("_mIsAutoLogin", false);
		if(!JMM.strIsEmpty(inUser))
		{
			_mUser=inUser;
		}
		if(!JMM.strIsEmpty(inPass))
		{
			_mPass=inPass;
		}
		if(_mIsAutoLogin)
		{
			if(JMM.strIsEmpty(_mUser)||JMM.strIsEmpty(_mPass))
			{
				_mIsAutoLogin=false;
			}
		}
		mInitWEBData(inCSV);
		
		// The bundled CSV's VER_CHECK becomes the local baseline that a downloaded CSV is compared
		// against.
		VER_CHECK_THIS=VER_CHECK_WEB;
	}
	/**
	 * Offers a retry of the CSV download; the message shows the last attempted URL when one
	 * exists.
	 */
	private void mMSGIsRelink()
	{
		String message="WEB Error\r\n\r\n";
		if(_mHttpAddress!=null)
		{
			message=_mHttpAddress+"\r\n\r\n";
		}
		message+="Is ReLink?";
		AlertDialog.Builder b=new AlertDialog.Builder(_mActivity);
		b.setTitle("RLibSock MSG_IS_READY");
		b.setMessage(message);
		b.setNegativeButton("\u53d6\u6d88(Cancel)", null);
		b.setPositiveButton("\u91cd\u8a66(Retry)", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				StartWEB();
			}
		});
		b.show();
	}
	
	public void ShowIsReady()
	{
		_mMSG.SendMessage(MSG_IS_READY);
	}
	private void mMSGFlagError()
	{
		String message="";
		if(_mHttpAddress!=null)
		{
			message+=_mHttpAddress+"\r\n\r\n";
		}
		if(_mHttpCSV!=null)
		{
			message+=_mHttpCSV.GetString();
		}
		AlertDialog.Builder b=new AlertDialog.Builder(_mActivity);
		b.setTitle("RLibSock MSG_FLAG_ERROR");
		b.setMessage(message);
		b.setNegativeButton("\u53d6\u6d88(Cancel)", null);
		b.show();
	}
	private void mShowFlagDebugError()
	{
		if(_mFLAG_ITEM_DEBUG)
		{
			_mMSG.SendMessage(MSG_FLAG_ERROR);
		}
	}
	/**
	 * If not ready, shows the retry dialog. If the version check failed on a plain call (isRun 0)
	 * that did not come from Open, reports CheckError. Otherwise clears the Open marker and either
	 * reconnects with stored credentials or asks the host to show the login form.
	 */
	private void mMSGShowLogin(int isRun)
	{
		if(!IsReady())
		{
			ShowIsReady();
		}
		else if(!_mCheckOk&&isRun==0&&!_mIsStartLogin)
		{
			_mListen.RLibSockListen_CheckError();
		}
		else
		{
			_mIsStartLogin=false;
			if(_mIsAutoLogin)
			{
				mOpen();
			}
			else
			{
				_mListen.RLibSockListen_ShowLogin();
			}
		}
	}
	public void ShowLogin(boolean isRun)
	{
		int run=0;
		if(isRun)
		{
			run=1;
		}
		// Booleans travel as arg1, with 1 for true and 0 for false.
		_mMSG.SendMessage(MSG_SHOW_LOGIN,null,run,0);
	}
	private void mMSGOpen()
	{
		if(!IsReady())
		{
			ShowIsReady();
		}
		else
		{
			// A non-null test address replaces the configured IP permanently for this instance.
			if(TEST_IP!=null)
			{
				DEF_GAME_IP=TEST_IP;
			}
			// Credentials and the auto-login choice are saved before connecting, so they persist
			// even if the login fails.
			mSave();
			_mSock.Open(DEF_GAME_IP,DEF_GAME_PORT,DEF_GAME_CHECK,_mUser,_mPass);
		}
	}
	private void mOpen()
	{
		_mMSG.SendMessage(MSG_SHOW_OPEN);
	}
	public void Open(String inUser,String inPass,boolean inIsAutoLogin)
	{
		_mUser=inUser;
		_mPass=inPass;
		_mIsAutoLogin=inIsAutoLogin;
		// Marks the request as user-started so mMSGShowLogin will not block it on a version
		// mismatch.
		_mIsStartLogin=true;
		mOpen();
	}
	public void StartDownload()
	{
		_mMSG.SendMessage(MSG_SHOW_DOWNLOAD);
		// Pauses briefly after posting, presumably giving the handler time to start the browser
		// intent before the caller continues.
		JMM.Sleep(100);
	}
	private void mMSGDownload()
	{
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(VER_ERR_DOWNLOAD));
		_mActivity.startActivity(marketIntent);  
	}
	private void mSave()
	{
		SharedPreferences inSP=_mActivity.getSharedPreferences(KEY,Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed=inSP.edit();
		ed.putString("_mUser", _mUser);
		ed.putString("_mPass", _mPass);
		ed.putBoolean("_mIsAutoLogin", _mIsAutoLogin);
		ed.commit();
	}
	private void mMSGStartWEB()
	{
		// Only one download runs at a time; the field is cleared at the end of the run, and
		// requests arriving meanwhile are ignored.
		if(_mStartWEBThread==null)
		{
			_mStartWEBThread=new JMMThread(new JMMThread.JMMThreadListen()
			{
				@Override
				public boolean JMMThreadListen_OnRun(JMMThread inThread)
				{
					mLoadWEBData();
					// Passing the auto-login flag as isRun means an auto-login session skips the
					// version-mismatch check.
					ShowLogin(_mIsAutoLogin);
					_mStartWEBThread=null;
					return false;
				}
			});
			_mStartWEBThread.BeginThread();
		}
	}
	public void StartWEB()
	{
		_mMSG.SendMessage(MSG_START_WEB);
	}
	public boolean IsReady()
	{
		return _mIsReady;
	}
	public boolean IsLink()
	{
		return JSockClient.STATE_CLOSE!=_mSock.GetState();
	}
	public boolean IsCheckErrorPlay()
	{
		return VER_ERR_PLAY;
	}
	public boolean IsCheckErrorDownload()
	{
		// True when the CSV supplied a non-empty VER_ERR_DOWNLOAD address, which mMSGDownload
		// opens.
		return VER_ERR_DOWNLOAD!=null&&VER_ERR_DOWNLOAD.length()>0;
	}
	public String CheckErrorString()
	{
		return String.format("%s\r\n%s\r\n%s\r\n%s\r\n%s:%d", VER_ERR_TEXT,VER_CHECK_WEB,VER_CHECK_THIS,_mLangage,DEF_GAME_IP,DEF_GAME_PORT);
	}
	
	private void mLoadWEBData()
	{
		JHttpDownload dn=new JHttpDownload();
		// Builds the address as HTTP_NAME + game name + "-" + HTTP_EXT + ".csv", for example "h/"
		// + "7PK" + "-" + "3" gives "h/7PK-3.csv".
		String httpstr=_mHttp+DEF_GAME_NAME+"-"+_mVersion+".csv";
		_mHttpAddress=httpstr;
		boolean ret=false;
		// Nothing is fetched unless web mode is on and both HTTP_NAME and HTTP_EXT are non-empty;
		// any failure leaves _mIsReady false.
		if(_mIsWEBHttp&&_mVersion.length()>0&&_mHttp.length()>0&&dn.Start(httpstr,3))
		{
			byte[] buffer=dn.GetBuffer();
			if(buffer!=null&&buffer.length>0)
			{
				JMMStringArray csv=new JMMStringArray();
				String wstr=JMM.atow(buffer);
				if(wstr!=null)
				{
					// Snapshots the current VER_CHECK before re-parsing; _mCheckOk is true only
					// when the downloaded value equals it, and VER_CHECK_THIS keeps that earlier
					// value for CheckErrorString.
					String check=new String(VER_CHECK_WEB);
					VER_CHECK_THIS=check;
					csv.LoadCSV16(buffer);
					ret=mInitWEBData(csv);
					_mCheckOk=JMM.strcmp(check, VER_CHECK_WEB);
					_mHttpCSV=csv;
				}
			}
		}
		_mIsReady=ret;
	}
	/**
	 * Applies key=value entries from a CSV. IP= is mandatory: without it no other key is read and
	 * false is returned, and the download path treats that as not ready. Missing optional keys
	 * keep their previous values.
	 */
	private boolean mInitWEBData(JMMStringArray inCSV)
	{
		boolean ret=false;
		String key,value;
		
		boolean ok=false;
		key="IP=";
		value=inCSV.FindEx(key);
		if(value!=null)
		{
			value=value.substring(key.length());
			if(value!=null)
			{
				DEF_GAME_IP=value;
				ok=true;
			}
		}
		if(ok)
		{
			key="PORT=";
			value=inCSV.FindEx(key);
			if(value!=null)
			{
				value=value.substring(key.length());
				if(value!=null)
				{
					DEF_GAME_PORT=JMM.atoi(value);
				}
			}
			key="NAME=";
			value=inCSV.FindEx(key);
			if(value!=null)
			{
				value=value.substring(key.length());
				if(value!=null)
				{
					DEF_GAME_NAME=value;
				}
			}
			key="HTTP_NAME=";
			value=inCSV.FindEx(key);
			if(value!=null)
			{
				value=value.substring(key.length());
				if(value!=null)
				{
					_mHttp=value;
				}
			}
			key="HTTP_EXT=";
			value=inCSV.FindEx(key);
			if(value!=null)
			{
				value=value.substring(key.length());
				if(value!=null)
				{
					_mVersion=value;
				}
			}
			key="DEPOSIT_HTTP=";
			value=inCSV.FindEx(key);
			if(value!=null)
			{
				value=value.substring(key.length());
				if(value!=null)
				{
					_mDepositHttp=value;
				}
			}
			key="VER_CHECK=";
			value=inCSV.FindEx(key);
			if(value!=null)
			{
				value=value.substring(key.length());
				if(value!=null)
				{
					VER_CHECK_WEB=value;
				}
			}
			key="VER_ERR_DOWNLOAD=";
			value=inCSV.FindEx(key);
			if(value!=null)
			{
				value=value.substring(key.length());
				if(value!=null)
				{
					VER_ERR_DOWNLOAD=value;
				}
			}
			key="VER_ERR_PLAY=";
			value=inCSV.FindEx(key);
			if(value!=null)
			{
				value=value.substring(key.length());
				if(value!=null)
				{
					VER_ERR_PLAY=JMM.atoi(value)!=0;
				}
			}
			key="VER_ERR_TEXT=";
			value=inCSV.FindEx(key);
			if(value!=null)
			{
				value=value.substring(key.length());
				if(value!=null)
				{
					VER_ERR_TEXT=JMM.atow(value);
				}
			}
			// LANGUAGE= is read through GetString with a null default instead of FindEx plus
			// prefix stripping.
			value=inCSV.GetString("LANGUAGE=", null);
			if(value!=null)
			{
				_mLangage=value;
			}
			// Only the presence of this prefix matters; it turns on the login-error debug dialog.
			if(inCSV.FindEx("FLAG_ITEM_DEBU")!=null)
			{
				_mFLAG_ITEM_DEBUG=true;
			}
			ret=true;
		}
		return ret;
	}
	public String IP()
	{
		return DEF_GAME_IP;
	}
	public int Port()
	{
		return DEF_GAME_PORT;
	}
	public String Langage()
	{
		return _mLangage;
	}
	public void Close()
	{
		_mSock.Close();
	}
	public void Send(String inText)
	{
		_mSock.Send(JMM.wtoaex(inText));
	}
	/**
	 * Returns the oldest queued message and removes it, or null when the queue is empty.
	 */
	public String GetRecv()
	{
		synchronized(this)
		{
			String item=null;
			if(_mRecvBuffer.size()>0)
			{
				item=_mRecvBuffer.get(0);
				_mRecvBuffer.remove(0);
			}
			return item;
		}
	}
	public int GetRecvCount()
	{
		synchronized(this)
		{
			return _mRecvBuffer.size();
		}
	}
	
	public String GetState()
	{
		// Calls the socket's Ping in any state, unlike Ping(), which guards it.
		return String.format("%s(IP:%s:%d):(Ping:%d)",_mSock.GetStateStr() ,DEF_GAME_IP,DEF_GAME_PORT,_mSock.Ping());
	}
	public long Ping()
	{
		if(_mSock.GetState()==JSockClient.STATE_OK)
		{
			return _mSock.Ping();
		}
		// 999999 stands in for the ping value whenever the socket is not fully logged in.
		return 999999L;
	}
	public long Ping(long Time,long NextTime)
	{
		return _mSock.Ping(Time,NextTime);
	}
	public String User()
	{
		return _mUser;
	}
	public String Pass()
	{
		return _mPass;
	}
	public String GetDeposit()
	{
		return _mDepositHttp;
	}
	public String GetGameName()
	{
		return DEF_GAME_NAME;
	}
	public boolean IsLogin()
	{
		return _mIsLogin;
	}
}
