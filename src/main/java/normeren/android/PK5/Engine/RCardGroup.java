package normeren.android.PK5.Engine;

import com.example.android.apis.JMM;

/**
 * Scores a five-card hand in which ghost cards (id 53 and above) are wild. Rate counts ranks and
 * suits into the shared arrays and measures the longest run that ghosts can complete. It then adds
 * the ghost count to the best rank and suit counts and maps the result to a win id from 0 to 10.
 * SetShowCard uses that win id and the remembered rank to flag the winning cards. Set must run
 * first to fill the slots.
 */
class RCardGroup {
	private final RCard _mCard[] = new RCard[CARD];
	private static final int CARD = 5;
	private static final int FLOWER = 6;
	private static final int SCORE = 13+1;
	private static final int GHOST = 53;
	// 連線的個數，如果 >= 5 表示順子。
	private int _mLine = 0;
	private int _mWinId = 0;
	private final int[] _mFlower;
	private final int[] _mScore;
	
	private int _mGhostCount = 0;
	
	private int _mScoreCard = 0;
	
	
	public RCardGroup(int inFlower[], int inScore[]){
		_mFlower = inFlower;
		_mScore = inScore;
	}
	
	public void Set(RCard inC0, RCard inC1, RCard inC2, RCard inC3, RCard inC4){
		_mCard[0] = inC0; _mCard[1] = inC1; _mCard[2] = inC2;
		_mCard[3] = inC3; _mCard[4] = inC4; 
		
		Rate();
	}
	
	public void Rate(){
		int skey = 0;
		_mScoreCard = 0;
		
		_mGhostCount = 0;
		JMM.InitInt(_mFlower, 0);
		JMM.InitInt(_mScore, 0);
	    for (int i = 0; i<CARD; i++){
	      RCard card = _mCard[i];
	      int c = card.Card();
	      if (GHOST > c){
	        int s = card.Score();
	        _mScore[s]++;
	        // The strict comparison keeps the first rank to reach the highest count. For ranks
	        // 5,9,5,9, rank 5 reaches 2 first and 9 only ties it, so 5 is kept.
	        if (_mScore[0] < _mScore[s]){
	          _mScore[0] = _mScore[s];
	          skey = s;    // 這麼做是要取最大的那個。。 
	          _mScoreCard = s;
	        }
	        int f = card.Flower();
	        _mFlower[f]++;
	        if (_mFlower[0] < _mFlower[f]){
	          _mFlower[0] = _mFlower[f];
	        }
	      } else {
	        _mGhostCount++;
	      }
	    }
	    
	    _mLine = 0;
	    // 計算順子的長度
	    for (int i = 1; i<=10; i++){
	      if (_mScore[i] > 0){
	        int ghostLeft = _mGhostCount;
	        int l = 1;	// 順子的個數
	        // 處理金剛鬼去湊順子
	        for (int k = 1; k < CARD; k++){
	          // r walks the four ranks after i and wraps past 13 to 1, so a start at 10 checks J,
	          // Q, K and A. A missing rank uses up one ghost or ends the run.
	          int r = k+i-1;
	          r = (r%13)+1;
	          if (_mScore[ r ] > 0){
	            l++;
	          } else {
	            // 湊牌邏輯
	            if (ghostLeft > 0){
	              l++;
	              ghostLeft--;
	            } else {
	              break;
	            }
	          }
	        }
	        if (_mLine < l){
	          _mLine = l;
	        }
	      }
	    }
	    if (_mLine < 5){
	      // 10~A
	      int k = 0;
	      // Counts the distinct ranks among 10, J, Q, K and A; together with the ghosts they must
	      // reach 5 for a high straight.
	      for (int i = 10; i<=12; i++){
	        if (_mScore[i] > 0){
	          k++;
	        }
	      }
	      
	      if (_mScore[13] > 0){
	        k++;
	      }
	      
	      if (_mScore[1] > 0){
	        k++;
	      }
	      if (5 <= _mGhostCount+k){
	    	 _mLine = 5; 
	      }
	    }
	    
	    if (_mGhostCount != 0){
	      // From here on, index 0 of both arrays includes the ghosts, so they count toward both
	      // the best rank and the best suit.
	      _mScore[0] += _mGhostCount;
	      _mFlower[0] += _mGhostCount;
	    }
	    
	    _mWinId = 0;
	    int s = _mScore[0];
	    int f = _mFlower[0];
	    // Win ids: 10 is a run in one suit holding A and 10 with no ghost, 9 five of a rank, 8 a
	    // run in one suit, 7 four, 6 three plus a pair, 5 one suit, 4 a run, 3 three, 2 two pairs,
	    // 1 a pair of A, J, Q or K.
	    if (_mLine >= 5){
	      _mWinId = 4;	// 順子。
	      if (f >= 5){	// 同金
	        _mWinId = 8;
	        
	        if (0==_mGhostCount){
	          if (_mScore[1] > 0 && _mScore[10] > 0){
	            _mWinId = 10;
	          }
	        }
	      }
	    } else if (s >= 5){
	      _mWinId = 9;
	    } else if (s >= 4){
	      _mWinId = 7;
	    }    
	    else if (f >= 5){
	      _mWinId = 5;
	    } else {
	      if (s >= 3){
	        _mWinId = 3;
	        // Starting at 1 skips the ghost-adjusted index 0. For 8,8,8,4,4, rank 4 has exactly 2,
	        // which gives 6.
	        for (int i = 1; i<_mScore.length; i++){
	          if (i != skey){
	            if (_mScore[i] == 2){
	              _mWinId = 6;
	              break;
	            }
	          }
	        }
	        return;
	      }
	      if (s >= 2){
	        int k = 0;
	        for (int i = 1; i<_mScore.length; i++){
	          if (_mScore[i] == 2){
	            k++;
	          }
	        }
	        if(k == 2){
			  _mWinId = 2;  // 2 pair
		    }
		    if (k == 1){
			  if (2 == _mScore[1]){
				  _mWinId = 1; // A
			  }
			  if (2 == _mScore[11]){
				  _mWinId = 1; // J
			  }
			  if (2 == _mScore[12]){
				  _mWinId = 1; // Q
			  }
			  if (2 == _mScore[13]){
				  _mWinId = 1; 
			  }
		    }
		    if (_mWinId >0){
			    return;
		    }
	      }
	      // A single ghost pairs with an A, J, Q or K, checked in that order, and that rank is
	      // kept for display.
	      if (_mGhostCount > 0)
	      {
	        // A 鬼
	        if (_mScore[1] > 0)
	        {
	          _mWinId = 1;
	          _mScoreCard = 1;
	        }
	        // J 鬼
	        else if (_mScore[11] > 0)
	        {
	          _mWinId = 1;
	          _mScoreCard = 11;
	        }
	        // Q 鬼
	        else if (_mScore[12] > 0)
	        {
	          _mWinId = 1;
	          _mScoreCard = 12;
	        }
	        else if (_mScore[13] > 0)
	        {
	          _mScoreCard = 13;
	          _mWinId = 1;
	        }
	        
	        if (_mWinId > 0)
	        {
	          return;
	        }
	      }
	    }
	    
	}
	
