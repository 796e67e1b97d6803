/*
 * Runs one five-card game screen with holds, frame by frame. A staged loader first builds textures
 * over several frames; after that each frame draws the table, steps a state machine and drains
 * server messages. Taps and timers move the game through betting, dealing, holding, opening,
 * showing the result and an optional double round. Server replies, or local test-mode calls when
 * not logged in, advance the same states. _mTime and _mState2 form a per-state timeline that
 * mState resets, _mCardRunMode and _mCardRunTime drive each card's flip animation, and _mCard
 * holds the shown hand while _mCardBase holds the dealt or replacement hand.
 */
package normeren.android.PK5.Engine;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMInterface;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JOpenGLDevice;
import com.example.android.apis.JOpenGLImage;
import com.example.android.apis.JOpenGLImageArray;
import com.example.android.apis.JOpenGLImageBig;
import com.example.android.apis.JOpenGLTextureBuffer;

import normeren.android.system.RLibSystemLogin;
import normeren.android.system.RLibSystemMessage;
import normeren.android.system.RLibSystemOption;

/**
 * Overrides the RProc hooks to drive both the loader and the per-frame loop; _mD3D, _mUI and
 * _mListen are inherited from RProc.
 */
public class RGameRun extends RProc 
{

	/**
	 * Number of card slots in a hand; C_NUM has the same value and is the bound the loops use.
	 */
	private static final int	CARD			=	5;
	private static final int	C_NUM			=	5;

	private static final int	PAD_NUM			=	12;
	/**
	 * Number of frames loaded into _miCard; a card id indexes it directly, and id 0 is drawn as
	 * the card back in mRenderCard.
	 */
	private static final int	CARD_NUM		=	55;
	
	
	/**
	 * Index of the card that the double round turns face down and then face up again.
	 */
	private static final int	DOUBLE_CARD		=	2;
	private static final int	DOUBLE_BN		=	8;
	
	private static final int	HUL_NUM			=	13;
	/**
	 * Timer ticks per card step when cards flip in sequence; at 100, a pass over five cards takes
	 * 500 ticks.
	 */
	private static final int	OPEN_TIME		=	100;
	/**
	 * Pause before the winning cards are rearranged, for hands whose WinId is 7 or more (see
	 * mRenderStateGameEnd).
	 */
	private static final int	S_ERROR_TIME	=	3000;
	
	private final RLibSystemOption	_mGameOption;		
	
	
	/**
	 * Current loading step: 0 means loading is done and the game runs. From 1 upward it picks the
	 * next chunk in mLoading and also sets how many bar segments mRenderLoading draws.
	 */
	private int							_mLoading			=	0;
	private JOpenGLImageBig				_miLoading0			=	null;	//loading
	private JOpenGLImage				_miLoading1			=	null;	//bar
	private JMMStringArray				_mCSV				=	null;

	
	private JOpenGLImageBig				_miBase00			=	null;	//基本背景
	private JOpenGLImageBig				_miBaseLight		=	null;	//光線背景
	
	private JOpenGLImageBig				_miDoubleBase		=	null;
	private final JOpenGLImage 			_miDoubleBN[]		=	new JOpenGLImage[DOUBLE_BN];
	
	private JOpenGLImageBig				_miDoubleWinBack	=	null;	//下方賠分底圖
	private JOpenGLImage 				_miDoubleWinPos		=	null;	//贏分
	

	
	private final JOpenGLImage			_miRateMathPos[]	=	new JOpenGLImage[11];


	private final JOpenGLImage			_miCardPos[]		=	new JOpenGLImage[CARD];		//位置


	private final JOpenGLImage			_miPadBN[]			=	new JOpenGLImage[PAD_NUM];
	
	private final JOpenGLImage			_miWinItemText[]	=	new JOpenGLImage[12];
	private final JOpenGLImage			_miWinItemPairText[]=	new JOpenGLImage[4];
	
	private JOpenGLImageArray			_miCard;						
	private JOpenGLImageArray			_miRateMath;					//數字賠黨
	private JOpenGLImageArray			_miUserMath;					//用戶數字
	private JOpenGLImageArray			_miNoteBN;						//下注注位
	

	private JOpenGLImage				_miUserScore;					//top分
	private JOpenGLImage				_miUserWin;						//贏分
	private JOpenGLImage				_miUserNote;					//下注
	
	private JOpenGLImage				_miWinItemBack;					//通知給分底部底圖
	private JOpenGLImage				_miWinItemMathPos;				//給分數字位置
	private JOpenGLImage				_miHold;
	private JOpenGLImageBig				_miFreeGame;		//試玩中字
	
	private final RSockWEB				_mWEB			=	new RSockWEB();
	/**
	 * _mCard is the hand on screen. _mCardBase keeps the dealt hand or the server's replacement
	 * cards, and mRenderStateOpen copies ids from it into _mCard one card at a time.
	 */
	private final RCardBuffer			_mCard			=	new RCardBuffer();//使用者手牌
	private final RCardBuffer			_mCardBase		=	new RCardBuffer();//基礎手牌, 基準
	private final RSockClient			_mSock;
	private final RLibSystemMessage		_mMSG;

	
	/**
	 * Ticks elapsed in the current state. RProc_Run adds to it, mState zeroes it, and some
	 * sub-steps also reset it.
	 */
	private int							_mTime	=	0;
	private int							_mState	=	RState.G_NULL;
	/**
	 * Sub-step within the current state, such as the flip-down, flip-up and wait phases; mState
	 * resets it to 0.
	 */
	private int							_mState2=	0;
	private int							_mStateInit	=	0;
	/**
	 * Index of the chosen double button, or -1 when none is chosen; mRenderDouble checks the range
	 * before drawing.
	 */
	private int							_mDoubleSel	=	-1;
	/**
	 * Coin rate taken from the selected note button. Shown bets and payouts are scaled by
	 * 10/_mCoinRate; while it is 0, mRenderUserMath hides the bet and mRenderRate shows unscaled
	 * amounts.
	 */
	private int							_mCoinRate	=	0;
	/**
	 * _mNoteSet is a bet placed locally that is added to _mWEB.UserNote() for display; it is
	 * cleared when the deal arrives. _mNoteExit is the fallback bet mWEBNote uses when the rate
	 * gives 0.
	 */
	private int							_mNoteExit	=	0;//離開前的下注
	private int							_mNoteSet	=	0;//目前下注
	private int							_mWinScore	=	0;

	private boolean						_mIsPlayDouble		=	false;

	private boolean						_mIsAuto		=	false;
	
	private final RGameHistory			_mHistory;
	

	private int							_mWaveid		=	-1;
	private int							_mOpenSoundIndex=	0;
	
	private int							_mLastOpenIndex	=	0;
	private int							_mLastOpenCard	=	0;
	private int							_mLastOpenTime	=	0;
	
	private int							_mShowIndex		=	0;
	/**
	 * Per-card animation state. _mCardRunMode picks the target for _mCardRunTime: -1 aims at -200
	 * (face down), 1 at 200 (face up), and anything else at 0 (not drawn). mRenderCard moves the
	 * run time toward its target every frame.
	 */
	private final int					_mCardColor[]	=	new int[CARD];
	private final int					_mCardRunTime[]	=	new int[CARD];
	private final int					_mCardRunMode[]	=	new int[CARD];

	
	private RLibSystemLogin				_mDlgLogin	=	null;
	
