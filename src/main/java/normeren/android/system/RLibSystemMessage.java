/*
 * Routes UI work through a JMMMessage queue. Each public Send or Show method posts a message code
 * with an optional object and two ints. The listener switches on that code to show toasts, message
 * boxes or a volume dialog, to pass debug text to RLibSystemUI, or to open a link. SendCallback
 * lets other classes post their own listener with two ints, so that RLibSystemMessage_OnCallback
 * runs later from the same handler. The constructor posts a toast of the version string at once.
 */
package normeren.android.system;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMMessage;

public class RLibSystemMessage {
	private static final int MSG_CALLBACK			=1;
	private static final int MSG_OPTION				=3;
	private static final int MSG_CLOSE_GAME			=10;
	private static final int MSG_DEBUG				=99;
	private static final int MSG_WEB_STATE			=97;
	private static final int MSG_WEB_DEBUG			=98;
	private static final int MSG_LINK_TO			=96;
	private static final int MSG_MESSAGEBOX			=95;
	private static final int MSG_VOLUME				=94;
	private static final int MSG_TOAST				=90;
	/**
	 * Receives the two ints given to SendCallback; the login screen uses them as a message code
	 * and its data.
	 */
	public interface RLibSystemMessageListen {
		void RLibSystemMessage_OnCallback(int inMSG, int inData);
	}
	private final RLibSystemUI					_mUI;
	/**
	 * Each posted message comes back here, and a code with no case is dropped.
	 */
	private final JMMMessage _mMSG=new JMMMessage(new JMMMessage.JMMMessageListen() {
		@Override
		public void JMMMessageListen_OnMsg(int inWhat, Object inObj, int inArg1, int inArg2) {
			switch(inWhat) {
			case MSG_OPTION:
				mOnOption();
				break;
			case MSG_CALLBACK:
				mOnCallback((RLibSystemMessageListen)inObj, inArg1, inArg2);
				break;
			case MSG_DEBUG:
				// A null string selects the no-argument Debug overload on the UI.
				if(inObj!=null) {
					_mUI.Debug((String)inObj);
				}
				else {
					_mUI.Debug();
				}
				break;
			case MSG_WEB_DEBUG:
				if(inObj!=null) {
					_mUI.WEBDebug((String)inObj);
				}
				break;
			case MSG_WEB_STATE:
				if(inObj!=null) {
					_mUI.WEBState((String)inObj);
				}
				break;
			case MSG_MESSAGEBOX:
				mOnMessageBox((MMESSAGEBOX)inObj);
				break;
			case MSG_TOAST:
				if(inObj!=null) {
					Toast.makeText(_mUI.GetActivity(), inObj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_VOLUME:
				mOnVolume();
				break;
			case MSG_LINK_TO:
				// Depends on SendLinkTo having posted only a non-null, non-empty string.
				mOnLinkTo(inObj.toString());
				break;
			}
		}
	});
	//--------------------------------------------------------------------------------------------
	public RLibSystemMessage(RLibSystemUI inUI, String inVersion) {
		_mUI=inUI;
		SendToast(inVersion);
	}
	//--------------------------------------------------------------------
	public void SendToast(final String inStr) {
		_mMSG.SendMessage(MSG_TOAST, inStr, 0, 0);
	}
	//--------------------------------------------------------------------
	private void Debug() {
		
	}
	public void SendDebug(String inStr) {
		_mMSG.SendMessage(MSG_DEBUG, inStr, 0, 0);
	}
	//--------------------------------------------------------------------
	public void SendWEBDebug(String inStr) {
		_mMSG.SendMessage(MSG_WEB_DEBUG, inStr, 0, 0);
	}
	//--------------------------------------------------------------------
	public void SendWEBState(String inStr) {
		_mMSG.SendMessage(MSG_WEB_STATE, inStr, 0, 0);
	}
	//--------------------------------------------------------------------
	private void mOnOption() {
		
	}
	public void ShowOption() {
		_mMSG.SendMessage(MSG_OPTION);
	}
	//--------------------------------------------------------------------
	private void mOnMessageBox(MMESSAGEBOX inMsg) {
		// The MMESSAGEBOX pair carries both strings because a message holds only one object.
		JMM.MessageBox(_mUI.GetActivity(), inMsg._mMsg, inMsg._mTitle);
	}
	public void ShowMessageBox(String inMsg, String inTitle) {
		// The handler does not read the two int arguments.
		_mMSG.SendMessage(MSG_MESSAGEBOX, new MMESSAGEBOX(inMsg, inTitle), 1, 1);
	}
	//--------------------------------------------------------------------
	public void ShowReturnCoin() {
		
	}
	//--------------------------------------------------------------------
	public void ShowConfigMessage(String[] inWord) {
		if(inWord!=null) {
			String str="";
			int n=inWord.length;
			for(int i=0;i<n;i++) {
				// Each entry is followed by a blank line, so ["A","B"] gives "A\r\n\r\nB\r\n\r\n";
				// an empty array still shows an empty box.
				str+=inWord[i];
				str+="\r\n";
				str+="\r\n";
			}
			ShowMessageBox(str, "Debug 版公告 ");
		}
	}
	//--------------------------------------------------------------------
	private void mOnCallback(RLibSystemMessageListen inListen, int inArg1, int inArg2) {
		// A null listener is skipped, so a callback posted with no target does nothing.
		if(inListen!=null) {
			inListen.RLibSystemMessage_OnCallback(inArg1, inArg2);
		}
	}
	public void SendCallback(RLibSystemMessageListen inListen, int inMSG, int inData) {
		_mMSG.SendMessage(MSG_CALLBACK, inListen, inMSG, inData);
	}
	//--------------------------------------------------------------------
	private void mOnLinkTo(String inLink) {
		// Opens the link with an ACTION_VIEW intent, and the system picks the app that handles the
		// URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inLink)); 
		_mUI.GetActivity().startActivity(intent);
	}
	public void SendLinkTo(String inLink) {
		if(inLink!=null&&inLink.length()!=0) {
			_mMSG.SendMessage(MSG_LINK_TO, inLink, 0, 0);
		}
	}
	//--------------------------------------------------------------------
	private void mOnVolume() {
		// Eleven choices in 10% steps; the clicked index times ten is the volume, so "30%" at
		// index 3 sets 30.
		String[] item={"0%-Silent","10%","20%","30%","40%","50%","60%","70%","80%","90%","100%"};
		DialogInterface.OnClickListener ListClick=new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		        	 _mUI.SetVolume(which*10);
		         }
		};
		AlertDialog.Builder builder=new AlertDialog.Builder(_mUI.GetActivity());
		builder.setTitle("Option─Volume");
		// OK has no listener and only dismisses the dialog.
		builder.setNegativeButton("OK", null);
		builder.setItems(item, ListClick);
		builder.show();
	}
	public void ShowVolume() {
		_mMSG.SendMessage(MSG_VOLUME, null, 0, 0);
	}
	//--------------------------------------------------------------------------------------------
	private class MMESSAGEBOX {
		public final String _mMsg;
		public final String _mTitle;
		public MMESSAGEBOX(final String inMsg, final String inTitle)
		{
			_mMsg=inMsg;
			_mTitle=inTitle;
		}
	}
}
