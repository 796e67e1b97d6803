/*
 * Keeps the player's score, stake and win figures and updates them from server replies. Each
 * mWEBCmd method reads comma fields, as returned by JMM.strchr16, and hands the part after the
 * first ';' to an RCardBuffer. A round goes through reset, note, hold or open, then any double
 * replies, and WinToScore moves the win into the score. The Test methods set the same fields
 * locally from random cards and RConfig.RATE. _mdGWin is the base win, _mdDWin the amount gained
 * by doubling, and _mdWin their total.
 */
package normeren.android.PK5.Engine;

import com.example.android.apis.JMM;

public class RSockWEB {
	public static final int BONUS_COUNT = 4;
	/**
	 * mWEBCmdRunGameOpen turns doubling on when InputCard reports this many shown cards and the
	 * win is positive.
	 */
	public static final int CARD = 7;
	/**
	 * Has two uses: it is the card-buffer slot for the double card, and it is the shown-card count
	 * at which the open reply records _mUserNoteBase.
	 */
	public static final int DOUBLE_CARD = 2;
	public int _mTableId = 0;
	public int _mIndex = 0;
	public int _mTableMax = 0;
	public int _mTableMin = 0;
	private float _mdScore = 0;
	public boolean _mIsNote = false;
	public float _mdBonusWin = 0;
	private float _mdWin = 0;
	private float _mdDWin = 0;
	private float _mdGWin = 0;
	private float _mUserNoteBase = 0;
	private float _mdUserNote = 0;
	public boolean _mJPIsAdvance = false;
	public float _mdJPWin = 0;
	private float _mNoteSet = 0;
	private float _mNoteExit= 0;
	public int _mJPLightScore = 0;
	public int _mGameRound = 0;
	public int _mOpenIndex = 0;
	public int _mDoubleRound = 0;		// 0~5
	public int _mDoubleLightStop = 0;
	private boolean _mIsRunNote = false;	// 回應是否有用
	private boolean _mIsDouble = false;
	private int _mGameJBScore = 0;
	private int _mTableJBScore= 0;
	private int _mShowCount = 0;
	public boolean _mIsRoundAutoNote = false;
	public boolean _mIsAutoNote = false;
	/**
	 * Indexed by the player's choice in TestGameDouble: indices 0 to 3 double the win and 4 to 7
	 * multiply it by four. An index of 8 or more throws.
	 */
	public static final int[] doublerate = new int[]{2,2,2,2,4,4,4,4};
	/**
	 * Once _mDoubleRound reaches 5, doubling is switched off.
	 */
	public static final int doublecount = 5;
	public String _mCMD = "";
	public String Debug() {
		return _mCMD +
				"\r\n Table Max=" + this._mTableMax + " Min=" + this._mTableMin +
				"\r\n Score=" + this._mdScore + 
				"\r\n Win=" + this._mdWin + " GWIN=" + this._mdGWin + " DWIN=" + this._mdDWin +
				"\r\n DPos=" + this._mDoubleLightStop;
	}
	public float UserNoteBase() {
		return this._mUserNoteBase;
	}
	public float UserNote() {
		return this._mdUserNote ;
	}

	/**
	 * Clears the per-round win and stake figures. It leaves the score, table limits, game round,
	 * _mIsDouble and _mIsRunNote as they were.
	 */
	public void InitWin() {
		_mIsNote = false;
		_mdWin = 0;
		_mdBonusWin = 0;
		_mIsRoundAutoNote = false;
		_mdUserNote = 0;
		_mdGWin = _mdDWin = 0;
		_mJPIsAdvance = false;
		_mdJPWin = 0;
		_mDoubleRound = 0;
	}
	
	public boolean IsRunNote() {
		return _mIsRunNote;
	}
	public void SetIsRunNote(boolean inIsRunNote) { _mIsRunNote = inIsRunNote; }
	public int ShowCount() {
		return _mShowCount;
	}
	public float GetScoreF() {
		return _mdScore;
	}
	public int GetScoreI() {
		return (int)_mdScore;
	}
	public void SetJBScore(int inJBScore) {
		_mTableJBScore = inJBScore;
	}
	public void mNoteAddUser(int inId, int inCount) { }
	/**
	 * Fields 0 to 5 before ';' are the table id, index, maximum, minimum, game JB score and table
	 * JB score, and the field after ';' is the score. A missing field keeps its old value.
	 */
	public void mWEBCmdRunGameReset(String inStr) {
		if (null == inStr) {
			return ;
		}
		
		_mCMD = "mWEBCmdRunGameReset";
		_mTableId = JMM.atoi(inStr);
		String str;
		str = JMM.strchr16(inStr, 1, ',');
		if (null != str) {
			_mIndex = JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 2, ',');
		if (null != str) {
			_mTableMax = JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 3, ',');
		if (null != str) {
			_mTableMin = JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 4, ',');
		if (null != str) {
			_mGameJBScore = JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 5, ',');
		if (null != str) {
			_mTableJBScore = JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 1, ';');
		if (null != str) {
			_mdScore = JMM.atof(str);
		}
		InitWin();
		// The JP light score starts each table round at the table JB score just parsed.
		_mJPLightScore = _mTableJBScore;
		_mIsRoundAutoNote = false;
	}
	
