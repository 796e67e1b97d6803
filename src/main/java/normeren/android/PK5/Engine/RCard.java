package normeren.android.PK5.Engine;

/**
 * Holds one dealt card: its id 1 to 54, the suit and rank derived from that id, its slot 0 to 4,
 * and hold and show flags. SetCard derives suit and rank, and Double tests them against a guess
 * selector. RCardBuffer and RCardGroup set the hold and show flags.
 */
class RCard {
	
	private int _mCard;  		// 編號，1~54
	private int _mFlower;		// 花色 1~4，1:梅花，2:方塊，3:紅心，4:黑桃
	private int _mScore;		// 點數 1~13
	private boolean _mHold;		// 是否hold 住
	// 在陣列上的編號 0~4
	private int _mPos;			
	private boolean _mIsShow;
	
	public RCard(){
		_mCard = 0;
		_mFlower = 0;
		_mScore = 0;
		_mHold = false;
		_mPos = 0;
		_mIsShow = false;
	}
	
	public void Init(int inPos){
		_mIsShow = false;
		_mCard = 0;
		_mFlower = 0;
		_mScore = 0;
		_mPos = inPos;
		_mHold = false;
	}
	
	public static int GetScore(int inId){
		inId--;
		return inId%13+1;
	}
	
	/**
	 * Suit and rank come from the zero-based id. Id 27 gives 26, so suit 26/13+1 = 3 and rank
	 * 26%13+1 = 1. Ids 53 and 54 give suit 5, which none of the colour or suit selectors in Double
	 * match.
	 */
	public void SetCard(int inId){
		int id = inId-1;
		_mCard = inId;
		_mFlower = id/13+1;
		_mScore = id%13+1;
	}
	
	// return true 表示這張牌符合 inSel 的條件。
	public boolean Double(int inSel){
		boolean ret = false;
		switch(inSel){
		case 0:		// 紅色
			ret = (2 == _mFlower || 3 == _mFlower);
			break;
		case 1:		// 黑色
			ret = (1 == _mFlower || 4 == _mFlower);
			break;
		case 2:		// 7,8,9,10,J,Q,K
			ret = (7 <= _mScore);
			break;
		case 3:		// 7 以下
			ret = (7 >= _mScore);	// ==7 是可以的。
			break;
		case 4:		// 梅花
			ret = (1 == _mFlower);
			break;
		case 5:		// 方塊
			ret = (2 == _mFlower);
			break;
		case 6:		// 紅心
			ret = (3 == _mFlower);
			break;
		case 7:		// 黑桃
			ret = (4 == _mFlower);
			break;
		// Selectors outside 0 to 7 match nothing.
		default:
			break;
		}
		return ret;
	}
	
	public int Score(){
		return _mScore;
	}
	
	public int Flower(){
		return _mFlower;
	}
	
	public int IsHoldI(){
		return _mHold ? 1 : 0;
	}
	
	public boolean IsHold(){
		return _mHold;
	}
	
	public void ToggleHold(){
		_mHold = !_mHold;
	}
	
	public int Card(){
		return _mCard;
	}
	
	public int Id(){
		return _mCard;
	}
	
	public void SetHold(boolean inIsHold){
		_mHold = inIsHold;
	}

	public int Pos(){
		return _mPos;
	}
	
	public void Show(boolean inIsShow){
		_mIsShow = inIsShow;
	}
	
	public boolean IsShow(){
		return _mIsShow;
	}
}