	/**
	 * Raised by language callbacks; RProc_Run calls mLoadLanguage on the next frame, and that call
	 * clears the flag.
	 */
	private boolean						_mIsLoadLanguage	=	false;
	
	/**
	 * Option panel callbacks: data and deposit requests go to the socket or to the login dialog,
	 * and a language change only raises _mIsLoadLanguage.
	 */
	private final RLibSystemOption.RLibSystemOptionListen	
		_mOptionListen	=	new RLibSystemOption.RLibSystemOptionListen()
		{

			@Override
			public void RLibSystemOptionListen_OnSelectTable() {
			}

			@Override
			public void RLibSystemOptionListen_OnData() {
				mWEBSendData();
			}

			@Override
			public void RLibSystemOptionListen_OnLanguage(int inLanguage) {
				_mIsLoadLanguage	=	true;
			}
			
			@Override
			public void RLibSystemOptionListen_OnLobby() {
				_mListen.StartLobby(_mGameOption.GetLanguage());
			}
			@Override
			public void RLibSystemOptionListen_OnDeposit(String inDefaultHttp) {
				mWEBSendDeposit(inDefaultHttp);
			}

			
		};
	
	/**
	 * Login dialog callbacks. Each one sets _mDlgLogin to null, so mWEBShowLogin can create a new
	 * dialog later.
	 */
	private final RLibSystemLogin.RLibDLGSockLoginListen _mSockLoginListen
		=	new RLibSystemLogin.RLibDLGSockLoginListen()
		{

			@Override
			public void RLibDLGSockLoginListen_OnTestPlay() {
				_mDlgLogin	=	null;
				// Test play runs without the server: a reset with null input is fed in locally, so
				// the game enters STATE_NOTE.
				_mWEB.TestModeStart();
				mWEBCmdRunGameReset(null);
			}

			@Override
			public void RLibDLGSockLoginListen_OnNew() {
				mWEBSendDeposit(null);
				_mDlgLogin	=	null;
			}

			@Override
			public void RLibDLGSockLoginListen_OnLogin(String inUser,
					String inPass, boolean inIsAutoLogin) {
				_mSock.Open(inUser, inPass, inIsAutoLogin);
				_mDlgLogin	=	null;
			}

			@Override
			public void RLibDLGSockLoginListen_OnExit() {
				_mDlgLogin	=	null;
			}

			@Override
			public void RLibDLGSockLoginListen_OnClose(int inLanguage) {
				_mDlgLogin	=	null;
				mCheckLoadLanguage(inLanguage);
			}
			
		};
	

	
	
	
	
	public RGameRun(	REngineListen inListen,
						RLibSystemMessage	inMSG,
						RUI	inUI,
						final RSockClient	inSock)
	{
		super(inListen,inUI);
		
		_mHistory		=	new RGameHistory(inUI);
		_mGameOption	=	new RLibSystemOption(_mOptionListen,inUI,inMSG);

		
		_mSock	=	inSock;
		_mMSG	=	inMSG;
		
		_mCard.Start();

		
		// mState logs through _mMSG, so _mMSG must be assigned before this call. Starting in
		// G_INIT makes the first frame after loading run mStateRunInit.
		mState(RState.G_INIT);
	}
	

	
	@Override
	public void RProc_Start() {
		// Starting, and likewise resetting, re-enters the loader at step 1, which clears the
		// texture buffer and reloads every image.
		_mLoading	=	1;	
	}
	@Override
	public void RProc_Run() {
		// While loading, each frame loads one chunk and draws the progress bar. _mTime does not
		// advance, so state timelines only start once loading ends.
		if(_mLoading!=0){
			mLoading();
			mRenderLoading();
		}else{
			_mTime	+=	_mUI.Time();
			
			// A pending language change is applied before drawing, so this frame already uses the
			// new images.
			if(_mIsLoadLanguage){
				mLoadLanguage();
			}
			
			// Drawing comes before mRun, so the state logic inside mRender acts on messages
			// received during the previous frame.
			mRender();
			mRun();
		}
	}
	@Override
	public void RProc_End() {
		super.RProc_End();
	}
	@Override
	public void RProc_Reset() {
		_mLoading	=	1;//重新loading
		super.RProc_Reset();
	}
	/**
	 * Entering a state resets its sub-step and timer, so every state's timeline starts at 0. The
	 * state number is also logged.
	 */
	private void mState(int	inState){
		_mState			=	inState;
		_mStateInit		=	inState;
		_mState2		=	0;
		_mTime			=	0;
		_mMSG.SendDebug("State:"+_mState);
	}
	/**
	 * Draws the loading background and one bar segment per step, side by side. After step 3,
	 * _mLoading is 4 and four segments are drawn at x = 0 to 3 bar widths. After the last step the
	 * images are null and nothing is drawn.
	 */
	private void mRenderLoading(){
		if(_miLoading0!=null){
			_mD3D.Clear();
			_mD3D.Begin2D();
			_miLoading0.Render(0, 0);
			for(int i=0;i<_mLoading;i++){
				_miLoading1.Render(_miLoading1.TexWidth()*i, 0);
			}
			_mD3D.End2D();
		}		
	}
	public void OnOption(){
		_mGameOption.OnOption();
	}
	/**
	 * Option timing runs only while logged in. Taps reach the options only when no login dialog is
	 * open, so one tap is not handled by both.
	 */
	private void mRenderOption(){
		if( _mSock.IsLogin() ){
			_mGameOption.RunTime(_mUI.Time());	
		}
		if( _mUI.BN0UP() ){
			if(_mDlgLogin==null){
				_mGameOption.HitTest(_mUI.X(), _mUI.Y());
			}
		}

		_mGameOption.SetPing(_mSock.Ping(_mUI.Time(),5000));
		_mGameOption.Render();
	}
	private void mDebug(){
	}
	private void mSendDebug(String	inText){
	}
	
	
	/**
	 * Shows the error as a toast, then opens the login dialog unless one is already open.
	 */
	public void ShowLogin(String	inErrorStr){
		
		_mMSG.SendToast(inErrorStr);
		mWEBShowLogin();
	}

