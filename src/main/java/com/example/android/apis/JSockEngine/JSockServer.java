/*
 * Runs a TCP server. Open creates the receive workers and a ServerSocket, and the accept thread
 * passes each accepted Socket through _mMSG to a new thread that runs the login handshake. A
 * stream that passes takes a free slot in _mStreamBuffer, is sent its own user record, is
 * announced to the listener and is handed round-robin to a JSockServerRecvObject, whose callbacks
 * route packets to mRecvSys and disconnects to mStreamDel. _mStreamBuffer is the shared table of
 * live streams and is locked for lookups, broadcasts and removals unless SendAll is called
 * unlocked. Open must run first, since most methods need the arrays it allocates.
 */
package com.example.android.apis.JSockEngine;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMMemory;
import com.example.android.apis.JMMMessage;
import com.example.android.apis.JMMThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * **********************************************
 *
 * 主要將接聽的執行緒與不停的接收資料執行緒分配。
 *
 * **********************************************
 */
public class JSockServer {
    ////////////////////////////////////////////////////////////////////////
    //  Public Define
    ////////////////////////////////////////////////////////////////////////

    /*
     * 當接收到Server端資料時的Interface
     */
    public interface JSockServerListen {
        /*
         * 登入使用者資料時比對帳密
         */
        public int RSockServerListen_Check(String inUser, String inPass,
                JSockClientData inClientData);

        /*
         * 登入使用者資料時比對帳密的連線控制編號
         */
        public int RSockServerListen_UnToPass(byte[] inUser, byte[] inPass,
                int inCheck);

        /*
         * 當使用者連線時
         */
        public void RSockServerListen_AddPlayer(JSockClientData inData);

        /*
         * 當使用者離線或關閉遊戲時
         */
        public void RSockServerListen_DelPlayer(JSockClientData inData);

        /*
         * 當接受到從Client端傳送來的訊息
         */
        public int RSockServerListen_Recv(JSockStream inStream,
                JMMMemory inRecvData);
    }

    private ServerSocket _mSock; // 連線和接受客戶端資料的端口

    private int _mPort = 0; // 連線的連接埠
    private int _mCheckApp = 0; // 連結密碼
    private JSockServerListen _mListen = null; // 當接收到Server端資料時要回傳給主程式端的ID
    /**
     * A stream's slot index is tied to its game ID through JSockStream.GameIdToIndex; its length
     * caps concurrent users.
     */
    private JSockStream[] _mStreamBuffer = null; // 使用者資料
    private JSockServerRecvObject[] _mRecvObject = null; // 等待接受資料的使用者陣列

    /**
     * Round-robin cursor into _mRecvObject, advanced before use.
     */
    private int _mRecvObjectIndex = 0; // 當前接收封包在第幾次處理
    /**
     * Last ID handed out; it wraps from 65535 back to 1.
     */
    private int _mPlayerID = 0; // 當前使用者的登入編號
    private int _mRecvMaxSize = 0; // 一次接收的最大封包
    private boolean _mCheckUserName = false; // 是否有判斷重複的名子則踢人X

    private static final int MSG_ACCEPT = 1;
    /**
     * MSG_ACCEPT messages carry the accepted Socket and go to mMsgAccept.
     */
    private final JMMMessage _mMSG = new JMMMessage(
            new JMMMessage.JMMMessageListen() {
                @Override
                public void JMMMessageListen_OnMsg(int inWhat, Object inObj,
                        int inArg1, int inArg2) {
                    switch (inWhat) {
                    case MSG_ACCEPT:
                        mMsgAccept((Socket) inObj);
                        break;
                    }

                }
            });

    private final JMMThread.JMMThreadListen __mServerThread = new JMMThread.JMMThreadListen() {
        // 接聽Client端發送過來的訊息
        @Override
        public boolean JMMThreadListen_OnRun(JMMThread inThread) {
            __mServerProc();

            return false;
        }
    };

    private JSockStream.RSockStreamListen _mRSockStreamListen = new JSockStream.RSockStreamListen() {
        @Override
        public int RSockStreamListen_UnToPass(byte[] ioUser, byte[] ioPass,
                int inCheck) {
            return _mListen.RSockServerListen_UnToPass(ioUser, ioPass, inCheck);
        }

        @Override
        public int RSockStreamListen_OnCheck(JSockStream inStream,
                int inCheck, int inClientGameId, String inUser,
                String inPassword, JSockClientData inData) {
            return mStreamCheck(inStream, inCheck, inClientGameId, inUser,
                    inPassword, inData);
        }
    };

