/*
 * Represents one lobby group read from numbered GROUP-NN entries of a CSV section, holding a name
 * per language and ad image URLs. NewGroup builds a group and returns null when its TEXT entry is
 * missing, which is how callers find the end of the list. A built group inflates its own view; its
 * image and button both carry the group as a tag and share one static click listener, which
 * reports the group's index to the RLibLobbyGroupListen. A bitmap given to SetImage appears only
 * once UpdataImage is called afterwards.
 */
package normeren.android.lobby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMStringArray;

class RLibLobbyGroup {
	public static interface RLibLobbyGroupListen {
		public void RLibLobbyGroupListen_OnSel(int inIndex);
	}
	/**
	 * Two slots for names and ad URLs, one for each language index, 0 and 1.
	 */
	private static final int E_NUM = 2;
	//--------------------------------------------------------------------------
	//记录下载信息
	private final String       _mNameBase;
	private final String[]     _mName = new String[E_NUM];
    private final String[]     _mJPG = new String[E_NUM];
    private       Bitmap       _mAd = null;
    private final Activity     _mActivity;
    private final int          _mIndex;
    private final RLibLobbyGroupListen _mListen;
    
    
    
    //--------------------------------------------------------------------------
    private       View           _mView;
    
    public static RLibLobbyGroup NewGroup(RLibLobbyGroupListen inListen,Activity inActivity,LinearLayout inRootView,JMMStringArray inCSV,int inIndex,int inLanguage) {
    	RLibLobbyGroup ret = new RLibLobbyGroup(inListen,inActivity,inRootView,inCSV,inIndex,inLanguage);
    	// The constructor always completes. A null _mNameBase marks a group without a TEXT entry,
    	// and such a group also has no view.
    	if( ret._mNameBase == null ) ret = null;
    	return ret;
    }
    public RLibLobbyGroup(RLibLobbyGroupListen inListen,Activity inActivity,LinearLayout inRootView,JMMStringArray inCSV,int inIndex,int inLanguage) {
    	// Index 3 gives GROUP-03, so the keys read are GROUP-03-TEXT=, GROUP-03-AD-0= and
    	// GROUP-03-AD-1=.
    	final String key = String.format("GROUP-%02d",inIndex);
    	
    	_mListen = inListen;
    	_mIndex = inIndex;
    	_mActivity = inActivity;
	    
	    _mNameBase = inCSV.GetString(key + "-TEXT=", null);
	    if( _mNameBase != null ) {
		    for(int i=0;i<E_NUM;i++) {
		    	// Each slot takes what JMM.strchr16 returns from the TEXT value for index i, with
		    	// ',' as the separator.
		    	_mName[i] = JMM.strchr16(_mNameBase, i, ',');
		    	_mJPG[i] = inCSV.GetString(
		    		String.format("%s-AD-%d=",key,i)
		    		, null);
		    }
	        mStart(inRootView,inLanguage);
	    }
    }
    private void mStart(LinearLayout inRootView,int inLanguage) {
        _mView = LayoutInflater.from(_mActivity).inflate(R.layout.rdlg_lobby_list_group, null);
        TextView tv = (TextView)_mView.findViewById(R.id.lobby_group_help);
        if( tv != null ) {
        	// The help text shows the index, the full TEXT value and the first ad URL, one per
        	// line.
        	String text = _mIndex + "\r\n" + _mNameBase + "\r\n" + _mJPG[0];
        	tv.setText(text);
        }
        ImageView image = (ImageView)_mView.findViewById(R.id.lobby_group_image);
        if( image != null ) {
        	image.setTag(this);
        	image.setOnClickListener(_mViewCheckListen);
        }
        
        Button bn = (Button)_mView.findViewById(R.id.lobby_group_button);
        if( bn != null ) {
        	bn.setTag(this);
        	bn.setText(_mName[inLanguage]);
        	bn.setTextColor(Color.WHITE);
        	bn.setOnClickListener(_mViewCheckListen);
        }
        
        // Without a root view, the group view is only built, not attached.
        if( inRootView != null ) inRootView.addView(_mView);
    }
	public String GetJPGHttp() {
		return _mJPG[0];
	}
	public void SetImage(Bitmap inBitmap) {
		_mAd = inBitmap;
	}
	public void UpdataImage() {
		ImageView image = (ImageView)_mView.findViewById(R.id.lobby_group_image);
		if( image != null ) {
			image.setImageBitmap(_mAd);
		}
	}
    /**
     * One static listener serves all groups; it finds the instance from the view's tag, so any
     * view that uses it must have that tag set.
     */
    private static final View.OnClickListener _mViewCheckListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RLibLobbyGroup This = (RLibLobbyGroup)v.getTag();
			This.mOnClickGroup();
		}};
	private void mOnClickGroup() {
		if( _mListen != null ) _mListen.RLibLobbyGroupListen_OnSel(_mIndex);
	}
	public String GetText(int inLanguage) {
		// Language indexes past the last slot fall back to slot 0: 2 gives _mName[0].
		return (inLanguage>=_mName.length)?(_mName[0]):(_mName[inLanguage]);
	}
}
