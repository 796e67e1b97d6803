/*
 * Runs a login screen that mixes OpenGL-drawn images with two Android text fields for user and
 * password. The first Render loads the images and posts MSG_START through RLibSystemMessage, and
 * the callback then builds the fields inside the root FrameLayout at rectangles read from the CSV.
 * HitTest turns a touch into a button index and posts it back through the same callback path, and
 * mMSGHitTest reports the choice to the RLibDLGSockLoginListen listener. Close posts MSG_CLOSE,
 * whose handler removes the fields and clears the background so that a later Render reloads
 * everything, then reports the chosen language.
 */
package normeren.android.system;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.example.android.apis.JMMInterface;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JOpenGLDevice;
import com.example.android.apis.JOpenGLImage;
import com.example.android.apis.JOpenGLImageBig;
import com.example.android.apis.JOpenGLTextureBuffer;

public class RLibSystemLogin {
	/**
	 * Toggled by button 4, drawn as the CHECK image, and passed to the listener on login.
	 */
	private boolean											_mIsAutologin=false;
	private int												_mInvalidataTime=0;
	private EditText											_mDlgUser;
	private EditText											_mDlgPass;
	private final static int									BN_NUM=8;
	private JOpenGLImage[]										_miBN=new JOpenGLImage[BN_NUM];
	private JOpenGLImage										_miCheck;
	private int												_mLanguage=0;
	private final FrameLayout									_mRootView;
	private final RLibSystemMessage							_mMSG;
	/**
	 * Null until the first Render and again after close; Render, Close and mMSGClose use it as the
	 * open flag.
	 */
	private JOpenGLImageBig									_miBack=null;
	private final JMMInterface.IFile							_mFile;
	/**
	 * Starting text for the two fields; login reads the values back from the fields, not from
	 * these.
	 */
	private String												_mUser;
	private String												_mPass;
	private final Activity									_mActivity;
	private final JOpenGLDevice								_mD3D;
	private final RLibDLGSockLoginListen						_mListen;
	private final JMMStringArray								_mCSV;
	//--------------------------------------------------------------------------------------------
	public RLibSystemLogin(RLibDLGSockLoginListen inListen, RLibSystemMessage inMSG, Activity inActivity, FrameLayout inRootView, JMMStringArray inCSV, JOpenGLDevice inD3D, JMMInterface.IFile inFile, String inUser, String inPass, int inLanguage) {
		_mLanguage=inLanguage;
		_mListen=inListen;
		_mRootView=inRootView;
		_mFile=inFile;
		_mMSG=inMSG;
		_mUser=inUser;
		_mPass=inPass;
		_mActivity=inActivity;
		_mCSV=inCSV;
		_mD3D=inD3D;
	}
	//--------------------------------------------------------------------------------------------
    public interface RLibDLGSockLoginListen {
    	void RLibDLGSockLoginListen_OnNew();
    	void RLibDLGSockLoginListen_OnTestPlay();
    	void RLibDLGSockLoginListen_OnExit();
    	void RLibDLGSockLoginListen_OnLogin(final String inUser, final String inPass, boolean inIsAutologin);
    	void RLibDLGSockLoginListen_OnClose(int inLanguage);
    }
    //--------------------------------------------------------------------------------------------
	private final RLibSystemMessage.RLibSystemMessageListen _mMSGCallback=new RLibSystemMessage.RLibSystemMessageListen() {
		@Override
		public void RLibSystemMessage_OnCallback(int inMSG, int inData) {
			switch(inMSG) {
			case MSG_START:
				mMSGStart();
				break;
			case MSG_CLOSE:
				mMSGClose();
				break;
			case MSG_HITTEST:
				mMSGHitTest(inData);
				break;
			case MSG_INVALIDATA:
				mMSGInvalidata();
				break;
			}
		}
	};
	private static final int MSG_START			=1;
	private static final int MSG_CLOSE			=3;
	private static final int MSG_HITTEST		=2;
	private static final int MSG_INVALIDATA		=5;
	//--------------------------------------------------------------------------------------------
	private void mMSGStart()
	{
		// One image object is reused only to read the USER_POS and then the PASS_POS rectangle
		// from the CSV.
		final JOpenGLImage jg = new JOpenGLImage();
		// Clears any views left in the shared root before the two fields are added.
		_mRootView.removeAllViews();
		{
			_mDlgUser=new EditText(_mActivity);
			{
				_mDlgUser.setTextColor(Color.WHITE);
				_mDlgUser.setBackgroundColor(Color.BLACK);
				_mDlgUser.setSingleLine(true);
				_mDlgUser.setText(_mUser);
				_mDlgUser.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				jg.LoadRectCSV16(_mCSV, "USER_POS");
				// The rectangle's width, height, left and top each go through the device's
				// BackToViewScale helpers and are truncated to int to size and place the field.
				FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams((int)_mD3D.BackToViewScaleW(jg.W()), (int)_mD3D.BackToViewScaleH(jg.H()));
				layoutParams.leftMargin=(int)_mD3D.BackToViewScaleW(jg.L());
				layoutParams.topMargin=(int)_mD3D.BackToViewScaleH(jg.T());
				_mRootView.addView(_mDlgUser, layoutParams);
			}
			_mDlgPass=new EditText(_mActivity);
			{
				// The password input type together with the transformation method masks the typed
				// characters.
				_mDlgPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				_mDlgPass.setTransformationMethod(new PasswordTransformationMethod ());
				_mDlgPass.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				_mDlgPass.setTextColor(Color.WHITE);
				_mDlgPass.setBackgroundColor(Color.BLACK);
				_mDlgPass.setSingleLine(true);
				_mDlgPass.setText(_mPass);
				jg.LoadRectCSV16(_mCSV, "PASS_POS");
				FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams((int)_mD3D.BackToViewScaleW(jg.W()), (int)_mD3D.BackToViewScaleH(jg.H()));
				layoutParams.leftMargin=(int)_mD3D.BackToViewScaleW(jg.L());
				layoutParams.topMargin=(int)_mD3D.BackToViewScaleH(jg.T());
				_mRootView.addView(_mDlgPass, layoutParams);
			}
		}
		// Alpha 0 makes the root background transparent, so the OpenGL drawing behind the fields
		// stays visible.
		_mRootView.setBackgroundColor(0x00FFFFFF);
		_mRootView.setVisibility(View.VISIBLE);
	}
	//--------------------------------------------------------------------
	private void mLoadImage() {
		JOpenGLTextureBuffer aa=_mD3D.GetTextureBuffer();
		_miBack=JOpenGLImageBig.CreateImage16(aa, _mCSV, _mFile, "BACK");
		{
	        for(int i=0;i<_miBN.length;i++) {
	        	_miBN[i]=JOpenGLImage.NewImage16(aa, _mCSV, _mFile, String.format("BN_%02d", i));
	        }
	        _miCheck=JOpenGLImage.NewImage16(aa, _mCSV, _mFile, "CHECK");
		}
		// Building the views is posted rather than done here, so it runs in the message handler
		// and not inside the render call.
		_mMSG.SendCallback(_mMSGCallback, MSG_START, 0);
	}
	//--------------------------------------------------------------------
	public void Render(int inTime) {
		// Lazy load: the first Render, and the first one after a close, reloads all images and
		// rebuilds the fields.
		if(null==_miBack) {
			mLoadImage();
		}
		_miBack.Render(0, 0);
		if(_mIsAutologin){
			_miCheck.Render();
		}
		mRunInvalidata(inTime);
		// Only one language button is drawn: button 5 for language 0, button 6 for any other
		// value.
		if(_mLanguage==0) {
			_miBN[5].Render();
		}
		else {
			_miBN[6].Render();
		}
	}
	//--------------------------------------------------------------------
	private void mMSGClose() {
		// The second check makes a duplicate MSG_CLOSE harmless, because the later one finds
		// _miBack null and does nothing.
		if(_miBack!=null) {
			_miBack=null;
			_mRootView.removeAllViews();
			_mRootView.setVisibility(View.GONE);
			_mListen.RLibDLGSockLoginListen_OnClose(_mLanguage);
		}
	}
	public void Close() {
		// Does nothing before the first Render or once the dialog has closed.
		if(_miBack!=null) {
			_mMSG.SendCallback(_mMSGCallback, MSG_CLOSE, 0);
		}
	}
	//--------------------------------------------------------------------
	private void mMSGInvalidata() {
		_mRootView.invalidate();
	}
	//--------------------------------------------------------------------
	private void mRunInvalidata(int inTime) {
	}
	//--------------------------------------------------------------------
	private void mMSGHitTest(int inSel) {
		// Indices 0 to 3 notify the listener and then close; 4 to 6 change state and keep the
		// dialog open; 7 does nothing.
		switch(inSel) {
		case 0:
			_mListen.RLibDLGSockLoginListen_OnExit();
			Close();
			break;
		case 1:
			_mListen.RLibDLGSockLoginListen_OnTestPlay();
			Close();
			break;
		case 2:
			_mListen.RLibDLGSockLoginListen_OnNew();
			Close();
			break;
		case 3:
			// Reads the current text from the fields built in mMSGStart, so those fields must
			// already exist.
			_mListen.RLibDLGSockLoginListen_OnLogin(_mDlgUser.getText().toString(), _mDlgPass.getText().toString(), _mIsAutologin);
			Close();
			break;
		case 4:
			_mIsAutologin=!_mIsAutologin;
			break;
		case 5:
			_mLanguage=0;
			break;
		case 6:
			_mLanguage=1;
			break;
		}
	}
	public void HitTest(int inX, int inY) {
		// Buttons are tested in index order and only the first hit is posted; Render must have
		// loaded the images first.
		for(int i=0;i<_miBN.length;i++) {
			if(_miBN[i].HitTest(inX,inY)) {
				_mMSG.SendCallback(_mMSGCallback, MSG_HITTEST, i);
				break;
			}
		}
	}
	//--------------------------------------------------------------------------------------------
}
