package normeren.android.PK5.Engine;

import com.example.android.apis.JMM;

/**
 * Owns the five RCard slots of a hand, a 54-entry deck order and one RCardGroup that scores the
 * hand. Cards come either from a parsed command string (InputCard) or from the deck
 * (TestGameStart, then TestGameHold). Each path ends in Rate, which records the win id and marks
 * the cards that form the win. WinCardSort can then reorder a strong hand for display.
 */
class RCardBuffer {
	
	private final static int[] DEBUG_CARD = null;
	
	private static final boolean DEBUG = false;
	
	private static final int CARD_ALL = 13*4+3;
	private static final int GHOST = 53;
	
	private static final int NUM = 54;  // 52張牌加2隻鬼
	
	public static final int C_NUM = 5;
	
	private final RCard _mCard[] = new RCard[C_NUM];
	// 洗牌用
	private final int _mBase[] = new int[NUM];
	
	// 長度花的個數。
	private final int _mFlowerType[] = new int[6];
	private final int _mScoreType[] = new int[13+1];
	private int _mWinId = 0;
	private RCardGroup _mWinGroup = null;
	
	private final static int START = 5;
	// 使用中的牌。
	private final RCardGroup _mGroup;
	
	// 在delear 那個位置
	private int _mCardPos = 0;

	public RCardBuffer(){
		for(int i = 0; i<_mCard.length; i++){
			_mCard[i] = new RCard();
		}
		// The group writes its rank and suit counts into these two arrays, so both are overwritten
		// on every rating.
		_mGroup = new RCardGroup(_mFlowerType, _mScoreType);
		Init();
	}
	
	public void Init(){
		for(int i = 0; i<_mBase.length; i++){
			_mBase[i] = 0;
		}
		for (int i = 0; i<_mCard.length; i++){
			_mCard[i].Init(i);
		}
	}
	
	private boolean mCheckBase(){
		for(int i = 0; i<START; i++){
			if (0 == _mBase[i]){
				return false;
			}
		}
		for(int i = 0; i<START; i++){
			for(int k = i+1; k<START; k++){
				if (_mBase[i] == _mBase[k]){
					return false;
				}
			}
		}
		return true;
	}
	
	public int Start(){
		
		Init();
		
		// Only the slots and the deck are reset; the returned value is the win id left by the
		// previous Rate.
		return _mWinId;
	}
	
	public void SetCard(int inIndex, int inCard){
		_mCard[inIndex].SetCard(inCard);
	}
	
	public void Rate(){
		_mGroup.Set(_mCard[0], _mCard[1], _mCard[2], _mCard[3], _mCard[4]);
		
		RCardGroup gt;
		RCardGroup wingroup = null;
		_mWinGroup = null;
		_mWinId = 0;
		
		gt = _mGroup;
		// There is only one group, so it is picked whenever its win id is above 0. A losing hand
		// leaves _mWinGroup null, which IsWinCard and GetWinPair rely on.
		if (gt.Win() > _mWinId){
			// 最大的贏。
			_mWinId = gt.Win();
			_mWinGroup = gt;
			wingroup = gt;
		} 
		if (wingroup != null){
			wingroup.Rate();
			wingroup.SetShowCard();
		}
	}
	
	public boolean IsWin(){
		return (_mWinId > 0);
	}
	
	public int WinId(){
		return _mWinId;
	}
	
	public RCard GetAt(int inId){
		return _mCard[inId];
	}
	
	public int Card(int inId){
		return _mCard[inId].Card();
	}
	
	public void AllHold(){
		for(int i = 0; i<_mCard.length; i++){
			_mCard[i].SetHold(true);
		}
	}
	
	public boolean IsAllHold(){
		int n = 0;
		for(int i = 0; i<_mCard.length; i++){
			if (_mCard[i].IsHold()){
				n++;
			}
		}
		return (C_NUM == n);
	}
	
	public RCardGroup GetWinCard(){
		return _mWinGroup;
	}
	
	public boolean IsWinCard(int inIndex){
		if (_mWinGroup != null){
			return _mCard[inIndex].IsShow();
		}
		return false;
	}
	
	// result = "數字=數字=…以5個數字，為輸入。
	public int InputCard(String inCmd){
		for(int i = 0; i<START; i++){
			// Field i of the '='-separated command becomes card i; when JMM.strchr16 returns null,
			// that card keeps its previous id.
			String result = JMM.strchr16(inCmd, i, '=');
			if (result != null){
				_mCard[i].SetCard(JMM.atoi(result));
			}
		}
		Rate();
		return START;
	}

