/*
 * Holds one connected user's record on the server side. Output serializes it in the layout the
 * client's mRecvSysThisData reads: ID, Flags, zero-terminated BIG5 User and Name, the PDa byte
 * count, then the PDa bytes.
 */
package com.example.android.apis.JSockEngine;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMMemory;

public class JSockClientData
{
    public static final int _SOCKENGINE_NAME = 50;
    public static final int _SOCKENGINE_WORD = 64;

    //  IP 位置
	public final byte[] BIP = new byte[4];
    //  使用者登入的時間
    public long TimeBase = 0;
    //  接受時間
    public long RecvTime = 0;
    //  旗標
    public int Flags  = 0;
    //  傳女訊息的異常
    public int IsTimeOut = 0;
    //  User
    public String User = "";
    public String Name = "";
    public String Pass = "";
    //
    public int ID = 0;
    //  PDa的資料
	public final JMMMemory PDa = new JMMMemory();
    
    public JSockClientData(){
    }
    
        
    /**
     * Sizes the buffer first. For User of 2 bytes and Name of 3: ii = 3, i = 4 + 3 + 8 = 15, the
     * count offset, and the total is 19 plus the PDa count. The terminator bytes are the +1
     * positions skipped and are never written here.
     */
    public void Output(JMMMemory outBuffer){
        int i = 0, ii;
        
        byte[] bUser = JMM.wtoa(User, "BIG5");
        ii = bUser.length + 1;
        byte[] bName = JMM.wtoa(Name, "BIG5");
        i = bName.length + 1;
        
        i += ii;
        i += 8;
        ii = i + 4;
        ii += PDa.GetCount();
        
        outBuffer.SetSize(ii);
        
        int p = 0;
        outBuffer.SetInt(p, ID);
        p += 4;
        outBuffer.SetInt(p, Flags);
        p += 4;
        outBuffer.SetByteArray(p, bUser);
        p += bUser.length + 1;
        outBuffer.SetByteArray(p, bName);
        // Jumps to the precomputed count offset, which is just past Name's terminator.
        p = i;
        outBuffer.SetInt(p, PDa.GetCount());
        p += 4;
        i = PDa.GetCount();
        // With empty PDa only the zero count is written.
        if(i > 0){
            outBuffer.SetByteArray(p, PDa.GetBuffer());
        }
    }
    public void Input(JMMMemory inBuffer){
    }
}
