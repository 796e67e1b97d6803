/*
 * Holds one lobby room. Its fixed settings are parsed from a '%'-separated record; its live state
 * (player count, started flag, names) is parsed from a ';'-separated string. It can place a
 * TextView showing the room name in the chosen language inside a FrameLayout. A room counts as
 * active only when its add value is positive, and joining needs a score at least its minimum
 * score.
 */
package normeren.android.table;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.android.apis.JMM;

public class RLibTableLobbyClientRoomData 
{
	private		int							_mAdd = 0;
	private		int							_mMax = 0;
	private		int							_mMin = 0;
	
	private		int							_mMinScore = 0;
	
	private		int							_mBetLimit = 0;
	private		int							_mBankerMinScore = 0;
	
	private		int							_mPrivate = 0;
	
	private		final	int					_mIndex;
	private		int							_mPlayerCount = 0;
	private		int							_mIsStartGame = 0;
	private		String						_mRoomName = "";
	private		String						_mRoomNameC = "";
	private		String						_mRoomNameE = "";
	
	 String						_mBankerName = "";
	
	
	public RLibTableLobbyClientRoomData(int inIndex)
	{
		_mIndex = inIndex; 
	}
	public	int		Index()
	{
		return _mIndex;
	}
	public	int		PlayerCount()
	{
		return _mPlayerCount;
	}
	public	int		Max()
	{
		return _mMax;
	}
	public	int		Min()
	{
		return _mMin;
	}
	// '%'-separated: add, max, min, min score, private, banker min score, bet limit
	public	boolean	Input(String inData)
	{
		// Fields are assigned in order until the first empty one, so a short record leaves earlier
		// fields updated but returns false. "3%8%2%100%0%500%1000" fills all seven and returns
		// true.
		boolean	ret = false;
		String	str;
		str = JMM.strchr16(inData, 0, '%');
		if ( !JMM.strIsEmpty(str))
		{
			_mAdd = JMM.atoi(str);
			str = JMM.strchr16(inData, 1, '%');
			if ( !JMM.strIsEmpty(str))
			{
				_mMax = JMM.atoi(str);
				str = JMM.strchr16(inData, 2, '%');
				if ( !JMM.strIsEmpty(str))
				{
					_mMin = JMM.atoi(str);
					str = JMM.strchr16(inData, 3, '%');
					if ( !JMM.strIsEmpty(str))
					{
						_mMinScore = JMM.atoi(str);
						str = JMM.strchr16(inData, 4, '%');
						if ( !JMM.strIsEmpty(str))
						{
							_mPrivate = JMM.atoi(str);
							
							str = JMM.strchr16(inData, 5, '%');
							if ( !JMM.strIsEmpty(str))
							{
								_mBankerMinScore = JMM.atoi(str);
								
								str = JMM.strchr16(inData, 6, '%');
								if ( !JMM.strIsEmpty(str))
								{
									_mBetLimit = JMM.atoi(str);
									
									ret = true;
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	public	void	SetData(String inStr)
	{
					_mPlayerCount = JMM.atoi(JMM.strchr16(inStr,0,';'));
					_mIsStartGame = JMM.atoi(JMM.strchr16(inStr,1,';'));
					_mRoomName = JMM.strchr16(inStr,2,';');
					// Only the first ','-separated part of the fourth ';' field is kept as the
					// banker name.
					_mBankerName = JMM.strchr16(JMM.strchr16(inStr,3,';'),0,',');
					
					// A room name such as "A*x*B" gives "A" for language 0 and "B" otherwise. When
					// either part is empty, the whole name is used instead.
					_mRoomNameC = JMM.strchr16(_mRoomName,0,'*');
					_mRoomNameE = JMM.strchr16(_mRoomName,2,'*');
					if ( JMM.strIsEmpty(_mRoomNameC))
						_mRoomNameC = _mRoomName;
					if ( JMM.strIsEmpty(_mRoomNameE))
						_mRoomNameE = _mRoomName;
	}
	public void	CreateTextView(Activity inActivity,FrameLayout inRootView,int inLanguage,float inL,float inT,float inW,float inH)
	{
		final TextView tv = new TextView(inActivity);
		// Position and size are truncated to whole pixels, and the view is placed by its margins
		// inside the FrameLayout.
		final FrameLayout.LayoutParams userlp = new FrameLayout.LayoutParams((int)inW,(int)inH);
		userlp.leftMargin = (int)inL;
		userlp.topMargin = (int)inT;
		if (inLanguage == 0)
		{
			tv.setText(_mRoomNameC);
		}
		else
		{
			tv.setText(_mRoomNameE);
		}
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTextColor(Color.WHITE);
		// This setTextSize overload takes scaled pixels, so 20 follows the user's font scale.
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		inRootView.addView(tv,userlp);
	}
	public	boolean		Is()	{ return _mAdd > 0;}
	public	boolean		JoinCheck(int inScore)
	{
		return inScore >= _mMinScore;
	}
}
