/*
 * Shows one page of lobby rooms: an OpenGL background and table images drawn per room, plus
 * Android TextViews for the room names laid over them. The constructor reads the page size and
 * table slots from the CSV and parses the command string into a fixed array of room records.
 * CMDSetData then fills those records with live data and schedules the name views to be rebuilt.
 * Rendering loads its images lazily on first use and again after End. HitTest records which active
 * room was touched, and GetSelect returns it.
 */
package normeren.android.table;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMInterface;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JOpenGLDevice;
import com.example.android.apis.JOpenGLImage;
import com.example.android.apis.JOpenGLImageArray;
import com.example.android.apis.JOpenGLImageBig;
import com.example.android.apis.JOpenGLTextureBuffer;

import normeren.android.system.RLibSystemMessage;

import java.util.ArrayList;
import java.util.List;

public class RLibTableLobbyClientRoom 
{
	private static final String KEY = "RLibSystemLobbyClientRoom";
	private static final int	RESET_TIME = 5000;
	
	private		int							_mPageSize = 1;
	/**
	 * Index of the last room hit; -1 means nothing has been selected yet.
	 */
	private		int							_mSel = -1;
	private		final	JMMInterface.IFile			_mFile;
	private		final	RLibSystemMessage			_mMSG;
	private		final	FrameLayout					_mRootView;
	private		final	Activity					_mActivity;
	private			final		JMMStringArray		_mCSV;
	private			final		JOpenGLDevice		_mD3D;
	private			JOpenGLImageBig				_miBack = null;
		
			private		final		JOpenGLImage				_miTableBack = new JOpenGLImage();
			private		final		JOpenGLImage				_miTableName = new JOpenGLImage();
			private		final		JOpenGLImage				_miTableMax = new JOpenGLImage();
			private		final		JOpenGLImage				_miTableMin = new JOpenGLImage();
			private		final		JOpenGLImage				_miTableOnline = new JOpenGLImage();
			private		final		JOpenGLImageArray			_miOnlineMath = new JOpenGLImageArray();
			private		final		JOpenGLImageArray			_miMaxMinMath = new JOpenGLImageArray();

			final			JOpenGLTextureBuffer			_miAA;
			private		final			JOpenGLImage[]				_miTablePos;
			private		final			RLibTableLobbyClientRoomData[]	_mBuffer;
	
