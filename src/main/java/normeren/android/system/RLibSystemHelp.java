/*
 * Shows a paged help overlay drawn with OpenGL images. SetData16 supplies the texture buffer, CSV
 * table and file source, and must run before Show. Show loads the first background page for the
 * chosen language and four button images. HitTest and Render act only while the overlay is shown,
 * and both use _mPage and _mIsNext, which mLoadBack recomputes on each page change. Close frees
 * the textures and so needs Show to have run first.
 */
package normeren.android.system;

import com.example.android.apis.JMMInterface;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JOpenGLImage;
import com.example.android.apis.JOpenGLImageBig;
import com.example.android.apis.JOpenGLTextureBuffer;

public class RLibSystemHelp {
	private boolean						_mIsShow=false;
	private JMMStringArray					_mCSV=null;
	private JOpenGLTextureBuffer			_mAA;
	private JMMInterface.IFile			_mIFile;
	private int							_mLanguage=0;
	private final JOpenGLImageBig			_miBack=new JOpenGLImageBig();
	private static final int				BN_NUM=4;
	private JOpenGLImage[]					_miBN=new JOpenGLImage[BN_NUM];
	/**
	 * Zero-based page number put into the background key; page 2 in language 0 loads BACK_C_02.
	 */
	private int							_mPage=0;
	private boolean						_mIsNext=false;
	//--------------------------------------------------------------------
	public boolean IsShow() {
		return _mIsShow;
	}
	//--------------------------------------------------------------------
	public void SetData16(JOpenGLTextureBuffer inAA, JMMStringArray inCSV, JMMInterface.IFile inIFile) {
		_mIFile=inIFile;
		_mCSV=inCSV;
		_mAA=inAA;
		_mPage=0;
	}
	//--------------------------------------------------------------------
	public void Show(int inLanguage) {
		// A Show call while already visible is ignored, so the page is not reset and the buttons
		// are not reloaded.
		if(_mIsShow==false) {
			_mIsShow=true;
			_mPage=0;
			_mLanguage=inLanguage;
			{
				mLoadBack();
			}
			for(int i=0;i<BN_NUM;i++) {
				_miBN[i]=JOpenGLImage.NewImage16(_mAA, _mCSV, _mIFile, String.format("BN_%02d", i));
			}
		}
	}
	//--------------------------------------------------------------------
	private void mLoadBack() {
		// Cleared first so a language other than 0 or 1 loads no page and leaves the next button
		// off; the old texture is freed before the new page loads.
		_mIsNext=false;
		_miBack.RemoveTexture(_mAA);
		if(0==_mLanguage) {
			_miBack.LoadImage16(_mAA, _mCSV, _mIFile, String.format("BACK_C_%02d", _mPage));
			// Only the CSV key is probed; on page 0 the next button appears when BACK_C_01 exists.
			if(null!=_mCSV.FindEx(String.format("BACK_C_%02d", _mPage+1))) {
				_mIsNext=true;
			}
		}
		if(1==_mLanguage) {
			_miBack.LoadImage16(_mAA, _mCSV, _mIFile, String.format("BACK_E_%02d", _mPage));
			if(null!=_mCSV.FindEx(String.format("BACK_E_%02d", _mPage+1))) {
				_mIsNext=true;
			}
		}
	}
	//--------------------------------------------------------------------
	public void Close() {
		_miBack.RemoveTexture(_mAA);
		for(int i=0;i<BN_NUM;i++) {
			_miBN[i].RemoveTexture(_mAA);
		}
		_mIsShow=false;
	}
	//--------------------------------------------------------------------
	public void HitTest(int inX, int inY) {
		if(_mIsShow) {
			if(_miBN[0].HitTest(inX, inY)) {
				Close();
			}
			// Button 1 steps back and button 2 steps forward, and each reloads the background and
			// recomputes _mIsNext.
			if(_mPage>0&&_miBN[1].HitTest(inX, inY)) {
				_mPage--;
				mLoadBack();
			}
			if(_mIsNext&&_miBN[2].HitTest(inX, inY)) {
				_mPage++;
				mLoadBack();
			}
		}
	}
	//--------------------------------------------------------------------
	public void Render()
	{
		if(_mIsShow) {
			_miBack.Render(0, 0);
			_miBN[0].Render();
			if(_mIsNext) {
				_miBN[2].Render();
			}
			if(_mPage>0) {
				_miBN[1].Render();
			}
		}
	}
}