	public int Win(){
		return _mWinId;
	}
	
	public RCard GetAt(int inIndex){
		return _mCard[inIndex];
	}
	
	public void SetShowCard(){
		for (int i = 0; i<CARD; i++){
			_mCard[i].Show(false);
		}
		
		switch(_mWinId){
		case 0:
			break;
		case 1:
			for (int i = 0; i<CARD; i++){
				// Ghost cards are flagged together with the kept rank.
				if (_mScoreCard == _mCard[i].Score() || GHOST <= _mCard[i].Id()){
					_mCard[i].Show(true);
				}
			}
			break;
		case 2:
			for (int i = 1; i<SCORE; i++){
				if (_mScore[i]==2){
					int s = i;
					for (int k = 0; k<CARD; k++){
						if (s == _mCard[k].Score() || GHOST <= _mCard[k].Id()){
							_mCard[k].Show(true);
						}
					}
				}
			}
			break;
		case 3:
		case 7:
			{
				int s = _mScoreCard;
				for (int i = 0; i<CARD; i++){
					if (s == _mCard[i].Score() || GHOST <= _mCard[i].Id()){
						_mCard[i].Show(true);
					}
				}
			}
			break;
		case 4:
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
			for (int i = 0; i<CARD; i++){
				_mCard[i].Show(true);
			}
		}
	}
	
	public int GetWinPair(){
		// Only win id 1 reports its rank; for example, a pair of queens gives 12.
		return _mWinId == 1 ? _mScoreCard : 0;
	}
	

}