	/**
	 * Sets the score from the leading integer of the whole string. It returns field 1 when that
	 * field is present and not empty, otherwise null. For example, "500,xyz" gives score 500 and
	 * returns "xyz".
	 */
	public String mWEBCmdRunGameData(String inStr) {
		String result = null;
		this._mdScore = JMM.atoi(inStr);
		String str = JMM.strchr16(inStr, 1, ',');
		if (null != str && 0 < str.length()) {
			result = str;
		}
		return result;
	}
	public void mWEBCmdRunGameOpen(RCardBuffer inCardBuffer, String inStr) {
		// The win and double win are cleared before parsing, so missing fields leave them at 0.
		_mIsRunNote = false;
		_mdWin = _mdDWin = 0;
		String str = JMM.strchr16(inStr, 0, ',');
		if (null != str) {
			this._mdScore = JMM.atof(str);
		}
		str = JMM.strchr16(inStr, 1, ',');
		if (null != str) {
			_mdUserNote = JMM.atof(str);
		}
		str = JMM.strchr16(inStr, 2, ',');
		if (null != str) {
			// The parsed win also becomes the base win that later doubling adds to.
			_mdWin = JMM.atof(str);
			_mdGWin = this._mdWin;
		}
		str = JMM.strchr16(inStr, 3, ',');
		if (null != str) {
			_mGameRound = JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 1, ';');
		if (null != str) {
			_mShowCount = inCardBuffer.InputCard(str);
		}
		
		// Records the stake at the point where two cards are shown.
		if (DOUBLE_CARD == _mShowCount) {
			_mUserNoteBase = _mdUserNote;
		}
		
		// all cards shown with a win: doubling becomes available
		if (CARD == _mShowCount && 0 < this._mdWin) {
			_mIsDouble = true;
		}
	}
	/**
	 * Fields 0 to 4 are the win, the double card id, the double round, the double flag and the
	 * double win.
	 */
	public void mWEBCmdRunGameDouble(RCardBuffer inCardBuffer, String inStr) {
		String str = JMM.strchr16(inStr, 0, ',');
		if (null != str) {
			this._mdWin = JMM.atof(str);
		}
		str = JMM.strchr16(inStr, 1, ',');
		if (null != str) {
			int cardid = JMM.atoi(str);
			inCardBuffer.SetCard(DOUBLE_CARD, cardid);
		}
		str = JMM.strchr16(inStr, 2, ',');
		if (null != str) {
			this._mDoubleRound = JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 3, ',');
		if (null != str) {
			this._mIsDouble = 0 != JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 4, ',');
		if (null != str) {
			this._mdDWin = JMM.atof(str);
		}
		// Doubling stops when there is nothing to double or the round limit is reached.
		if (0 == this._mdWin) {
			this._mIsDouble = false;
		}
		if (doublecount <= this._mDoubleRound) {
			this._mIsDouble = false;
		}
		if (false == this._mIsDouble) {
			this._mdWin = _mdGWin;
		}
		// The total is the base plus the double gain. For example, a base of 10 and a gain of 30
		// give 40.
		_mdWin = _mdGWin + _mdDWin;
		// A double win of exactly 0 clears all three win figures.
		if (0 == this._mdDWin) {
			this._mdDWin = this._mdGWin = this._mdWin = 0;
		}
		
		// A negative double win zeroes only the total; the base and the double win keep their
		// values.
		if (0 >= this._mdDWin) {
			_mdWin = 0;
		}
		
	}
	public boolean IsDouble() {
		// Both the flag and a positive win are needed, so a cleared win always blocks doubling.
		return _mIsDouble && 0 < _mdWin;
	}
	public int GetWinScore() {
		return (int)_mdWin;
	}
	public int GWinI() {
		return (int)_mdGWin;
	}
	public int DWinI() {
		return (int)_mdDWin;
	}
	public void mWEBCmdThis(String inStr) {
		this._mdScore = JMM.atof(inStr);
	}
	private String _mCardCmd = "";
	/**
	 * Clears the round state and the cards before parsing. The stake is read with atoi here, so
	 * any fraction is dropped, unlike in the open reply. The card text is kept in _mCardCmd.
	 */
	public void mWEBCmdRunGameNote(RCardBuffer inCard, String inStr) {
		this.InitWin();
		inCard.Init();
		String str = JMM.strchr16(inStr, 0, ',');
		if (null != str) {
			this._mdScore = JMM.atof(str);
		}
		str = JMM.strchr16(inStr, 1, ',');
		if (null != str) {
			this._mdUserNote = JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 2, ',');
		if (null != str) {
			this._mdWin = JMM.atof(str);
		}
		str = JMM.strchr16(inStr, 3, ',');
		if (null != str) {
			this._mGameRound = JMM.atoi(str);
		}
		str = JMM.strchr16(inStr, 1, ';');
		if (null != str) {
			_mCardCmd = str;
			inCard.InputCard(str);
		}
		// The parsed stake is copied into _mNoteExit, and _mNoteSet starts at zero.
		_mNoteExit = this._mdUserNote;
		_mNoteSet = 0;
		this._mIsRoundAutoNote = false;
	}
	public void mWEBCmdRunGameHold(RCardBuffer inCard, String inStr) {
		String str = JMM.strchr16(inStr, 0, ',');
		if (null != str) {
			this._mdScore = JMM.atof(str);
		}
		str = JMM.strchr16(inStr, 1, ',');
		if (null != str) {
			// The hold win becomes both the total and the base for doubling, and doubling is
			// offered only when it is positive.
			this._mdGWin = this._mdWin = JMM.atof(str);
		}
		str = JMM.strchr16(inStr, 1, ';');
		if (null != str) {
			_mCardCmd = str;
			inCard.InputCard(str);
		}
		this._mIsRoundAutoNote = false;
		this._mIsDouble = 0 < this._mdWin;
	}
	public void TestModeStart() {
		_mdScore = 1000;
		_mTableMax = 100;
		_mTableMin = 1;
	}
	