    private final JSockServerRecvObject.JSockServerRecvObjectListen _mJSockServerRecvObjectListen = new JSockServerRecvObject.JSockServerRecvObjectListen() {
        @Override
        public void RSockServerRecvObjectListen_Del(JSockStream inStream) {
            mStreamDel(inStream);
        }

        @Override
        public int RSockServerRecvObjectListen_Recv(JSockStream inStream,
                JMMMemory inRecvData) {
            return mRecvSys(inStream, inRecvData);
        }
    };

    private final JMMThread _mAcceptThread;

    public JSockServer() {
        _mAcceptThread = new JMMThread(__mServerThread);
    }

    @Override
    protected void finalize() {
        Close();
    }

    /**
     * 初始化
     *
     * @param inPort
     *            連接埠
     * @param inCheckApp
     *            連結檢查碼
     * @param inStreamMax
     *            最大連線數
     * @param inMaxRecvThread
     *            接收資料的執行緒數
     * @param inRecvMaxSize
     *            一次接收的最大封包
     * @param inListen
     *            回傳給主程式欲執行的Interface
     * @return 0 為成功，1 為無法開啟連接埠
     */
    public int Open(int inPort, int inCheckApp, int inStreamMax,
            int inMaxRecvThread, int inRecvMaxSize, JSockServerListen inListen) {
        // Stays 1 unless both the ServerSocket and the accept thread start; on failure Close stops
        // the receive workers already started.
        int ret = 1;
        int i;

        _mListen = inListen;

        _mPort = inPort;
        _mCheckApp = inCheckApp;
        _mRecvMaxSize = inRecvMaxSize;
        _mStreamBuffer = new JSockStream[inStreamMax];

        _mRecvObject = new JSockServerRecvObject[inMaxRecvThread];
        // Workers start before listening, so every accepted stream has one to be assigned to.
        for (i = 0; i < inMaxRecvThread; ++i) {
            _mRecvObject[i] = new JSockServerRecvObject(
                    _mJSockServerRecvObjectListen);
            _mRecvObject[i].Start(inRecvMaxSize);
        }
        try {
            _mSock = new ServerSocket(_mPort);
            // 開始接聽讀取執行緒
            _mAcceptThread.BeginThread();
            ret = 0;
        } catch (IOException e) {
            e.printStackTrace();
            Close();
        }

        return ret;
    }

    /**
     * 取得所有已連接使用者的資料
     */
    public JSockClientData[] GetUserData() {
        // Copies the occupied slots under the lock; with no users an empty array is returned.
        List<JSockClientData> listData = new ArrayList<JSockClientData>();
        int n;
        int len;

        synchronized (_mStreamBuffer) {
            for (n = 0, len = _mStreamBuffer.length; n < len; ++n) {
                if (_mStreamBuffer[n] != null) {
                    listData.add(_mStreamBuffer[n].GetData());
                }
            }
        }
        return listData
                .toArray(new JSockClientData[listData.size()]);
    }

    /**
     * 取得指定的使用者資料
     *
     * @param inGameId
     *            伺服器端產生的ID
     */
    public JSockStream GetUserStream(int inGameId) {
        // Linear scan by game ID; null when no live stream has it.
        int n;
        int len;

        synchronized (_mStreamBuffer) {
            for (n = 0, len = _mStreamBuffer.length; n < len; ++n) {
                if (_mStreamBuffer[n] != null
                        && _mStreamBuffer[n].GetGameId() == inGameId) {
                    return _mStreamBuffer[n];
                }
            }
        }
        return null;
    }

    /**
     * 取得單一使用者資料
     *
     * @param inGameId
     *            由伺服器端產生的ID
     */
    public String GetPlayerUserFromID(int inGameId) {
        JSockStream clientStream;
        if ((clientStream = GetUserStream(inGameId)) != null) {
            return clientStream.GetData().Name;
        }
        return null;
    }

    /**
     * 中斷逾時的使用者，結束前先傳送 inData（若有）
     */
    public void TimeOut(long inTimeCheck, byte[] inData, long inLen) {
        // Streams whose CheckTimeOut reports expiry against the current time tn are sent inData
        // first, then ended; their slots are not cleared here.
        if (_mStreamBuffer == null) {
            return;
        }
        synchronized (_mStreamBuffer) {
            int n;
            int len;
            long tn;

            len = _mStreamBuffer.length;

            tn = JMM.timeGetTime();
            for (n = 0; n < len; ++n) {
                if (_mStreamBuffer[n] != null
                        && _mStreamBuffer[n].CheckTimeOut(tn, inTimeCheck)) {
                    if (inData != null) {
                        _mStreamBuffer[n].Send(inData);
                    }

                    _mStreamBuffer[n].End();
                }
            }
        }
    }

