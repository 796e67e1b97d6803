/*
 * Delivers integer-coded messages to a listener through a Handler, so the listener runs on the
 * Looper thread that constructed the object. All send methods queue a Message on that Handler, and
 * its callback passes what, obj, arg1 and arg2 to the listener.
 */
package com.example.android.apis;

import android.os.Handler;
import android.os.Message;

public class JMMMessage {

    public interface JMMMessageListen {
        public void JMMMessageListen_OnMsg(int inMsg, Object inObj, int inWP, int inLP);
    }

    private final JMMMessageListen _mListen;
    private final Handler _mHandler;

    /**
     * new Handler(Callback) binds to the calling thread's Looper, so construction must happen on a
     * thread that has one.
     */
    public JMMMessage(JMMMessageListen inListen){
        _mListen = inListen;

        _mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                _mListen.JMMMessageListen_OnMsg(msg.what, msg.obj, msg.arg1, msg.arg2);
                // Returning false lets the Handler's own handleMessage run after the callback, and
                // the base Handler's version does nothing.
                return false;
            }
        });
    }

    public void SendMessage(int inWhat, Object inObj, int inArg1, int inArg2) {
        Message msg = new Message();
        msg.arg1 = inArg1;
        msg.arg2 = inArg2;
        msg.obj = inObj;
        msg.what = inWhat;

        _mHandler.sendMessage(msg);
    }

    public void SendMessage(int inWhat) {
        SendMessage(inWhat, null, 0, 0);
    }

    public void PostMessage(int inWhat) {
        // Takes a Message from the pool. Apart from that it is delivered like SendMessage(inWhat),
        // with null obj and zero args.
        _mHandler.obtainMessage(inWhat).sendToTarget();
    }

    public void SendMessageDelayed(int inWhat, int inDelay) {
        Message msg = new Message();
        msg.what = inWhat;
        // The delay is in milliseconds, and obj and both args stay at their defaults.
        _mHandler.sendMessageDelayed(msg, inDelay);
    }
}