	/**
	 * Creates at most one dialog at a time, prefilled with the socket's stored user and password
	 * and the current language; listener callbacks clear _mDlgLogin when it closes.
	 */
	private void mWEBShowLogin(){
		if(_mDlgLogin==null){
			_mDlgLogin	=	new RLibSystemLogin(	_mSockLoginListen
													,_mMSG
													,_mListen.GetActivity()
													,_mUI.GetRootView()
													,_mListen.LoadCSV("point/RGameLogin.csv")
													,_mD3D
													,_mListen.FileListen()
													,_mSock.User()
													,_mSock.Pass()
													,_mGameOption.GetLanguage()
													);
		}
	}
	/**
	 * Renders the open dialog and routes taps to it. mRender calls this last, so the dialog draws
	 * over the table.
	 */
	private void mWEBLoginRender(){
		if(_mDlgLogin!=null){
			_mDlgLogin.Render(_mUI.Time());
			if(_mUI.BN0UP()){
				_mUI.PlayBN();
				_mDlgLogin.HitTest(_mUI.X(),_mUI.Y());
			}
		}
	}
	/**
	 * With no link and a default URL, the login dialog is forced. Otherwise the socket's deposit
	 * URL is used, falling back to inDefaultHttp when it is empty, and nothing opens if both are
	 * missing. OnNew passes null, so an unlinked socket goes straight to the URL lookup.
	 */
	private void mWEBSendDeposit(String	inDefaultHttp)
	{
		if( _mSock.IsLink()==false&&inDefaultHttp!=null){
			mWEBShowLogin();	//如果沒連接主機 , 就強制登入
		}else{
			String	http	=	_mSock.GetDeposit();
			if(JMM.strIsEmpty(http)){
				http	=	inDefaultHttp;
			}
			
			if(http!=null){
				_mMSG.SendLinkTo(http);
			}
		}
	}
	/**
	 * Requests history data when linked; otherwise the player is asked to log in first.
	 */
	private void mWEBSendData()
	{
		if(_mSock.IsLink()==false){
			mWEBShowLogin();
		}else{
			_mSock.Send(RSockCMD.MMGAME_DATA);
		}
	}
	
	private void mWEBSendReset()
	{
		_mSock.Send(RSockCMD.MMGAME_RESET);
	}
	

	/**
	 * Clears per-hand state: run times and modes, card colours (set to -1), the round's win, the
	 * hand, the pending bet and the double flag. It runs in G_INIT, before each new bet and after
	 * GAME_NEXT.
	 */
	private void mInitGame(){
		JMM.InitInt(_mCardRunTime		);	
		JMM.InitInt(_mCardRunMode		);
		JMM.InitInt(_mCardColor,-1);
		
		_mWEB.InitWin();
		_mCard.Init();

		_mNoteSet	=	0;
		
		_mIsPlayDouble	=	false;

	}
	private	float mTimePi(int inMax){
		return _mTime>inMax ? 1 : JMM.getpi(inMax,_mTime);
	}
	private	float mTimePiinv(int inMax){
		return _mTime>inMax ? 0 : 1-JMM.getpi(inMax,_mTime);
	}

	private void mInitNote(){
	}
	/**
	 * The payout sound plays only for a positive win score.
	 */
	private void mGameEnd()
	{
		if(_mWEB.GetWinScore()>0){//贏分
			_mUI.PlayMoney();
		}
		
		mDebug();
	}
	/**
	 * Loads textures in steps, one step per call. Images are looked up by key in RGame.csv, which
	 * is cached in _mCSV across steps and released at the end. Each step increments _mLoading. The
	 * default case removes the loading images and sets _mLoading to 0, which ends loading. Step 5
	 * loads nothing and only advances the bar.
	 */
	private void mLoading()
	{
		
		
		JMMInterface.IFile			pIFile			=	null;
		JOpenGLTextureBuffer		pTextureBuffer	=	null;
		JMMStringArray				pCSV			=	null;
		
		pIFile			=	_mListen.FileListen();
		pTextureBuffer	=	_mD3D.GetTextureBuffer();
		pCSV			=	_mCSV;		
		if(pCSV==null){
			pCSV		=	_mListen.LoadCSV("point/RGame.csv");
			_mCSV		=	pCSV;
		}
		
		switch(_mLoading){
		case 1:
			// The buffer is cleared next, so the old backgrounds are dropped here. That keeps
			// mLoadLanguage from removing a texture that is already gone.
			_miBase00	=	null;
			_miDoubleBase	=	null;
			pTextureBuffer.RemoveAll();
			System.gc();
			
			// The loading images are created after the buffer is cleared, so they survive until
			// the final step.
			_miLoading0	=	JOpenGLImageBig.CreateImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "LOADING_00");
			_miLoading1	=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "LOADING_01");
			
			break;
		case 2:
			_mGameOption.LoadImage16(pTextureBuffer, _mListen.LoadCSV("point/RGameOption.csv"),_mListen.LoadCSV("point/RGameOptionHelp.csv"), pIFile);
			