    /**
     * Takes the first free slot and assigns the next ID; a full table returns false. If sending
     * the user record returns -1 the slot is freed again. Otherwise the listener is told and the
     * stream goes to the next receive worker: with 3 workers, successive streams get 1, 2, 0, 1.
     */
    private boolean mStreamAdd(JSockStream inStream) {
        boolean isAdd = false;

        if (_mStreamBuffer != null) {
            synchronized (_mStreamBuffer) {
                for (int n = 0; n < _mStreamBuffer.length; ++n) {
                    if (_mStreamBuffer[n] == null) {
                        _mPlayerID += 1;
                        // ID 0 is never issued, and IDs repeat after the wrap.
                        if (_mPlayerID > 65535) {
                            _mPlayerID = 1;
                        }
                        isAdd = true;
                        _mStreamBuffer[n] = inStream;
                        inStream.Begin(n, _mPlayerID);
                        break;
                    }
                }
            }
        }
        // Only -1 counts as failure; any other return from Send keeps the stream.
        if (isAdd && (-1 == mSendSysThisPlayer(inStream))) {
            isAdd = false;
            synchronized (_mStreamBuffer) {
                _mStreamBuffer[JSockStream.GameIdToIndex(inStream.GetGameId())] = null;
            }
        }

        if (isAdd) {
            _mListen.RSockServerListen_AddPlayer(inStream.GetData());

            synchronized (_mRecvObject) {
                _mRecvObjectIndex += 1;
                if (_mRecvObjectIndex >= _mRecvObject.length) {
                    _mRecvObjectIndex = 0;
                }
                _mRecvObject[_mRecvObjectIndex].Add(inStream, 9999);
            }
            isAdd = true;
        }

        return isAdd;
    }

    private void mStreamDel(JSockStream inStream) {
        // The listener is told before the slot is cleared; the slot is matched by reference, and
        // End runs even if none matches.
        _mListen.RSockServerListen_DelPlayer(inStream.GetData());

        if (_mStreamBuffer != null) {
            synchronized (_mStreamBuffer) {
                int n;

                for (n = 0; n < _mStreamBuffer.length; ++n) {
                    if (inStream == _mStreamBuffer[n]) {
                        _mStreamBuffer[n] = null;
                        break;
                    }
                }
            }
        }

        inStream.End();
    }