	/**
	 * Sorts inCount entries from inStart into ascending order, swapping and rescanning until a
	 * full pass makes no swap. For 9,3,5 the first pass gives 3,5,9 and the second pass confirms
	 * it.
	 */
	private void __sortmax(int[] buffer, int inStart, int inCount){
		boolean ishave;
		do{
			ishave = false;
			for(int i = 0; i<inCount; i++){
				int score = buffer[inStart+i];
				for(int k = i+1; k<inCount; k++){
				 	if (score>buffer[inStart+k]){
				 		int tmp;
				 		tmp = score;
				 		score = buffer[inStart+k];
				 		buffer[inStart+i] = score;
				 		buffer[inStart+k] = tmp;
				 		ishave = true;
				 		break;
				 	}
				}
			}
		}while(ishave);
	}
	
	// 贏牌時   3A789、2345第一個 A 跟 2 的排序。
	public void WinCardSort(){
		int c[] = new int[C_NUM];
		// Only win ids 7 and above are reordered. Shown cards are packed from the front in slot
		// order and the rest from the back, and then each part is sorted.
		if (_mWinGroup != null && 7 <= _mWinGroup.Win()){
			// 顯示的牌放前面，其他的放後面
			int in = 0;
			int kn = C_NUM-1;
			for(int i = 0; i<C_NUM; i++){
				int id = _mCard[i].Id();
				if (_mCard[i].IsShow()){
					c[in] = id;
					in++;
				} else {
					c[kn] = id;
					kn--;
				}
			}
			__sortmax(c, 0, in);
			__sortmax(c, in, C_NUM-in);
			
			if (8 == _mWinGroup.Win()){
				// With a ghost at the end under win id 8, the first gap of 2 between neighbours is
				// filled by rotating the ghost in: 2,3,5,6,53 becomes 2,3,53,5,6.
				if (c[C_NUM-1] >= GHOST){
					// 前面沒鬼時，有 2,3,4,5 很前面。
					for(int i = 1; i<C_NUM-1; i++){
						if ((c[i] - c[i-1]) == 2){
							// 換成最後面。
							for(int k=i;k<C_NUM-1;k++){
								int tmp = c[k];
								c[k] = c[C_NUM-1];
								c[C_NUM-1] = tmp;
							}
							break;
						}
					}
				}
			}
			
			for (int i = 0; i<C_NUM; i++){
				_mCard[i].SetCard(c[i]);
			}
			// Ids moved between slots, so the show flags are recomputed for the new order.
			_mWinGroup.SetShowCard();
		}
	}
	
	public int GetWinPair(){
		return (_mWinGroup != null) ? _mWinGroup.GetWinPair() : 0;
	}
	
	public int[] GetCard(){
		int[] ret = new int[C_NUM];
		for (int i = 0; i<C_NUM; i++){
			ret[i] = _mCard[i].Id();
		}
		return ret;
	}
	
	
	// result = "數字=數字=…以5個數字，為輸出。
	public String OutputHold(){
		return String.format("%d=%d=%d=%d=%d",
			_mCard[0].IsHoldI(),
			_mCard[1].IsHoldI(),
			_mCard[2].IsHoldI(),
			_mCard[3].IsHoldI(),
			_mCard[4].IsHoldI()
		);
	}
	
	public void ToggleHold(int inIndex){
		_mCard[inIndex].ToggleHold();
	}
	
	public boolean IsHold(int inIndex){
		return _mCard[inIndex].IsHold();
	}
	
	public void SetAllHold(boolean inIsHold){
		int i;
		for(i = 0; i<C_NUM; i++){
			_mCard[i].SetHold(inIsHold);
		}
	}

	public void SetCard(RCardBuffer inSrc){
		for (int i = 0; i < C_NUM; i++){
			_mCard[i].SetCard(inSrc.GetAt(i).Id());
		}
	}
	
	private void mInitCardBase(){
		// 洗牌
		for (int i = 0; i<NUM; i++){
			_mBase[i] = i+1;	// 1~54 是牌的編號
		}
		// The deck holds each id 1 to 54 exactly once before it is passed to JMM.randi.
		JMM.randi(_mBase);
	}
	
	// return winid
	public int TestGameStart(){
		SetAllHold(false);
		mInitCardBase();
		for (int i = 0; i<C_NUM; i++){
			_mCard[i].SetCard(_mBase[i]);
		}
		Rate();
		return _mWinId;
	}
	
	public void TestGameHold(){
		for (int i = 0; i<C_NUM; i++){
			if (!_mCard[i].IsHold()){
				// Slot i is redrawn from deck position i+5, so each slot has one fixed replacement
				// and positions 10 onward are never drawn.
				_mCard[i].SetCard(_mBase[i+C_NUM]);
			}
		}
		Rate();
	}
	
	public void CopyBase(RCardBuffer inSrc){
		// Copying the deck order and the hold flags lets this buffer repeat the same draw with
		// TestGameHold.
		System.arraycopy(inSrc._mBase, 0, _mBase, 0, NUM);
		for (int i = 0; i<C_NUM; i++){
			_mCard[i].SetHold(inSrc._mCard[i].IsHold());
		}
	}
	
	
}
