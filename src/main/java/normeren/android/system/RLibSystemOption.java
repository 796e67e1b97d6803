/*
 * Drives an options panel made of twelve button images, a ping indicator, a periodic data tick and
 * a nested RLibSystemHelp overlay. LoadImage16 must run before SetPing, HitTest or Render, because
 * it creates the buttons, the ping frames and the help data that those methods use. A touch goes
 * first to the help overlay when it is shown, then to buttons that work even with the panel
 * closed, and then to the panel buttons. Those buttons notify RLibSystemOptionListen or open
 * dialogs through RLibSystemMessage. The web language is stored through RLibSystemUI under the key
 * RLibSystemOption and saved on each change.
 */
package normeren.android.system;

import com.example.android.apis.JMMInterface;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JOpenGLImage;
import com.example.android.apis.JOpenGLImageArray;
import com.example.android.apis.JOpenGLTextureBuffer;

public class RLibSystemOption {
	private static final int						OPTION_NUM=12;
	private boolean							_mIsShowOption=false;
	private final JOpenGLImage[]							_miOptionBN=new JOpenGLImage[OPTION_NUM];
	private final RLibSystemOptionListen				_mListen;
	private final RLibSystemUI							_mUI;
	private final RLibSystemMessage					_mMSG;
	/**
	 * Panel index of the language toggle button.
	 */
	private static final int						SEL_IsLanguage=4;
	private int									_mWEBLanguage=0;
	/**
	 * Link passed to the deposit callback, read from the DEPOSIT_HTTP entry of the option CSV in
	 * LoadImage16; empty until then.
	 */
	private String									_mWEBDeposit="";
	private int									_mSel=-1;
	private JOpenGLImageArray					_miPing;
	/**
	 * Frame index into _miPing; -1 until SetPing computes one.
	 */
	private int									_mPing=-1;
	/**
	 * Running total of RunTime steps toward the 10000 threshold.
	 */
	private int									_mUpdataTime=0;
	private static final String					KEY="RLibSystemOption";
	//--------------------------------------------------------------------
	public RLibSystemOption(RLibSystemOptionListen inListen, RLibSystemUI inUI, RLibSystemMessage inMSG)
	{
		_mListen=inListen;
		_mUI=inUI;
		_mMSG=inMSG;
		// A saved value replaces the default 0 when one exists.
		_mWEBLanguage=_mUI.GetInt(KEY, "_mWEBLanguage", _mWEBLanguage);
	}
	//--------------------------------------------------------------------
	private void mSave() {
		_mUI.PutInt(KEY, "_mWEBLanguage", _mWEBLanguage);
	}
	//--------------------------------------------------------------------
	public int GetLanguage() {
		return _mWEBLanguage;
	}
	//--------------------------------------------------------------------
	public void SetLanguage(int inLanguage) {
		_mWEBLanguage=inLanguage;
		mSave();
	}
	//--------------------------------------------------------------------
	public void SetPing(long inPing) {
		int count=_miPing.GetCount();
		if(count>0) {
			// Ping divided by 100 selects the frame; for example, 250 gives frame 2. Values at or
			// above the frame count are set to the last frame.
			_mPing=(int)(inPing/100);
			if(_mPing>=count) {
				_mPing=count-1;
			}
		}
	}
	//--------------------------------------------------------------------
	public void LoadImage16(JOpenGLTextureBuffer inAA, JMMStringArray inOptionCSV,JMMStringArray inHelpCSV, JMMInterface.IFile inFile) {
		{
			for(int i=0;i<OPTION_NUM;i++) {
				_miOptionBN[i]=JOpenGLImage.NewImage16(inAA, inOptionCSV, inFile, String.format("OPTION_BN_%02d", i));
			}
			_miPing=JOpenGLImageArray.CreateCartoon16(inAA, inOptionCSV, inFile, "PING_IMAGE");
			_miPing.SortImage();
			_mWEBDeposit=inOptionCSV.GetCSVString16("DEPOSIT_HTTP", 3, ',', null);
		}
		// Help receives only its data here; its images load when its Show is called.
		_miHelp.SetData16(inAA, inHelpCSV, inFile);
	}
	//--------------------------------------------------------------------
	private final RLibSystemHelp							_miHelp=new RLibSystemHelp();
	//--------------------------------------------------------------------
	public void OnOption() {
		_mIsShowOption=!_mIsShowOption;
	}
	//--------------------------------------------------------------------
	public void Show(boolean inShow) {
		_mIsShowOption=inShow;
	}
	//--------------------------------------------------------------------
	public void RunTime(int inTime) {
		_mUpdataTime+=inTime;
		// Subtracting keeps the overshoot: 9990 plus 30 fires once and leaves 20, while a single
		// step of 25000 fires once and leaves 15000, which fires on the next call.
		if(_mUpdataTime>=10000) {
			_mUpdataTime-=10000;
			_mListen.RLibSystemOptionListen_OnData();
		}
	}
	//--------------------------------------------------------------------
	public boolean HitTest(int inX, int inY) {
		// While help is open it takes every touch, and the method returns false.
		if(_miHelp.IsShow()) {
			_miHelp.HitTest(inX, inY);
		}
		else if(_miOptionBN[0].HitTest(inX, inY)){
			OnOption();
		}
		else if(_miOptionBN[6].HitTest(inX, inY)) {
			
		}
		else if(_miOptionBN[7].HitTest(inX, inY)) {
			_mListen.RLibSystemOptionListen_OnLobby();
		}
		else if(_miOptionBN[8].HitTest(inX, inY)) {
			_mListen.RLibSystemOptionListen_OnDeposit(_mWEBDeposit);
		}
		else if(_mIsShowOption) {
			// Reached only with the panel open; 6, 7 and 8 never match here because the branches
			// above take them, and 10 and 11 only record _mSel.
			for(int i=1;i<_miOptionBN.length;i++) {
				if(_miOptionBN[i].HitTest(inX, inY)) {
					switch(i){
					case 1:
						_miHelp.Show(_mWEBLanguage);
						break;
					case 2:
					// Both volume images open the same dialog, and Render shows only one of them.
					case 3:
						_mMSG.ShowVolume();
						break;
					case 5:
						_mListen.RLibSystemOptionListen_OnDeposit(_mWEBDeposit);
						break;
					case SEL_IsLanguage:
						// Flips between 0 and 1; any other stored value becomes 0.
						if(_mWEBLanguage==0) {
							_mWEBLanguage=1;
						}
						else {
							_mWEBLanguage=0;
						}
						mSave();
						_mListen.RLibSystemOptionListen_OnLanguage(_mWEBLanguage);
						break;
					case 9:
						_mListen.RLibSystemOptionListen_OnSelectTable();
						break;
					}
					_mSel=i;
					return true;
				}
			}
		}
		return false;
	}
	//--------------------------------------------------------------------
	public void Render()
	{
		if(_miPing.Is(_mPing)) {
			_miPing.GetAt(_mPing).Render();
		}
		if(_mIsShowOption) {
			_miOptionBN[0].Render();
			_miOptionBN[1].Render();
			// A volume above 5 draws image 2, and 5 or less draws image 3.
			if(5<_mUI.GetVolume()) {
				_miOptionBN[2].Render();
			}
			else {
				_miOptionBN[3].Render();
			}
			_miOptionBN[4].Render();
			_miOptionBN[5].Render();
			_miOptionBN[7].Render();
			_miOptionBN[9].Render();
			// Help is drawn only inside the open panel, and only while its own show flag is set.
			_miHelp.Render();
		}
	}
	//--------------------------------------------------------------------
    public interface RLibSystemOptionListen {
    	void RLibSystemOptionListen_OnLobby();
    	void RLibSystemOptionListen_OnData();
    	void RLibSystemOptionListen_OnLanguage(final int inLanguage);
    	void RLibSystemOptionListen_OnSelectTable();
    	void RLibSystemOptionListen_OnDeposit(final String inDeposit);
    }
	//--------------------------------------------------------------------
}