    /**
     * Closing the ServerSocket makes a blocked accept throw, letting __mServerProc leave its loop.
     * All workers get EndThread before any of them is closed.
     */
    public void Close() {
        // 停止Server端
        _mAcceptThread.Stop();
        ServerSocket sock = _mSock;
        if (sock != null) {
            try {
                sock.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int n;

        if (_mRecvObject != null) {
            for (n = 0; n < _mRecvObject.length; ++n) {
                _mRecvObject[n].EndThread();
            }
        }

        if (_mRecvObject != null) {
            for (n = 0; n < _mRecvObject.length; ++n) {
                _mRecvObject[n].Close();
            }
        }
    }

    /*
     * Server端是否連線中
     */
    public boolean IsRun() {
        if ((_mSock != null) && (_mAcceptThread.IsAlive() == true))
            return true;
        else
            return false;
    }

    /**
     * Takes no lock itself; SendAll decides whether the caller holds one.
     */
    private void mSendAll(byte[] inData, int inSize) {
        int n;
        int len;

        for (n = 0, len = _mStreamBuffer.length; n < len; ++n) {
            if (_mStreamBuffer[n] != null) {
                _mStreamBuffer[n].Send(inData, inSize);
            }
        }
    }

    public void SendAll(String inData, boolean inIsLock) {
        byte[] sData = JMM.wtoa(inData, "BIG5");
        SendAll(sData, sData.length, inIsLock);
    }

    /**
     * 傳送給所有使用者
     *
     * @param inData
     */
    public void SendAll(byte[] inData, int inSize, boolean inIsLock) {
        /**
         * synchronized 多執行緒
         */
        if (_mStreamBuffer != null) {
            if (inIsLock) {
                synchronized (_mStreamBuffer) {
                    mSendAll(inData, inSize);
                }
            } else {
                mSendAll(inData, inSize);
            }
        }
    }

    /*
     * SendTo 傳送給指定的使用者 inDestID 指定的使用者遊戲ID
     */
    public boolean SendTo(int inDestID, String inData, boolean inIsLock) {
        byte[] sData = JMM.wtoa(inData, "BIG5");
        return SendTo(inDestID, sData, sData.length, inIsLock);
    }

    public boolean SendTo(int inDestID, byte[] inData, int inSize,
            boolean inIsLock) {
        boolean isOk = false;
        if (_mStreamBuffer != null) {
            // The slot must exist and hold the same game ID, so an ID whose slot now belongs to
            // another user is refused; true only when Send returns 0.
            int index = JSockStream.GameIdToIndex(inDestID);
            synchronized (_mStreamBuffer) {
                if (_mStreamBuffer.length > index
                        && _mStreamBuffer[index] != null
                        && _mStreamBuffer[index].GetGameId() == inDestID) {
                    if (_mStreamBuffer[index].Send(inData, inSize) == 0) {
                        isOk = true;
                    }
                }
            }
        }
        return isOk;
    }

    /*
     * __mServerProc Server端的執行緒觸發
     */
    private void __mServerProc() {
        Socket sockRet = null;

        // An accept IOException is printed and the loop goes on unless the socket is closed; on
        // exit _mSock is cleared so IsRun reports false.
        while (_mAcceptThread.IsRun() == true) {
            sockRet = null;
            if (_mSock != null) {
                try {
                    sockRet = _mSock.accept();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (sockRet != null) {
                    _mMSG.SendMessage(MSG_ACCEPT, sockRet, 0, 0);
                }
            } else {
                break;
            }
            if (_mSock == null || _mSock.isClosed()) {
                break;
            }
        }
        _mSock = null;
    }

    /*
     * 主訊息執行緒放轉給mThreadAccept
     */
    private void mMsgAccept(final Socket inSock) {
        // Each handshake runs on its own thread, so neither the accept loop nor the message
        // handler waits on a slow client.
        final JMMThread thread = new JMMThread(
                new JMMThread.JMMThreadListen() {
                    @Override
                    public boolean JMMThreadListen_OnRun(JMMThread inThread) {
                        mThreadAccept(inSock);
                        return false;
                    }
                });
        thread.BeginThread();
    }

    private void mThreadAccept(Socket inSock) {
        boolean isRet = true;

        JSockStream stream = new JSockStream();
        // Nonzero from CheckEx rejects the connection; during it the stream calls back through
        // _mRSockStreamListen into the listener's UnToPass and mStreamCheck.
        if (stream.CheckEx(inSock, _mRSockStreamListen,
                10, 0, _mCheckApp) != 0) {
            isRet = false;
        }

        if (isRet) {
            isRet = mStreamAdd(stream);
        }

        // Rejected or unadded streams are closed here; added ones are left to the table and their
        // receive worker.
        if (isRet == false) {
            stream.Close();
        }
    }

    /*
     * 登入驗證，當有使用者連線上來就是經由mStreamCheck來檢查是否依法紀登入
     *
     */
    private int mStreamCheck(JSockStream inStream, int inCheck, int inGameID,
            String inUser, String inPass, JSockClientData inData) {
        int n;
        if (_mCheckUserName) {
            int nUser = 0;
            JSockClientData data;
            synchronized (_mStreamBuffer) {
                for (n = _mStreamBuffer.length - 1; n >= 0; --n) {
                    if (_mStreamBuffer[n] != null) {
                        data = _mStreamBuffer[n].GetData();
                        if (JMM.strIsEquals(data.User, inData.User) == true) {
                            nUser += 1;
                            if (JMM.strIsEquals(data.Pass, inPass) == true) {
                                _mStreamBuffer[n].Close();
                            }
                        }
                    }
                }
            }
            if (nUser != 0) {
                return 8;
            }
        }
        return _mListen.RSockServerListen_Check(inUser, inPass, inData);
    }

    /*
     * mRecvSys 當接收到Client端資料時
     */
    private int mRecvSys(JSockStream inStream, JMMMemory inRecvData) {
        // Compares the whole first int exactly. A close packet closes the stream and returns 0,
        // and a ping is echoed and returns 1; neither resets the timeout. Every other packet
        // resets the time base and goes to the listener, whose return value is ignored.
        int MID;

        if (4 <= inRecvData.GetCount()) {
            MID = inRecvData.GetInt(0);
            switch (MID) {
            case -251330560: // 關閉
                inStream.Close();
                return 0;
            case -251396096: // Ping
                inStream.SendInt(-251396096);
                return 1;
            }
        }
        // TimeOut計算清零
        inStream.ResetTimeBase();
        _mListen.RSockServerListen_Recv(inStream, inRecvData);
        return 0;
    }

    /**
     * Builds a system header int followed by the Output bytes, so the record starts at offset 4
     * where the client's mRecvSysThisData reads the ID; returns Send's result for mStreamAdd to
     * check.
     */
    private int mSendSysThisPlayer(JSockStream inStream) {
        JMMMemory UData = new JMMMemory();
        JMMMemory Buffer = new JMMMemory();

        inStream.GetData().Output(UData);

        Buffer.SetSize(UData.GetCount() + 4);
        Buffer.SetByteArray(4, UData.GetBuffer());
        // 本次連線使用者資料的系統封包
        Buffer.SetInt(0, -251527168);

        return inStream.Send(Buffer.GetBuffer());
    }
}
