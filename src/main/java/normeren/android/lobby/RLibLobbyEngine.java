/*
 * Builds the lobby list screen, either inside a supplied layout or in an alert dialog, and fills
 * it from a CSV downloaded on a worker thread. The worker never touches views. It posts errors,
 * the title and the parsed game list through _mMSG, whose listener runs mMSGErr, mMSGTitleName, or
 * mInitGroupData followed by mMSGList. mMSGList creates the items and starts a second worker that
 * downloads group and item bitmaps one at a time, posting each so the listener can show it.
 * _mHttpCSV and _mLobbyCSV are written by the first worker before MSG_LIST is sent, and the
 * listener fills _mGroup and _mItem before the image worker reads them.
 */
package normeren.android.lobby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.apis.JHttpDownload;
import com.example.android.apis.JMM;
import com.example.android.apis.JMMMessage;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JMMThread;

import java.util.ArrayList;
import java.util.List;

public class RLibLobbyEngine {
    private static final String KEY = "RLibLobbyEngine";

    /**
     * Message codes carried by _mMSG; MSG_INIT has no action in the listener.
     */
    private static final int MSG_ERR         = 0;
    private static final int MSG_INIT        = 1;
    private static final int MSG_LIST        = 2;
    private static final int MSG_ITEM_IMAGE  = 4;
    private static final int MSG_GROUP_IMAGE = 5;
    private static final int MSG_TITLE       = 6;
    
    //dlg
    private       View           _mView          = null;
    /**
     * _mRootView also marks whether the lobby view has been inflated; mStart inflates only while
     * it is null.
     */
    private       LinearLayout   _mRootView      = null;
    private       LinearLayout   _mGroupView     = null;
    private final TextView        _mTextView;
    private       Button         _mGroupSelect   = null;
    private       Button         _mLanguageSelect= null;
    private final Activity       _mActivity;
    private final LinearLayout   _mActivityView;
    
    /**
     * Both arrays are filled by the message listener on MSG_LIST and read by the image worker, so
     * they must be set before that worker starts.
     */
    private       RLibLobbyItem[]  _mItem = null;
    private       RLibLobbyGroup[] _mGroup = null;
    //---------------------------------------------------------------------------------------------------
    private       String         _mHttp = "https://www.lobby-host.example/application/games/android-lobby-002.csv";
    private       String         _mTitle = "normeren lobby";
    private       int            _mLanguage = 0;//0 = CN,  1 = EN
    //---------------------------------------------------------------------------------------------------
    private JMMThread         _mThread          = null;
    /**
     * _mHttpCSV is the whole downloaded sheet and _mLobbyCSV is its [LOBBY]...[END] section; both
     * stay null if the download or the parse fails.
     */
    private JMMStringArray    _mHttpCSV         = null;
    private JMMStringArray    _mLobbyCSV        = null;
    //---------------------------------------------------------------------------------------------------
    public RLibLobbyEngine(Activity inActivity,LinearLayout inRootLayout,int inLanguage,JMMStringArray inCSV,String inUser,String inPass) {
    	// Credentials go to RLibLobbyUser first; the static User and Pass accessors read them from
    	// there.
    	RLibLobbyUser.SetUser(inUser, inPass);
    	
    	_mActivityView = inRootLayout;
    	_mLanguage = inLanguage;
    	_mActivity = inActivity;
    	_mTextView = new TextView(inActivity);
    	
    	// HTTP= and TITLE= entries in the passed CSV override the field defaults; a missing key
    	// keeps the default.
    	String value = inCSV.GetString("HTTP=", null);
    	if( value != null ) _mHttp = value;
    	value = inCSV.GetString("TITLE=", null);
    	if( value != null ) _mTitle = value;
    	_mTitle = "test";
    	// mStart runs last because it uses _mActivity, _mActivityView and _mTextView. The listener
    	// fields it also uses are field initializers, so they are already set when the constructor
    	// body runs.
    	mStart();
    }
    public static void StartLobbyEngine(Activity inActivity) {
    	RLibLobbyUser.Start(inActivity);
    }
    public static String User() {
    	return RLibLobbyUser.User();
    }
    public static String Pass() {
    	return RLibLobbyUser.Pass();
    }
    