	public void TestGameStart(RCardBuffer inCard, int inNote) {
		this.InitWin();
		inCard.Init();
		inCard.TestGameStart();
		// For example, a note of 5 with a rate of 3 takes 5 from the score and sets a win of 15.
		int rate = RConfig.RATE[inCard.WinId()];
		this._mdScore -= inNote;
		this._mdUserNote = inNote;
		this._mdWin = inNote * rate;
		this._mGameRound ++;
		_mNoteExit = this._mdUserNote;
		_mNoteSet = 0;
		this._mIsRoundAutoNote = false;
	}
	public void TestGameHold(RCardBuffer inCard) {
		inCard.TestGameHold();
		int rate = RConfig.RATE[inCard.WinId()];
		// The win is recomputed from the stake and the rate of the hand after hold.
		this._mdGWin = this._mdWin = this._mdUserNote * rate;
		this._mIsRoundAutoNote = false;
		this._mIsDouble = 0 < this._mdWin;
	}
	/**
	 * On a win, the total is multiplied by doublerate[inIndex] and the gain becomes the new total
	 * minus the base. From a base of 10, choice 0 gives a total of 20 and a gain of 10, and then
	 * choice 5 gives a total of 80 and a gain of 70. On a loss, all three win figures are zeroed.
	 * The round counter increases either way.
	 */
	public void TestGameDouble(RCardBuffer inCardBuffer, int inIndex) {
		RCard card = new RCard();
		card.SetCard(JMM.rand(52) + 1);
		inCardBuffer.SetCard(DOUBLE_CARD, card.Id());
		boolean iswin = card.Double(inIndex);
		if (false == iswin) {
			_mdDWin = _mdGWin = _mdWin = 0;
		}else {
			_mdWin = _mdGWin + _mdDWin;
			_mdWin *= doublerate[inIndex];
			_mdDWin = _mdWin - _mdGWin;
		}
		this._mDoubleRound++;
		if (0 == this._mdWin) {
			this._mIsDouble = false;
		}
		if (doublecount <= this._mDoubleRound) {
			this._mIsDouble = false;
		}
	}
	public void WinToScore() {
		// Moves the total win into the score and ends doubling. The base and the double gain are
		// left unchanged.
		_mIsDouble = false;
		_mdScore += _mdWin;
		_mdWin = 0;
	}
}