			private		final		int							_mLanguage;
	private				final		String						_mCMD;
	public RLibTableLobbyClientRoom(RLibSystemMessage inMSG,Activity inActivity,FrameLayout	inRootView,JMMStringArray inCSV,JOpenGLDevice inD3D,JMMInterface.IFile inFile,int inLanguage,String inCMD)
	{
		_mLanguage = inLanguage;
		_mRootView = inRootView;
		_mFile = inFile;
		_mMSG = inMSG;
		_mActivity = inActivity;
		_mCSV = inCSV;
		_mD3D = inD3D;
		_mCMD = inCMD;
		_miAA = new JOpenGLTextureBuffer(_mD3D);
		_miTablePos = mInitCSV();
		_mBuffer = mCMDInitData();
		
	}
	private	JOpenGLImage[]	mInitCSV()
	{
		final JOpenGLTextureBuffer	buffer = _mD3D.GetTextureBuffer();
		final JOpenGLImage setup = new JOpenGLImage();
		setup.LoadRectCSV16(_mCSV, "TABLE_SETUP");
		// The L value of the "TABLE_SETUP" rect gives the number of slots per page, clamped to at
		// least 1. For example, 4 loads the rects "TABLE_POS_00" to "TABLE_POS_03".
		_mPageSize = Math.max(setup.L(),1);
		final	JOpenGLImage[]	ret = new JOpenGLImage[_mPageSize];
		for (int i=0; i < _mPageSize;++i)
		{
			ret[i] = new JOpenGLImage();
			ret[i].LoadRectCSV16(_mCSV,String.format("TABLE_POS_%02d",i));
		}
		_miTableBack.LoadImageCSV16(buffer,_mCSV, _mFile,"TABLE_BACK");
		_miTableName.LoadImageCSV16(buffer,_mCSV, _mFile,"TABLE_NAME");
		return ret;
	}
	private	RLibTableLobbyClientRoomData[]	mCMDInitData()
	{
		RLibTableLobbyClientRoomData[] datas = null;
		// The leading number caps how many ','-separated records are read from the text after ':'.
		// For "2:r0,r1", at most r0 and r1 are parsed.
		int n = JMM.atoi(_mCMD);
		if ( n != 0)
		{
			final List<RLibTableLobbyClientRoomData>	list = new ArrayList<RLibTableLobbyClientRoomData>();
			final String	src = JMM.strchr16(_mCMD,1,':');
			if ( !JMM.strIsEmpty(src))
			{
				int i = 0;
				String mstr;
				for (;i < n;++i)
				{
					mstr = JMM.strchr16(src, i, ',');
					if ( JMM.strIsEmpty(mstr))
						break;
					// A record keeps its position in the string as its index, so a rejected record
					// leaves a gap in Index values while the array stays packed.
					RLibTableLobbyClientRoomData da = new RLibTableLobbyClientRoomData(i);
					if (da.Input(mstr))
					{
						list.add(da);
					}
				}
				i = list.size();
				if ( i > 0)
				{
					datas = list.toArray(new RLibTableLobbyClientRoomData[i]);
				}
			}
		}
		// Null when the count is 0, the text after ':' is empty, or every record failed Input;
		// callers check _mBuffer for null.
		return datas;
	}
	public		void	 CMDSetData(String inData)
	{
		if ( _mBuffer != null)
		{
			int n = Math.min(JMM.atoi(inData),_mBuffer.length);
			final String	str = JMM.strchr16(inData,1,':');
			for (int i=0; i < n;++i)
			{
				// Live data is matched by array position, not by Index: field i goes to the i-th
				// room that passed Input.
				_mBuffer[i].SetData(JMM.strchr16(str, i, ','));
			}
			// The page number travels as the callback's data argument and reaches mMSGSetDataView
			// through it.
			mSendInitDataView(0);
		}
	}
	public void End()
	{
		_mMSG.SendCallback(new RLibSystemMessage.RLibSystemMessageListen() {
			@Override
			public void RLibSystemMessage_OnCallback(int inMSG,int inData) 
			{
				_mRootView.removeAllViews();
				_mRootView.setVisibility(View.GONE);
			}
		},0,0);
		// Dropping the background makes the next Render reload every image through mLoadImage.
		_miBack = null;
		_miAA.RemoveAll();
	}
	private	void	mSendInitDataView(int inPage)
	{
		_mMSG.SendCallback(new RLibSystemMessage.RLibSystemMessageListen() {
			@Override
			public void RLibSystemMessage_OnCallback(int inMSG,int inData) 
			{
				mMSGSetDataView(inData);
			}
		},0,inPage);
	}
	private	void	mMSGSetDataView(int inPage)
	{
		_mRootView.removeAllViews();
		// Rooms from page*pageSize onward fill slots from 0. With a page size of 4, page 1 and 6
		// rooms, rooms 4 and 5 go into slots 0 and 1.
		int i = inPage*_mPageSize;
		int n = Math.min(_mPageSize+i, _mBuffer.length);
		final JOpenGLImage t = _miTableName;
		float inL,inT,inW,inH;
		for (int k=0;i < n;++i,++k)
		{
			final JOpenGLImage p = _miTablePos[k];
			// The name label sits at the slot's origin plus the TABLE_NAME rect's offset, and
			// takes that rect's R and B as its width and height. These are scaled from back-buffer
			// to view coordinates before the TextView is made.
			inL = p.L() + t.L();
			inT = p.T() + t.T();
			inW = t.R();
			inH = t.B();
			_mBuffer[i].CreateTextView(_mActivity, _mRootView,_mLanguage,_mD3D.BackToViewScaleW(inL),_mD3D.BackToViewScaleH(inT),_mD3D.BackToViewScaleW(inW),_mD3D.BackToViewScaleH(inH));
		}
		_mRootView.setVisibility(View.VISIBLE);
	}
	private	void	mLoadImage()
	{
		final JOpenGLTextureBuffer		aa = _miAA;
		_miBack = JOpenGLImageBig.CreateImage16(aa,_mCSV,_mFile,"BACK");		
		for (int i=0;i < _mPageSize;++i)
			_miTablePos[i].SetTex(_miTableBack.GetTex());
		
		_miTableMax.LoadRectCSV16(_mCSV,"MAX_POS");
		_miTableMin.LoadRectCSV16(_mCSV,"MIN_POS");
		_miTableOnline.LoadRectCSV16(_mCSV,"ONLINE_POS");
		_miOnlineMath.LoadCartoon16(aa,_mCSV,_mFile,"ONLINE_USER_IMAGE");
		_miMaxMinMath.LoadCartoon16(aa,_mCSV,_mFile,"MAXMIN_IMAGE");
	}
	private	int	GetCount()
	{
		// Drawing and hit testing cover only the first page's worth of rooms, from index 0 to
		// GetCount()-1.
		return _mBuffer == null ? 0 : Math.min(_mPageSize, _mBuffer.length);
	}
	public	void	Render()
	{
		if ( _miBack == null)
			mLoadImage();

		_miBack.Render(0.0f,0.0f);
		for (int i=0,n = GetCount();i < n;++i)
			mRenderTable(i);
	}
	private	void	mRenderTable(int inId)
	{
		if ( inId < _mBuffer.length)
		{
			final	RLibTableLobbyClientRoomData	data = _mBuffer[inId];
			// Rooms whose add value is not positive get no table image, no numbers and no hit
			// area.
			if ( data.Is())
			{
				final	JOpenGLImage	table = _miTablePos[inId];
				table.Render();
				JOpenGLImage	p;
				p = _miTableOnline;
				// Each number is drawn at the table's position plus the offset rect for that
				// number, passing the rect's R as the third argument.
				_miOnlineMath.RenderMath(table.X()+p.X(), table.Y()+p.Y(),p.R(),""+data.PlayerCount());
				p = _miTableMax;
				_miMaxMinMath.RenderMath(table.X()+p.X(), table.Y()+p.Y(),p.R(),""+data.Max());
				p = _miTableMin;
				_miMaxMinMath.RenderMath(table.X()+p.X(), table.Y()+p.Y(),p.R(),""+data.Min());
			}
		}
	}
	public	boolean	HitTest(int inX,int inY)
	{
		boolean	ret = false;
		for (int i=0, n = GetCount();i < n;++i)
		{
			if ( _mBuffer[i].Is() && _miTablePos[i].HitTest(inX, inY))
			{
				// The first active room under the point wins; a miss leaves the previous selection
				// unchanged.
				_mSel = i;
				ret = true;
				break;
			}
		}
		return ret;
	}
	public	RLibTableLobbyClientRoomData	GetSelect()
	{
		return _mSel < 0 ? null : _mBuffer[_mSel];
	}
}
