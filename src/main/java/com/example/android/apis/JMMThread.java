/*
 * Calls a listener repeatedly on a background thread until the callback returns false or Stop or
 * EndThread clears the run flag. BeginThread first waits through EndThread for any earlier loop to
 * end. When the thread exits it clears _mThread, which EndThread polls every 100 ms.
 */
package com.example.android.apis;

public class JMMThread implements Runnable{
	private final JMMThreadListen _mListen;
	private final Object _mObject;
	public Object GetObject(){return _mObject;}
	public JMMThread(JMMThreadListen inListen){
		_mListen=inListen;
		_mObject=null;
	}
	public JMMThread(JMMThreadListen inListen,Object inObject){
		_mListen=inListen;
		_mObject=inObject;
	}
	public void BeginThread(){EndThread();_mIsRun=true;_mThread=new Thread(this);_mThread.start();}
	public void EndThread(){_mIsRun=false;while((_mThread!=null))JMM.Sleep(100);}
	public boolean IsAlive(){return _mThread!=null;}
	private volatile boolean _mIsRun=false;
	private volatile Thread _mThread=null;
	public boolean IsRun(){return _mIsRun;}
	public void Stop(){_mIsRun=false;}
	@Override
	public void run(){
		for(;;){
			if(!_mIsRun)break;
			// The listener receives this instance, so it can call Stop or read GetObject.
			if(!_mListen.JMMThreadListen_OnRun(this))break;
		}
		_mIsRun=false;
		_mThread=null;
	}
	public interface JMMThreadListen{
		boolean JMMThreadListen_OnRun(JMMThread inThread);
	}
	public static JMMThread BeginThread(JMMThreadListen inThreadListen){
		JMMThread thread=new JMMThread(inThreadListen);
		thread.BeginThread();
		return thread;
	}
}
