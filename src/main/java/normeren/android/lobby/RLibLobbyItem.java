/*
 * Builds one row of a game lobby list from a parsed record of key/value fields, showing the game's
 * help text, advertising image and a download indicator. The constructor inflates the row into the
 * given container first, because every later step reads views from it. Tapping the image opens a
 * dialog that either starts the installed game with the lobby user's credentials or downloads its
 * APK. Only one download per row runs at a time, tracked by _mDownload, and SelectGroup hides or
 * shows the row by group.
 */
package normeren.android.lobby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMAndroidActivity;
import com.example.android.apis.JMMDownloadManager;
import com.example.android.apis.JMMStringArray;

class RLibLobbyItem
{
	/**
	 * When true, the help text shows every parsed field instead of the localized help.
	 */
	public static boolean DEBUG = false;
	
	private final Activity _mActivity;
	private final String _mJPGHttp;
	private final String _mName;
	private final String _mPackage;
	private final String _mDN;
	private final String _mHelp_C;
	private final String _mHelp_E;
	private final int _mGroup;
	private final String _mVer;
	
	/**
	 * Bitmap held by SetImage until UpdataImage puts it on screen.
	 */
	private Bitmap _mAd = null;
		
	private View _mView;

	/**
	 * Non-null only while a download for this row is in progress.
	 */
	private JMMDownloadManager _mDownload = null;
	