    /**
     * Called from the worker thread; sending through _mMSG lets mMSGErr do the view work in the
     * message listener.
     */
    private void mSendErr(String inErr) {
    	_mMSG.SendMessage(MSG_ERR, inErr, 0, 0);
    }
    private void mMSGErr(String inStr) {
    	// Before mStart has inflated the view there is no root to show the error in, so the text
    	// is dropped.
    	if( _mRootView != null ) {
    		_mRootView.removeAllViews();
    		_mRootView.addView(_mTextView);
    		_mTextView.setText(inStr);
    	}
    }
    
    //list
    private void mMSGList(JMMStringArray[] inList) {
    	// mThreadStart never sends an empty list. An empty array here still leaves _mItem as a
    	// zero-length array and shows "list error".
    	if( inList != null ) {
    		int n = inList.length;
    		
    		_mItem = new RLibLobbyItem[n];
    		
    		if( n > 0 ) {
    			_mTextView.setText("");
    		} else {
    			_mTextView.setText("list error");
    		}
    		
    		
    		//item init
    		for(int i=0;i<n;i++) {
    			_mItem[i] = new RLibLobbyItem(_mActivity,_mRootView,inList[i],_mLanguage);
    		}
    		
    		//image
    		if( _mThread != null ) _mThread.EndThread();
    		_mThread = new JMMThread(new JMMThread.JMMThreadListen() {
				@Override
				public boolean JMMThreadListen_OnRun(JMMThread inThread) {
					// Checks the field rather than inThread, so ending the worker through _mThread
					// between the two phases skips the item images; each phase also checks before
					// every element.
					if( _mThread.IsRun() ) mThreadLoadGroup();
					if( _mThread.IsRun() ) mThreadLoadImage();
					return false;
				}});
    		_mThread.BeginThread();
    	}
    }
    private void mStart() {
		// The view is inflated and attached only once; later calls only reset its contents and
		// restart the download.
		if( _mRootView == null ) {
	        _mView = LayoutInflater.from(_mActivity).inflate(R.layout.rdlg_lobby_list, null);
	        
	    	_mGroupSelect = (Button)_mView.findViewById(R.id.lobby_group_button_select_group);
	    	if( _mGroupSelect != null ) {
	    		_mGroupSelect.setTextColor(Color.WHITE);
	    		_mGroupSelect.setOnClickListener(_mGroupSelectOnClickListen);
	    	}
	    	_mLanguageSelect = (Button)_mView.findViewById(R.id.lobby_group_button_select_language);
	    	if( _mLanguageSelect != null ) {
	    		_mLanguageSelect.setTextColor(Color.WHITE);
	    		_mLanguageSelect.setOnClickListener(_mLanguageSelectOnClickListen);
	    	}
	    	_mGroupView = (LinearLayout)_mView.findViewById(R.id.lobby_group_rootview);
	    	_mRootView = (LinearLayout)_mView.findViewById(R.id.lobby_scroll_rootview);
	        
	        // With no host layout, the lobby is shown in a dialog that has only a cancel button.
	        if( _mActivityView != null ) {
	        	_mActivityView.addView(_mView);
	        } else {
	        	//dlg
				AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
        		builder.setView(_mView);
        		builder.setNegativeButton("取消(Cancel)", null);
        		
        		AlertDialog dialog = builder.create();
        		dialog.show();
	        }
		}
		
		// The text view replaces any earlier list and shows "Loading..." until MSG_LIST or MSG_ERR
		// arrives.
		_mRootView.removeAllViews();
		_mRootView.addView(_mTextView);
		_mTextView.setText("Loading...");
		// mThreadStart runs on this new worker so the download stays off the calling thread.
		_mThread = new JMMThread(new JMMThread.JMMThreadListen() {
			@Override
			public boolean JMMThreadListen_OnRun(JMMThread inThread) {
				mThreadStart();
				return false;
			}});
		_mThread.BeginThread();
    }
	private void mMSGTitleName(String inTitle) {
		_mTitle = inTitle;
		// Looked up in _mView, which mStart has inflated before the worker can send MSG_TITLE.
		TextView tv = (TextView)_mView.findViewById(R.id.title_text);
		if( tv != null ) {
			tv.setText(inTitle);
		}
	}
	//------------------------------------------------------------------------------
	//Thread
	private void mThreadStartInitTitle() {
		String title = _mHttpCSV.GetString("TITLE=", null);
		if( title != null ) _mMSG.SendMessage(MSG_TITLE, title, 0, 0);
		// Sets the static RLibLobbyItem.DEBUG flag when the sheet contains FLAG_ITEM_DEBUG. This
		// happens before the list is posted, so the items created from that list see it.
		RLibLobbyItem.DEBUG = _mHttpCSV.FindEx("FLAG_ITEM_DEBUG") != null;
    }
	private void mThreadStart() {
		JHttpDownload dn = new JHttpDownload();
		// A failed start ends with "Start ERR". Otherwise, an empty buffer or a LoadCSV16 result
		// of 0 leaves _mHttpCSV null and ends with "Http CSV ERR".
		if( !dn.Start(_mHttp, 3) ) {
			mSendErr("Start ERR");
		} else {
			byte[] buffer = dn.GetBuffer();
			if( buffer != null && buffer.length > 0 ) {
				JMMStringArray csv = new JMMStringArray();
				if( csv.LoadCSV16(buffer) != 0 ) {
					_mHttpCSV = csv;
				}
			}
			if( _mHttpCSV == null ) {
				mSendErr("Http CSV ERR");
			} else {
				// The [LOBBY] section is stored before MSG_LIST is sent, because mInitGroupData
				// reads it when that message arrives.
				_mLobbyCSV = _mHttpCSV.GetCSV("[LOBBY]","[END]");
				
		    	mThreadStartInitTitle();
				
				// Each [GAME]...[END] block becomes one list entry; a null or empty result is
				// reported as an error instead of sending an empty list.
				JMMStringArray[] list = _mHttpCSV.Select("[GAME]", "[END]");
				if( list == null ) {
					mSendErr("Http CSV list = null ");
				} else if( list.length == 0 ) {
					mSendErr("Http CSV list = 0 ");
				} else {
					_mMSG.SendMessage(MSG_LIST, list, 0, 0);
				}
			}
		}
	}
    //------------------------------------------------------------------------------
    //Listen
    private final View.OnClickListener _mGroupSelectOnClickListen = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			mGroupSelectOnClickListen();
		}
    };
    private final View.OnClickListener _mLanguageSelectOnClickListen = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			mLanguageSelectOnClickListen();
		}
    };
    //------------------------------------------------------------------------------
    //listen / 变量定义
    private RLibLobbyGroup.RLibLobbyGroupListen _mRLibLobbyGroupListen = new RLibLobbyGroup.RLibLobbyGroupListen()
    {
		@Override
		public void RLibLobbyGroupListen_OnSel(int inIndex) {
			mRLibLobbyGroupListen(inIndex);
		}
    };
    /**
     * Each message code maps to one UI step. MSG_LIST builds the groups before the items, so
     * _mGroup is ready when mMSGList starts the image worker that reads it.
     */
    private final JMMMessage _mMSG = new JMMMessage(new JMMMessage.JMMMessageListen() {
		@Override
		public void JMMMessageListen_OnMsg(int inWhat, Object inObj, int inArg1,
				int inArg2) {
			switch(inWhat) {
			case MSG_ERR:
				mMSGErr(inObj.toString());
				break;
			case MSG_INIT:
				break;
			case MSG_LIST:
				mInitGroupData();
				mMSGList((JMMStringArray[])inObj);
				break;
			case MSG_ITEM_IMAGE:
				mMSGItemImage(inArg1,(RLibLobbyItem)inObj);
				break;
			case MSG_GROUP_IMAGE:
				mMSGGroupImage(inArg1,(RLibLobbyGroup)inObj);
				break;
			case MSG_TITLE:
				mMSGTitleName(inObj.toString());
				break;
			}
		}});
	//------------------------------------------------------------------------------
    //listen / group函式实现
    private void mRLibLobbyGroupListen(int inGroup) {
    	// Every item receives the chosen group index through SelectGroup.
    	for(int i=0;i<_mItem.length;i++) _mItem[i].SelectGroup(inGroup);
    }
    private void mInitGroupData() {
    	int index = 0;
    	List<RLibLobbyGroup> buffer = new ArrayList<RLibLobbyGroup>();
    	// Groups are numbered from 0, and the loop stops at the first index without a
    	// GROUP-NN-TEXT= entry. For example, with GROUP-00 and GROUP-01 present and GROUP-02
    	// missing, two groups are kept and any GROUP-03 is ignored.
    	for(;;) {
    		// The null root view means group views are built but not attached to a layout here;
    		// groups are offered through the Select dialog.
    		RLibLobbyGroup group = RLibLobbyGroup.NewGroup(_mRLibLobbyGroupListen,_mActivity,null,_mLobbyCSV,index,_mLanguage);
    		if( group == null ) break;
    		buffer.add(group);
    		index++;
    	}

    	int n = buffer.size();
    	// If no groups are found, _mGroup keeps its earlier value, and the group button does
    	// nothing while it is null.
    	if( n > 0 ) _mGroup = buffer.toArray(new RLibLobbyGroup[n]);
    }
    private void mGroupSelectOnClickListen() {
    	if( _mGroup != null ) {
    		//弹出Dialog，选择不同的Group
    		List<String> list = new ArrayList<String>();
    		int n = _mGroup.length;
    		for(int i=0;i<n;i++) {
    			list.add(_mGroup[i].GetText(_mLanguage));
    		}
    		String[] item = list.toArray(new String[list.size()]);
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder( _mActivity );
            builder.setTitle( "Select" );
            builder.setNegativeButton("取消(Cancel)", null);
            DialogInterface.OnClickListener ListClick =
            new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  // The list position equals the group index because mInitGroupData numbers
		        	  // groups from 0 without gaps.
		        	  mRLibLobbyGroupListen(which);
		          }
		    };
		    builder.setItems(item, ListClick);
            builder.show(); 
    	}
    }
	//------------------------------------------------------------------------------
    //Thread (work)
    private void mThreadLoadGroup() {
    	if( _mGroup != null ) {
    		
    		int n = _mGroup.length;
    		for(int i=0;i<n;i++) {
    			if( !_mThread.IsRun() ) break;
    			// Runs on the image worker: the bitmap is downloaded and stored here, and the
    			// message lets the listener put it into the view.
    			Bitmap bmp = JMM.GetURLBitmap(_mGroup[i].GetJPGHttp());
    			_mGroup[i].SetImage(bmp);
    			_mMSG.SendMessage(MSG_GROUP_IMAGE, _mGroup[i],i, 0);
    		}
    	}
    }
    //Thread Item Image
    private void mThreadLoadImage() {
    	if( _mItem != null ) {
    		
    		int n = _mItem.length;
    		for(int i=0;i<n;i++) {
    			// Checking IsRun before each download lets EndThread stop the loop between images.
    			if( !_mThread.IsRun() ) break;
    			Bitmap bmp = JMM.GetURLBitmap(_mItem[i].GetJPGHttp());
    			_mItem[i].SetImage(bmp);
    			_mMSG.SendMessage(MSG_ITEM_IMAGE, _mItem[i],i, 0);
    		}
    	}
    }
    //MSG Group Image
    private void mMSGGroupImage(int inIndex,RLibLobbyGroup inGroup) {
    	inGroup.UpdataImage();
    }
    //MSG Item Image
    private void mMSGItemImage(int inIndex,RLibLobbyItem inItem) {
    	inItem.UpdataImage();
    }
	//------------------------------------------------------------------------------
	//语言选择
	private void mLanguageSelectOnClickListen() {
		//弹出Dialog，选择语言
		String[] item = new String[]{"中文","English"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder( _mActivity );
        builder.setTitle( "Select" );
        builder.setNegativeButton("取消(Cancel)", null);
        DialogInterface.OnClickListener ListClick =
        new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	        	  // which is 0 for 中文 and 1 for English, matching the _mLanguage convention.
	        	  mRLibLobbyLanguageListen(which);
	          }
	    };
	    builder.setItems(item, ListClick);
        builder.show(); 
	}
	private void mRLibLobbyLanguageListen(int inLanguage) {
		_mLanguage = inLanguage;
		// Before the list has arrived there are no items, so only _mLanguage changes; mMSGList
		// passes it to the items created later.
		if( _mItem != null ) {
			int n = _mItem.length;
			for(int i=0;i<n;i++) {
				_mItem[i].SetHelpText(inLanguage);
			}
		}
	}
}