			_miBaseLight		=	JOpenGLImageBig.CreateImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "BACK_LIGHT");
			
			// Language-specific images load here as part of the loader; later changes reuse
			// mLoadLanguage from RProc_Run.
			mLoadLanguage();
			
			break;
		case 3:
			_miRateMath		=	JOpenGLImageArray.CreateCartoon16(pTextureBuffer, pCSV, pIFile, "RATE_MATH_IMAGE", 10);
			
			for(int i=0;i<_miRateMathPos.length;i++){
				_miRateMathPos[i]	=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, pIFile, String.format("RATE_MATH_%02d", i));
			}
			
			_miNoteBN			=	JOpenGLImageArray.Create16(pTextureBuffer, pCSV, pIFile, "NOTE_BN_%02d", DOUBLE_BN);
			// Note button 3 starts out selected; mGameStartBN cycles the selection from there.
			_miNoteBN.SetSel(3);
			
			
			break;
		case 4:
			_miCard				=	JOpenGLImageArray.CreateCartoon16(pTextureBuffer, pCSV, pIFile, "CARD_IMAGE", CARD_NUM);	//載入CARD區景圖案集合
			for(int i=0;i<_miCardPos.length;i++){
				_miCardPos[i]		=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, pIFile, String.format("CARD_POS_%02d", i));//位置
			}
			break;
		case 5:
			break;
		case 6:
			

			_miUserMath			=	JOpenGLImageArray.CreateCartoon16(pTextureBuffer, pCSV, pIFile, "USER_MATH", 55);
			

			_miUserScore		=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, pIFile, "USER_SCORE_POS");
			_miUserWin			=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, pIFile, "USER_WIN_POS");
			_miUserNote			=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, pIFile, "USER_NOTE_POS");
			
			break;
		case 7:
			
			_mHistory.LoadImage(pTextureBuffer, _mListen.LoadCSV("point/RGameHistory.csv"), pIFile);
			
			_miDoubleWinBack	=	JOpenGLImageBig.CreateImage16(pTextureBuffer, pCSV, pIFile, "DOUBLE_WIN_BACK");
			_miDoubleWinPos		=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, pIFile, "DOUBLE_WIN_POS");
			
			break;
		default:
			// The loading bar's texture is removed from the buffer, while the background reference
			// is only dropped.
			_miLoading1.RemoveTexture(pTextureBuffer);
			
			_miLoading1			=	null;
			_miLoading0			=	null;
			
			// Setting 0 ends loading, and RProc_Run switches to the game loop on the next frame.
			_mLoading	=	0;
			mSendDebug(null);
			

			_mCSV.Release();
			_mCSV	=	null;
			System.gc();
			
			return ;
		}
		_mLoading++;	
		mSendDebug(String.format("loading:%d",_mLoading));
	}

	/**
	 * Reloads only when the dialog's language differs from the current one.
	 */
	private void mCheckLoadLanguage(int inLanguage){
		if(inLanguage!=_mGameOption.GetLanguage()){
			_mGameOption.SetLanguage(inLanguage);
			_mIsLoadLanguage	=	true;
		}
	}
	/**
	 * _mCSV is null once loading ends, so a separate copy of RGame.csv is loaded here and released
	 * at the end. The old background and double-round textures are removed first. Language 0 or 1
	 * then loads its own image set; any other value loads none.
	 */
	private void mLoadLanguage(){
		JMMStringArray				pCSV			=	null;
		JOpenGLTextureBuffer		pTextureBuffer	=	null;
		JMMInterface.IFile			pIFile			=	null;
		
		pCSV			=	_mListen.LoadCSV("point/RGame.csv");
		pTextureBuffer	=	_mD3D.GetTextureBuffer();
		pIFile			=	_mListen.FileListen();
		int language	=	_mGameOption.GetLanguage();
		if(_miBase00!=null){
			_miBase00.RemoveTexture(pTextureBuffer);
		}		
		if(_miDoubleBase!=null){
			_miDoubleBase.RemoveTexture(pTextureBuffer);
		}		
		if(0==language){
			_miBase00			=	JOpenGLImageBig.CreateImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "BACK_00");
			for(int i=0;i<PAD_NUM;i++){
				_miPadBN[i]			=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), String.format("PAD_BN_%02d",		i));		
			}
			_miDoubleBase		=	JOpenGLImageBig.CreateImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "DOUBLE_BACK_C");
			for(int i=0;i<DOUBLE_BN;i++){
				_miDoubleBN[i]			=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), String.format("DOUBLE_%02d",		i));		
			}
			
			_miWinItemBack		=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "WIN_ITEM_BACK_C");
			
			for(int i=0;i<_miWinItemText.length;i++){
				_miWinItemText[i]	=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), String.format("WIN_ITEM_TEXT_%02d",i));
			}
			for(int i=0;i<_miWinItemPairText.length;i++){
				_miWinItemPairText[i]	=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), String.format("WIN_ITEM_PAIR_TEXT_%02d",i));
			}
			_miWinItemMathPos	=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "WIN_ITEM_MATH_POS");
			_miHold				=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "HOLD_C");
			
			_miFreeGame			=	JOpenGLImageBig.CreateImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "FREE_GAME_C");
		}

		// Language 1 uses the _E variants of the same keys, filling the same fields.
		if(1==language){
			_miBase00			=	JOpenGLImageBig.CreateImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "BACK_E_00");
			for(int i=0;i<PAD_NUM;i++){
				_miPadBN[i]			=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), String.format("PAD_BN_E_%02d",		i));		
			}
			_miDoubleBase		=	JOpenGLImageBig.CreateImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "DOUBLE_BACK_E");
			for(int i=0;i<DOUBLE_BN;i++){
				_miDoubleBN[i]			=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), String.format("DOUBLE_E_%02d",		i));		
			}
			
			_miWinItemBack		=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "WIN_ITEM_BACK_E");
			
			for(int i=0;i<_miWinItemText.length;i++){
				_miWinItemText[i]	=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), String.format("WIN_ITEM_TEXT_E_%02d",i));
			}
			for(int i=0;i<_miWinItemPairText.length;i++){
				_miWinItemPairText[i]	=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), String.format("WIN_ITEM_PAIR_TEXT_E_%02d",i));
			}
			_miWinItemMathPos	=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "WIN_ITEM_MATH_E_POS");
			_miHold				=	JOpenGLImage.NewImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "HOLD_E");
			
			_miFreeGame			=	JOpenGLImageBig.CreateImage16(pTextureBuffer, pCSV, _mListen.FileListen(), "FREE_GAME_E");
		}

		pCSV.Release();
		_mIsLoadLanguage	=	false;
	}
	
	private void mRun(){
		mRunWEB();
	}
	/**
	 * Draws one frame from back to front: background, cards, rate table, the state layer (which
	 * also runs the state logic), bet buttons, double overlay, scores, options, history, and
	 * finally the login dialog on top.
	 */
	private void mRender(){
		
		
		JOpenGLDevice		pD3D		=	_mD3D;
		
		pD3D.Clear();
		
		pD3D.Begin2D();
			mRenderBack();		//背景
			mRenderCard();				//手上卡片
			
			mRenderRate();	//賠率string		
			mRenderProc();

			mRenderNote();				//下注選項
			mRenderDouble();			//倍率選項

			
			mRenderUserMath();//user分數

			
			mRenderAuto();
			
			
			
			mRenderOption();
			_mHistory.Render();
			mWEBLoginRender();
		pD3D.End2D();

		pD3D.Present();
	}

	/**
	 * The free-game overlay marks play while not logged in.
	 */
	private void mRenderBack(){		
			_miBase00.Render(0,0);
			if(_mSock.IsLogin()==false){
				_miFreeGame.Render(0, 0);	
			}
	}
	/**
	 * Overlay shown while a double round is active. It draws the chosen button when _mDoubleSel is
	 * in range, plus the current win at _miDoubleWinPos.
	 */
	private void mRenderDouble(){
		if(_mIsPlayDouble){
			
			_miDoubleBase.Render(0,0);
			if(_mDoubleSel>=0&&_miDoubleBN.length>_mDoubleSel){
				_miDoubleBN[_mDoubleSel].Render();
			}
			_miDoubleWinBack.Render(0, 0);
			_miUserMath.RenderMath(_miDoubleWinPos.L(),_miDoubleWinPos.T(),_miDoubleWinPos.R(), ""+_mWinScore);
			
		}
	}
	
	/**
	 * After WinCardSort, winning cards fill the slots left to right at full size on the row of
	 * slot 0. Other cards are greyed and drawn at half size from x 1100 leftward in steps of 90 at
	 * y 553, so the second losing card lands at x 1010. Cards with id 0 or less are skipped.
	 */
	private void mRenderWinCard(){
		int							x,y;	
		int							id;
		int							win		=	0;
		int							lose	=	0;
		
		_mCard.WinCardSort();
		
		for(int i=0;i<C_NUM;i++){
			id		=	_mCard.GetAt(i).Id();
			if(id>0){
				if(_mCard.IsWinCard(i)){
					x		=	_miCardPos[win].X();
					y		=	_miCardPos[0].Y();
					_miCard.GetAt(id).RenderScale(x, y,1,1);
					win++;
				}else{
					_mD3D.DisableColorPoint();
					_mD3D.SRSTFactor(0xFFA0A0A0);
					x		=	1100-lose*90;
					
					y		=	553;
					_miCard.GetAt(id).RenderScale(x, y,0.5f,0.5f);
					_mD3D.EnableColorPoint();
					_mD3D.SRSTFactor();
					lose++;
				}
			}
		}
	}
	
	private void mAddSprite(){
		
	}
	
	/**
	 * True only when every card's run time has reached the target for its mode (-200, 200 or 0),
	 * meaning all flip animations have finished.
	 */
	private	boolean	mIsCardRunEnd(){
		for(int i=0;i<_mCardRunMode.length;i++){
			int		pi	=	_mCardRunTime[i];
			switch(_mCardRunMode[i]){
			case	-1:if(pi!=-200){return false;}break;
			case	1:if(pi!=200){return false;}break;
			default:
				if(pi!=0){return false;}
			}
		}
		return true;
	}
	/**
	 * Moves card i's run time toward its mode's target by the frame's elapsed ticks and clamps it
	 * so it stops exactly on the target. At 16 ticks per frame, a flip from 0 to 200 takes 13
	 * frames, the last one clamped. A positive value draws the card face with a width scale from
	 * JMM.getpi over 200, a negative value draws id 0 (the back), and 0 draws nothing. Held cards
	 * get a tint and the hold mark.
	 */
	private void mRenderCard(int i,JOpenGLImage	inPos){
		float		scaleX,scaleY;
		int			id;
		int			target;
		int			dir		=	_mCardRunTime[i];
		int			runT	=	_mUI.Time();
		switch(_mCardRunMode[i]){
		case -1:	target	=	-200;	break;
		case 1:		target	=	200;	break;
		default:	target	=	0;break;
		}
			
		// Flip speed is halved when WinId is 7 or more and _mLastOpenIndex is at least 4.
		if( 4<=_mLastOpenIndex && _mCard.WinId()>=7 ){
			runT	=	runT/2;
		}
		
		// While _mLastOpenTime is positive, this card stays still and only the counter runs down.
		if( i==_mLastOpenCard && _mLastOpenTime>0 ){
			if( _mLastOpenTime%100 < 50){
			}
			_mLastOpenTime	-=	_mUI.Time();
		}else if(target>dir){
			dir	+=	runT;
			if(target<dir){
				dir	=	target;
			}
		}else if(target<dir){
			dir	-=	runT;
			if(target>dir){
				dir	=	target;
			}
		}

		_mCardRunTime[i]	=	dir;
		
		if(dir!=0){
			if(dir>0){
				scaleX		=	JMM.getpi(	200,		dir,0);
				
				id			=	_mCard.GetAt(i).Id();
			}else{
				scaleX		=	JMM.getpi(	200,	-dir,	0	);
				id			=	0;
			}
			scaleY	=	1;
			
			if(_mCard.GetAt(i).IsHold()){
				
				_mD3D.DisableColorPoint();
				_mD3D.SRSTFactor(0xFFFFB0B0);
				_miCard.GetAt(id).RenderScale(inPos.X(),inPos.Y(),scaleX,scaleY);
				_mD3D.SRSTFactor();
				_mD3D.EnableColorPoint();
				_miHold.Render(inPos.X(),inPos.Y());
			}else{
				_miCard.GetAt(id).RenderScale(inPos.X(),inPos.Y(),scaleX,scaleY);
			}
		}
	}
	/**
	 * Cards without a face are drawn first and faced cards second, so where they overlap the faced
	 * cards end up on top.
	 */
	private void mRenderCard(){
		
		for(int i=0;i<C_NUM;i++){//先畫沒有牌面的牌
			if(_mCard.GetAt(i).Id()<=0){
				mRenderCard(i,_miCardPos[i]);
			}
		}
		for(int i=0;i<C_NUM;i++){//再畫有牌面的牌
			if(_mCard.GetAt(i).Id()>0){
				mRenderCard(i,_miCardPos[i]);
			}
		}
	}
	/**
	 * Shows each rate slot's payout as RConfig.RATE[i] times the bet. The bet is _mWEB.UserNote()
	 * plus the pending _mNoteSet, scaled by 10/_mCoinRate when a rate is set. For example, a bet
	 * of 50 at rate 5 shows as 100, and a RATE of 2 then shows 200. Slots whose RATE is 0 or less
	 * stay blank.
	 */
	private void	mRenderRate(){
		int	note	=	(int)(_mWEB.UserNote()+_mNoteSet);
		if(_mCoinRate>0){
			note	=	note*10/_mCoinRate;
		}
		for(int i=0;i<_miRateMathPos.length;i++){
			int		w	=	RConfig.RATE[i];
			if(w>0){
				JOpenGLImage pos	=	_miRateMathPos[i];
				_miRateMath.RenderMath(pos.X(), pos.Y(),pos.R(), "%d",w*note);
			}
		}
	}
	/**
	 * For any WinId above 0, draws the notice back, the win from _mWEB.GWinI() and the text image
	 * at that WinId. WinId 1 also gets a pair label picked by GetWinPair(): 11, 12, 13 and 1 map
	 * to labels 0 to 3, and other values add no label.
	 */
	private void mRenderWinText(){
		int winid	=	_mCard.WinId();
		if(winid>0){
			_miWinItemBack.Render();
			
			JOpenGLImage	pos	=	_miWinItemMathPos;
			_miUserMath.RenderMath(pos.X(),pos.Y(),pos.R(),""+_mWEB.GWinI());
			
			if( 1 <= winid){
				_miWinItemText[winid].Render(0, 0);	
			}
			if( 1 == winid ){
				int		pairId	=	_mCard.GetWinPair();
				switch(pairId){
				case 11:
					_miWinItemPairText[0].Render(0, 0);
					break;
				case 12:
					_miWinItemPairText[1].Render(0, 0);
					break;
				case 13:
					_miWinItemPairText[2].Render(0, 0);
					break;
				case 1:
					_miWinItemPairText[3].Render(0, 0);
					break;
				}
			}
		}
	}
	private void mRenderNote(){
		_miNoteBN.RenderSel();
	}
	/**
	 * The win amount shows only for a winning hand in GAME_END or GAME_DOUBLE. The bet is scaled
	 * by 10/_mCoinRate like the rate table, computed as a long so that multiplying by 10 does not
	 * wrap, and not drawn when there is no coin rate.
	 */
	private void mRenderUserMath(){
		JOpenGLImage		pos;

		
		//積分數字
		pos	=	_miUserScore;
		_miUserMath.RenderMath(pos.X(),pos.Y(),pos.R(),""+_mWEB.GetScoreI());
		
		if(_mCard.IsWin()){
			if( _mState == RState.GAME_END || _mState == RState.GAME_DOUBLE ){ 
				pos		=	_miUserWin;
				_miUserMath.RenderMath(pos.X(),pos.Y(),pos.R(),""+_mWinScore);
			}
		}
		

		
		pos	=	_miUserNote;
		if(_mCoinRate>0){
			_miUserMath.RenderMath(pos.X(),pos.Y(),pos.R(),""+10*(long)(_mWEB.UserNote()+_mNoteSet)/_mCoinRate);
		}
	}
	/**
	 * Blink timer for mRenderWinLight, kept between 0 and 999.
	 */
	private int			_mWinLightTime	=	0;
	/**
	 * Blinks a light under the rate slot of the current WinId. _mWinLightTime wraps at 1000, and
	 * the light is drawn with additive blending while the timer is above 500, so it is lit for
	 * half of each cycle.
	 */
	private void mRenderWinLight(){
		int id	=	_mCard.WinId();
		if(id>0){
			float			win			=	_mWEB.GetWinScore();
			float			coinScore	=	0;//給分
			if(_mCoinRate>0){
				coinScore	=	10.0f*win/_mCoinRate;
			}
			JOpenGLImage	pos			=	_miRateMathPos[id]; 
			
			_mWinLightTime	+=	_mUI.Time();
			_mWinLightTime	=	_mWinLightTime%1000;
			if(_mWinLightTime>500){
				_mD3D.SRSBlendOneOne();
				_miBaseLight.Render(0, pos.B());	//光效
				_mD3D.SRSBlend();
			}
			
		}
	}
	private boolean	mIsAuto(){
		return _mIsAuto;
	}
	private void mRenderAuto(){
	}
	
	/**
	 * Draws the pressed look of a pad button while the finger is down or held over it.
	 */
	private void mRenderPadBNHitTest(int	inPadBNIndex){
		if(_mUI.BN0Down()||_mUI.BN0Ing()){
			if( _miPadBN[inPadBNIndex].HitTest(_mUI.X(), _mUI.Y()) ){
				_miPadBN[inPadBNIndex].Render();
			}
		}
	}
	
	/**
	 * Drains every queued socket message each frame. Each message is matched against the known
	 * command prefixes in turn, and the rest of the string goes to the matching handler; messages
	 * with no known prefix are only logged. Every message is sent to the debug channel along with
	 * the web state.
	 */
	private void mRunWEB(){
		while(true){
			String	str		=	_mSock.GetRecv();
			if(str==null){
				return;
			}else{
				String recv	=	RSockCMD.MMGAME_RESET;//重新取得資料
				if(str.indexOf(recv)==0){
					mWEBCmdRunGameReset(str.substring(recv.length()));
				}else{	
					recv	=	RSockCMD.MMGAME_DATA;//取得歷史資料
					if(str.indexOf(recv)==0){
						mWEBCmdRunGameData(str.substring(recv.length()));
					}else{	
						recv	=	RSockCMD.MMGAME_NOTE;//下注
						if(str.indexOf(recv)==0){
							mWEBCmdRunGameNote(str.substring(recv.length()));
						}else{	
							recv	=	RSockCMD.MMGAME_HOLD;//押牌
							if(str.indexOf(recv)==0){
								mWEBCmdRunGameHold(str.substring(recv.length()));
							}else{	
								recv	=	RSockCMD.MMGAME_DOUBLE;//倍率
								if(str.indexOf(recv)==0){
									mWEBCmdRunGameDouble(str.substring(recv.length()));
								}else{	
									recv	=	RSockCMD.MMTABLE_BONUS;//彩金
									if(str.indexOf(recv)==0){
										mWEBCmdRunGameBonus(str.substring(recv.length()));
									}else{	
										recv	=	RSockCMD.MMTABLE_THIS;
										if(str.indexOf(recv)==0){
											mWEBCmdRunTableThis(str.substring(recv.length()));
										}
									}
								}
							}
						}
					}
				}
			}
			_mMSG.SendWEBDebug(str+"\r\n"+_mWEB.Debug());
		}
	}		
	/**
	 * Starts a new round: clears the double choice, plays the start sounds and opens betting. Test
	 * mode calls this with null.
	 */
	private void mWEBCmdRunGameReset(String		inStr){
		_mWEB.mWEBCmdRunGameReset(inStr);
		
		_mDoubleSel	=	-1;
		_mUI.PlayGame();
		_mUI.PlayReady();
		mState(RState.STATE_NOTE);
		
	}
	/**
	 * The dealt hand is parsed into _mCard and copied to _mCardBase, and the pending bet is
	 * cleared once the deal arrives.
	 */
	private void mWEBCmdRunGameNote(String		inStr){
		_mWEB.mWEBCmdRunGameNote(_mCard, inStr);
		_mCardBase.SetCard(_mCard);
		_mNoteSet		=	0;

		mState(RState.GAME_START);

	}
	/**
	 * The server's replacement hand goes to _mCardBase, and STATE_OPEN then reveals it into _mCard
	 * one card at a time.
	 */
	private void mWEBCmdRunGameHold(String		inStr){
		_mWEB.mWEBCmdRunGameHold(_mCardBase,inStr);
		mState(RState.STATE_OPEN);
	}	
	/**
	 * A non-null error from parsing the data is shown as a toast.
	 */
	private void mWEBCmdRunGameData(String		inStr){
		String	err	=	_mWEB.mWEBCmdRunGameData(inStr);
		if(err!=null){
			_mMSG.SendToast(err);
		}
	}
	/**
	 * Parses opened cards into _mCard. If ShowCount becomes 2, the bet is reset, _mNoteExit keeps
	 * the base bet and the flips restart from the beginning. Otherwise play resumes in the flip-up
	 * phase with the timer set to (count-1)*OPEN_TIME, where count is ShowCount before parsing;
	 * count 3 gives 200, and cards 0 to 2 turn up at once.
	 */
	private void mWEBCmdRunGameOpen(String		inStr){
		int		count	=	_mWEB.ShowCount();
		_mWEB.mWEBCmdRunGameOpen(_mCard,inStr);
		if(2==_mWEB.ShowCount()){
			_mNoteSet		=	0;
			_mNoteExit		=	(int)_mWEB.UserNoteBase();

			mState(RState.GAME_START);
		}else{
			mState(RState.GAME_START);
				
			_mState2	=	1;
			_mTime	=	(count-1)*OPEN_TIME;
		}
	}			
	/**
	 * The double result turns card DOUBLE_CARD face up and returns to GAME_END, with the
	 * double-win sound for a positive win.
	 */
	private void mWEBCmdRunGameDouble(String		inStr){
		_mWEB.mWEBCmdRunGameDouble(_mCard, inStr);
		_mCardRunMode[DOUBLE_CARD]	=	1;
		mState(RState.GAME_END);
		if(_mWEB.GetWinScore()>0){
			_mUI.PlayDoubleWin();//DOUBLE_WIN
		}
	}
	/**
	 * Takes one field of the comma-separated payload with JMM.strchr16 and, when it is present,
	 * stores it as the JB score.
	 */
	private void mWEBCmdRunGameBonus(String		inStr){
		String	str	=	JMM.strchr16(inStr,1,',');
		
		if(str!=null){
			_mWEB.SetJBScore(JMM.atoi(str));
		}
	}
	private void mWEBCmdRunTableThis(String		inStr){
		_mWEB.mWEBCmdThis(inStr);
	}
	
	/**
	 * Runs the current state's logic and drawing once per frame. G_NULL has no case, so the game
	 * idles there until a server reply changes the state.
	 */
	private void mRenderProc(){
		switch(_mState){
		case RState.G_INIT:mStateRunInit();break;
		case RState.G_RESET:mStateRunReset();break;
		case RState.STATE_NOTE:mStateRunNote();break;
		case RState.STATE_HOLD:mRenderStateHold();break;
		case RState.STATE_OPEN:mRenderStateOpen();break;
		case RState.GAME_DOUBLE:mRenderStateGameDouble();break;
		case RState.GAME_START:
			mRenderGameStart();
			break;
		case RState.GAME_END:
			mRenderStateGameEnd();
			break;
		case RState.GAME_NEXT://next game
			mRenderStateGameNext();
			break;
		}
	}
	private void mStateRunInit(){
		mInitGame();

		mState(RState.G_RESET);
	}
	/**
	 * Clears the round's win, asks the server for a reset and waits in G_NULL. When not logged in,
	 * the reset reply is faked so the round starts at once.
	 */
	private void mStateRunReset()
	{
		_mWEB.InitWin();


		mWEBSendReset();
		
		mState(RState.G_NULL);
		
		if(_mSock.IsLogin()==false){
			mWEBCmdRunGameReset(null);	//如果沒有登入, 當作登入過 , 強制繼續執行
		}
	}
	/**
	 * mCheckCoin returns false, so betting input is handled whenever auto mode is off.
	 */
	private void mStateRunNote(){
		if(mCheckCoin()==false){
			if(mIsAuto()==false){
				mGameStartBN();
			}
			
			mRenderPadBNHitTest(0);
		}	
	}
	/**
	 * Pad button 9 cycles the note selection and wraps to 0 after the last one (with 8 buttons, 7
	 * goes to 0); pad button 0 places the bet.
	 */
	private void	mGameStartBN(){
		if(_mUI.BN0UP()){
			int	x	=	_mUI.X();
			int	y	=	_mUI.Y();
			
			JOpenGLImage pos	=	_miPadBN[9];
			if(pos.HitTest(x, y)){
				int n	=	_miNoteBN.GetSel()+1;//從0開始
				if(n>=_miNoteBN.GetCount()){
					_miNoteBN.SetSel(0);
				}else{
					_miNoteBN.SetSel(n);
				}
			}
			
			if(_miPadBN[0].HitTest(x, y)){
				mWEBNote();
			}
		}
	}
	/**
	 * The bet is the coin rate times the table minimum, falling back to _mNoteExit and then to the
	 * minimum when that is 0, and never below the minimum. It is placed only if the score covers
	 * it, then capped at the table maximum: minimum 10 and rate 5 give 50, which is refused with a
	 * score of 40. Logged in, the bet is sent and the game waits in G_NULL; otherwise a test hand
	 * is dealt at once.
	 */
	private void	mWEBNote(){
		int		n	=	_miNoteBN.GetSel();
		_mCoinRate	=	_miNoteBN.GetAt(n).R();
		int		note=	_mCoinRate*_mWEB._mTableMin;
		if(note==0){
			note	=	_mNoteExit;
		}
		if(note==0){
			note	=	_mWEB._mTableMin;
		}
		
		note	=	Math.max(_mWEB._mTableMin,note);
		
		if(note!=0&&note<=_mWEB.GetScoreI()){//如果有足夠金錢
			
			if(note>_mWEB._mTableMax){
				note	=	_mWEB._mTableMax;
			}
			
			mInitGame();
			
			
			
			
			_mNoteSet	=	note;
			_mUI.PlayBN();
			mState(RState.G_NULL);
			if(_mSock.IsLogin()){
				String cmd	=	String.format("%s%d,%d",	RSockCMD.MMGAME_NOTE	,	0,	note);
				_mSock.Send(cmd);
			}else{
				_mWEB.TestGameStart(_mCard, note);
				_mCardBase.SetCard(_mCard);
				_mNoteSet		=	0;

				mState(RState.GAME_START);

			}
		}
	}
	
	
		
	private boolean	mCheckCoin(){
		return false;
	}
	/**
	 * The open-card sound plays once per card index. _mOpenSoundIndex remembers the last one played.
	 */
	private void	mPlayOpenCard(int inN){
		if(inN<C_NUM){
			if(_mOpenSoundIndex!=inN){
				_mOpenSoundIndex	=	inN;
				_mUI.PlayShowCard(true);
			}
		}
	}
	/**
	 * Deal animation in two phases. Phase 0 turns card _mTime/OPEN_TIME face down, one card per
	 * 100 ticks, and after five cards resets the timer. Phase 1 turns cards 0 to n face up; at 250
	 * ticks that is cards 0 to 2. When n reaches C_NUM the hand moves to STATE_HOLD. n starts as
	 * _mOpenSoundIndex, so the sound call does nothing outside these phases.
	 */
	private void mRenderGameStart()
	{
		int		n	=	_mOpenSoundIndex;
		
		
		if(_mState2==0){
			n	=	_mTime/OPEN_TIME;
			_mShowIndex	=	n;
			if(_mShowIndex>=C_NUM){
				_mTime	=	0;
				_mState2=	1;
				_mShowIndex	=	C_NUM;
			}else{
				_mCardRunMode[_mShowIndex]	=	-1;//open card
			}			
		}else
		if(1==_mState2){
			n	=	_mTime/OPEN_TIME;
			if(n>=C_NUM){
				
				mState(RState.STATE_HOLD);
			}else{
				for(int i=0;i<=n;i++){
					_mCardRunMode[i]	=	1;
				}
			}	
		}
		if(n>=0&&n<C_NUM){
			mPlayOpenCard(n);
		}
		
	}
	/**
	 * A tap on a card slot toggles that card's hold, using the card-back image as the hit area at
	 * each slot. Pad 6 clears all holds, and pad 0 deals.
	 */
	private void mRenderStateHold()
	{
		mRenderPadBNHitTest(1);
		mRenderPadBNHitTest(0);
		if(_mUI.BN0UP()){
			
			int		x	=	_mUI.X();
			int		y	=	_mUI.Y();
			

			JOpenGLImage	card0		=	_miCard.GetAt(0);
			for(int i=0;i<C_NUM;i++){
				JOpenGLImage	pos	=	_miCardPos[i];
				if(card0.HitTest(pos, x, y)){
					_mUI.PlayBN();
					_mCard.ToggleHold(i);
					
				}
			}
			
			JOpenGLImage pos	=	_miPadBN[6];
			if(pos.HitTest(x, y)){
				_mUI.PlayBN();
				_mCard.SetAllHold(false);
			}
			
			if(_miPadBN[0].HitTest(x, y)){//deal
				mWEBHold();
				
			}
			
		}	
	}
	/**
	 * Sends the hold mask. Logged in, the game stays in this state until the MMGAME_HOLD reply
	 * arrives. In test mode the replacement is made locally from a copy of the hand, and opening
	 * starts at once.
	 */
	private void	mWEBHold(){
		String		holdCmd	=	RSockCMD.MMGAME_HOLD+_mCard.OutputHold();
		_mSock.Send(holdCmd);
		_mUI.PlayBN();
		if(_mSock.IsLogin()==false){
			_mCardBase.CopyBase(_mCard);
			_mWEB.TestGameHold(_mCardBase);
			mState(RState.STATE_OPEN);
		}
	}
	/**
	 * Opens the draw in three phases, using slow timing (400 ticks per card, 1200 to show) when
	 * WinId is 7 or more and 100 and 300 otherwise. Phase 0 turns each unheld card face down.
	 * Phase 1 turns cards face up and copies each new id from _mCardBase, after which Rate()
	 * scores the hand. Phase 2 waits out the show time, then enters GAME_END and records the
	 * history and the win; a win of 0 or less skips straight to the next game.
	 */
	private void mRenderStateOpen(){
		int		n;
		int		time		=	(_mCard.WinId()<7)?OPEN_TIME:OPEN_TIME*4;
		int		winShowTime	=(_mCard.WinId()<7)?300:300*4;
		n	=	_mOpenSoundIndex;
		
		if(_mState2==0){
			n	=	_mTime/time;
			
			if(n>=C_NUM){
				_mTime		=	0;
				_mState2	=	1;
				
				_mCard.SetAllHold(false);
				
				
			}else{
				if(_mCard.IsHold(n)==false){
					_mCardRunMode[n]	=	-1;//open card
				}
				
			}			
		}else
		if(1==_mState2){
			n	=	_mTime/time;
			if(n<C_NUM){
				for(int i=0;i<=n;i++){
					_mCardRunMode[i]	=	1;
				}
				_mCard.SetCard(n, _mCardBase.GetAt(n).Id());
			}else{
				_mTime		=	0;
				_mState2	=	2;

				_mCard.Rate();
				
			}	
		}else{
			if(_mTime>=winShowTime){
				
				
				
				mState(RState.GAME_END);
				_mUI.PlayWin(_mCard.WinId());
				_mHistory.Add(_mCard.GetCard());
				_mWinScore	=	_mWEB.GetWinScore();
				
				if(_mWEB.GetWinScore()<=0){
					mNextGame();
				}
			}
		}
		// The open sound plays only for unheld cards that are not yet fully face up.
		if(n>=0&&n<C_NUM){
			if(false==_mCard.GetAt(n).IsHold()){
				//START GAME 已經顯示過, 就不再顯示
				if(_mCardRunTime[n]<200){
					mPlayOpenCard(n);
				}
			}
		}
		
	}
	/**
	 * Shows the result. For WinId 7 or more nothing else runs during the first 3000 ticks; up to
	 * 3500 the run modes are reset so the cards fold, and after that the winning cards are laid
	 * out. Without a double offer, the next game starts after 1000 ticks. With one, auto-note
	 * jumps to GAME_NEXT once; otherwise, once all flips end, pad 0 collects and pad 5 starts the
	 * double round.
	 */
	private void mRenderStateGameEnd()
	{
		int		x	=	_mUI.X();
		int		y	=	_mUI.Y();
		
		
		if(false==_mIsPlayDouble){
			
			//贏到第7牌局以上時, 先等待之後再排列贏牌
			if( _mCard.WinId() >= 7){
				if(_mTime<=S_ERROR_TIME){
					return;
				}else{
					if(_mTime<=S_ERROR_TIME+500){
						JMM.InitInt(_mCardRunMode);
					}else{
						mRenderWinCard();
					}
				}
			}
			mRenderWinLight();	//光效
			mRenderWinText();		//贏分說明項目
		}
		mAddSprite();

		if( _mWEB.IsDouble()==false ){
			if(_mTime>=1000){
				mNextGame();
			}
		}else{//是否有開啟倍率
			
			_miPadBN[3].Render(0,0);
			_miPadBN[5].Render(0,0);

			mRenderPadBNHitTest(4);
			mRenderPadBNHitTest(6);
			
			if(_mWEB.IsRunNote()==false&&_mWEB._mIsAutoNote!=false){
				_mWEB.SetIsRunNote(true);
				mState(RState.GAME_NEXT);
				
			}else{
				if(mIsCardRunEnd()){
					_mWinScore	=	_mWEB.GetWinScore();
					if(_mUI.BN0UP()){
						_mDoubleSel	=	-1;

						if(_miPadBN[0].HitTest(x, y)){//收錢按鈕
							_mUI.PlayBN();
							mState(RState.GAME_NEXT);
						}
						
						if(_mWEB.IsDouble()){
							if(_miPadBN[5].HitTest(x, y)){
								_mIsPlayDouble	=	true;
								_mUI.PlayDouble();
								mState(RState.GAME_DOUBLE);
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Double round in sub-steps on one timer that is not reset between them. Sub-step 0 resets the
	 * run modes. After 500 ticks, sub-step 1 turns card DOUBLE_CARD face down. After 1000 ticks,
	 * sub-step 2 shows all double buttons during the first 500 ticks of every 1000. Sub-steps 3
	 * and 4 show the chosen button.
	 */
	private void mRenderStateGameDouble(){
		_miPadBN[3].Render(0,0);	//收分
		_miPadBN[5].Render(0,0);	//GOTO DOUBLE
		if(_mState2==0){
			JMM.InitInt(_mCardRunMode);
			if(_mTime>500){
				_mState2		=	1;
			}
			
		}else
		if(1==_mState2){
			_mCardRunMode[DOUBLE_CARD]	=	-1;
			JMM.InitInt(_mCardColor,-1);
			if(_mTime>1000){
				_mState2		=	2;
			}
		}else
		if(2==_mState2){
			if(_mTime%1000<500){
				for(int i=0;i<DOUBLE_BN;i++){
					_miDoubleBN[i].Render(0,0);
				}
			}
			
		}else
		if(3==_mState2){
			_miDoubleBN[_mDoubleSel].Render(0,0);
		}else
		if(4==_mState2){
			_miDoubleBN[_mDoubleSel].Render(0,0);
		}
		
		// After a choice (substate 3) the hand waits for its result: no second GE_DO.
		if(_mState2<3&&_mUI.BN0UP()){
			
			int		x	=	_mUI.X();
			int		y	=	_mUI.Y();
			
			for(int i=0;i<DOUBLE_BN;i++){
				if(_miDoubleBN[i].HitTest(x, y)){
					_mUI.PlayBN();
					mWEBDouble(i);
					
				}
			}
		}		
	}
	/**
	 * Records the choice, moves to sub-step 3 and sends it. In test mode the result is resolved at
	 * once and the game returns to GAME_END with card DOUBLE_CARD turning face up.
	 */
	private void mWEBDouble(int inIndex){
		_mDoubleSel			=	inIndex;//紀錄使用者BUTTON
		_mState2			=	3;
		
		String		cmd	=	String.format("%s%d",	RSockCMD.MMGAME_DOUBLE, inIndex);
		
		_mSock.Send(cmd);
		_mUI.PlayBN();
		JMM.InitInt(_mCardColor,-1);
		
		if(_mSock.IsLogin()==false){
			_mWEB.TestGameDouble(_mCard, inIndex);
			_mCardRunMode[DOUBLE_CARD]	=	1;
			mState(RState.GAME_END);
			if(_mWEB.GetWinScore()>0){
				_mUI.PlayDoubleWin();//DOUBLE_WIN
			}
		}
	}
	/**
	 * True when every card's run time is back at 0.
	 */
	private boolean IsCardRunTimeEnd(){
		for(int i=0;i<C_NUM;i++){
			if(_mCardRunTime[i]!=0){
				return false;
			}
		}
		return true;
	}
	/**
	 * Keeps resetting the run modes so the cards fold back to rest. Only once all run times are 0
	 * does it play the sound, pay the win and reinitialise the hand.
	 */
	private void mRenderStateGameNext(){
		JMM.InitInt(_mCardRunMode);

		if(IsCardRunTimeEnd()){
			_mUI.PlayNextGame( _mWEB.GetWinScore()>0 );
			mNextGame();
			mInitGame();
		}
	}
	/**
	 * Moves the round's win into the score, clears it and returns to G_RESET to request a new
	 * round.
	 */
	private void mNextGame(){
		_mWinScore		=	0;
		_mWEB.WinToScore();
		_mWEB.InitWin();
		mState(RState.G_RESET);
	
	}	
}