	private final View.OnClickListener _mImageClickListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mImageClickListen();
		}		
	};
	
	public RLibLobbyItem(Activity inActivity, LinearLayout inRootView, JMMStringArray inCSV , int inLanguage)
	{	
		_mActivity = inActivity;
		_mJPGHttp = inCSV.GetString("AD=", null);
		_mName = inCSV.GetString("NAME=", null);
		_mPackage = inCSV.GetString("PACKAGE=", null);
		_mDN = inCSV.GetString("DN=", null);
		_mHelp_C = inCSV.GetString("HELP_C=", null);
		_mHelp_E = inCSV.GetString("HELP_E=", null);	
		_mGroup = JMM.atoi(inCSV.GetString("GROUP=", null));
		_mVer = inCSV.GetString("VER=", null);
		
		// Must run before SetHelpText and mInitButton, since both look up views inside _mView.
		mStart(inRootView, inCSV);
		
		SetHelpText(inLanguage);
		
		mInitButton();
	}
	
	/**
	 * Language 0 picks HELP_C and any other value picks HELP_E; if the chosen text is null the
	 * text view is hidden rather than left empty.
	 */
	public void SetHelpText(int inLanguage)
	{
		TextView tv = (TextView)_mView.findViewById(R.id.lobby_id_text);
		if(tv != null)
		{
			String str;
			if(DEBUG)
			{
				str = "\r\n"
					+_mName+"\r\n"
					+_mJPGHttp+"\r\n"
					+"PACKAGE"+_mPackage+"\r\n"					
					+"DN="+_mDN+"\r\n"
					+"HELP="+_mHelp_C+"\r\n"
					+"HELP="+_mHelp_E+"\r\n"
					+"VER="+_mVer
				;
			}else
			{
				if(inLanguage == 0)
					str = _mHelp_C;
				else
					str = _mHelp_E;
			}
			
			if(str != null)
			{
				tv.setText(str);
				tv.setVisibility(View.VISIBLE);
			}else
				tv.setVisibility(View.GONE);	
		}
	}

	public String GetJPGHttp() 
	{
		return _mJPGHttp;
	}
	
	/**
	 * These static listeners get the row from the clicked view's tag, so one instance serves every
	 * row; a view with no tag is ignored.
	 */
	private final static View.OnClickListener _mPlayDownloadListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			RLibLobbyItem This = (RLibLobbyItem)v.getTag();
			if(This != null)
				This.mOnPlayGame();
		}
	};
	
	private final static View.OnClickListener _mDownloadListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			RLibLobbyItem This = (RLibLobbyItem)v.getTag();
			if(This != null)
				This.mOnDownload();
		}
	};
	
	private final static View.OnClickListener _mPlayGameListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			RLibLobbyItem This = (RLibLobbyItem)v.getTag();
			if(This != null)
				This.mOnPlayGame();
		}
	};	
	
	private void mOnPlayGame()
	{
		if(_mPackage != null)
		{
			// If the launch fails, the game is taken to be missing or broken, so a fresh download
			// starts.
			if(RLibLobbyUser.ShellGame(_mPackage) == false)
			{
				JMMAndroidActivity.ShowToast("Start Err ... Re Download");
				mOnDownload();
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private void mStart(LinearLayout inRootView , JMMStringArray inCSV)		
	{
		_mView = LayoutInflater.from(_mActivity).inflate(R.layout.rdlg_lobby_list_item, null);
		
		inRootView.addView(_mView);
	}

	public void SetImage(Bitmap inBitmap) 
	{
		_mAd = inBitmap;	
	}
	
	/**
	 * Call after SetImage; the image view gets this row as its tag along with the click listener.
	 */
	public void UpdataImage()
	{
		ImageView image = (ImageView)_mView.findViewById(R.id.lobby_id_image);
		if(image != null)
		{
			image.setImageBitmap(_mAd);	
			
			image.setTag(this);
			image.setOnClickListener(_mImageClickListen);
		}
	}
	
	private void mImageClickListen()
	{
		String[] item;
		
		// "Start" is offered only when the package is installed, so index 1 can only be chosen in
		// that case.
		boolean isinstall = JMMAndroidActivity.IsAppInstalled(_mPackage);
		
		if(isinstall)
			item = new String[] {"Download", "Start"};	
		else
			item = new String[] {"Download"};	
		
		
		DialogInterface.OnClickListener ListClick = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		      switch (which) 
		      {			      
		        case 0:
		        {
		        	mOnDownload();
		            break;
		        }		
		        case 1:
		        {
		        	mOnPlayGame();
		            break;
		        }	
		        
		        default:
		            break;
		      }
		    }
		  };		
		AlertDialog.Builder builder = new AlertDialog.Builder(_mActivity);
		builder.setTitle("Select");
		builder.setNegativeButton("取消(Cancel)", null);
		builder.setItems(item, ListClick);
		builder.show();
	}
	
	private void mInitButton()
	{
		// The download indicator is visible exactly while _mDownload is non-null.
		TextView tv = (TextView)_mView.findViewById(R.id.lobby_id_item_dn_text);
		if(tv != null)
		{
			if(_mDownload != null)
				tv.setVisibility(View.VISIBLE);	
			else
				tv.setVisibility(View.GONE);
		}
	}
	
	private void mOnDownload()
	{
		// A download is already running for this row, so no second one is created.
		if(_mDownload != null)
		{
			if(_mDownload.IsDownloadOK())
			{
				JMMAndroidActivity.ShowToast("Download ...");
			}
			
			return;
		}
		
		if(JMM.strIsEmpty(_mDN))
		{
			String err = _mName+"遊戲沒有下載網址";
			JMMAndroidActivity.ShowToast(err);
			
			return;
		}

		// The file name is the game name plus ".apk", e.g. NAME=Chess gives Chess.apk.
		_mDownload = new JMMDownloadManager(_mActivity, new JMMDownloadManager.JMMDownloadManagerListen() {
			
			@Override
			public void JMMDownloadManagerListen_OnDownloadOK(JMMDownloadManager inDN) 
			{
				inDN.InstallAPK();
				// Clearing the field allows a later download and hides the indicator.
				_mDownload = null;
				mInitButton();
				
				JMMAndroidActivity.ShowToast("Install APK ...");
			}
		}, _mName+".apk", _mDN, _mName);
		
		JMMAndroidActivity.ShowToast("Start Download ...");
		
		mInitButton();
	}
	
	/**
	 * Group 0 shows every row; e.g. a row with GROUP=3 is visible for 3 or 0 and hidden for 2.
	 */
	public void SelectGroup(int inGroup)
	{
		if((_mGroup == inGroup) ||
			(inGroup == 0))
			_mView.setVisibility(View.VISIBLE);
		else
			_mView.setVisibility(View.GONE);		
	}
}
