/*
 * Holds the string commands of the socket protocol between this game client and its server,
 * grouped by a leading tag: GE_ for round actions, TE_ for table membership, LB_ and LY_ for two
 * further groups, plus a few bare status words. RSockClient.Send puts MMMSG in front of all
 * outgoing text. RSockClient.GetRecv uses MMGAME, MMMSG and MMTABLE as prefix tests to decide
 * which received lines it returns, so each group's bare tag must stay the leading part of every
 * member.
 */
package normeren.android.PK5.Engine;

public class RSockCMD {
	/**
	 * GetRecv returns any received line starting with "GE" unchanged. Every MMGAME_ command below
	 * therefore shares that prefix, and the colon separates the command from its data.
	 */
	public static final String MMGAME		= "GE";		// 遊戲
	public static final String MMGAME_START	= "GE_ST:";	// 遊戲開始
	public static final String MMGAME_DATA	= "GE_DA:";
	public static final String MMGAME_END	= "GE_ED:";	// 遊戲結束
	public static final String MMGAME_CLOSE	= "GE_CL:";
	public static final String MMGAME_DEL	= "GE_DE:"; // 遊戲
	public static final String MMGAME_NOTE	= "GE_NE:"; // 押分
	/**
	 * "GE_CLE:" differs from MMGAME_CLOSE "GE_CL:" only by the letter before the colon. A test for
	 * "GE_CL:" does not match "GE_CLE:", so both must keep their colons.
	 */
	public static final String MMGAME_CLEAR	= "GE_CLE:"; // 清除押分
	public static final String MMGAME_WIN	= "GE_WIN:"; // 得分
	public static final String MMGAME_ADD	= "GE_AE:"; // 增加押分
	public static final String MMGAME_HOLD	= "GE_HO:"; // 持有
	public static final String MMGAME_DOUBLE= "GE_DO:"; // 猜大小
	public static final String MMGAME_RESET	= "GE_RE:"; // 結算
	public static final String MMGAME_NOTEOK= "GE_NOK:"; // 押分OK
	public static final String MMGAME_MARKER_ADD = "GE_MKA:";
	public static final String MMGAME_MARKER_DEL = "GE_MKD:";
	public static final String MMGAME_MARKER_HOLD = "GE_MKH:";
	
	public static final String MMTIMEOUT = "TIMEOUT";
	public static final String MMSERVERCLOSE = "SERVERCLOSE";
	public static final String MMTEXTMESSAGE = "TTMESSAGE";
	/**
	 * Send puts this in front of outgoing text and GetRecv strips it from incoming lines. For
	 * example, Send("X") transmits "GTM:X", and a received "GTM:X" comes back as "X".
	 */
	public static final String MMMSG		= "GTM:";

	/**
	 * GetRecv uses this as a prefix test, so every TE_ command is returned whole.
	 */
	public static final String MMTABLE				= "TE";			// 訊息
	public static final String MMTABLE_NEW			= "TE_NEW";		// 發送新入的成員
	public static final String MMTABLE_THIS			= "TE_THIS";		// 取得自己的資料
	/**
	 * After login, ENUM, THIS and JOIN are sent in that order, each as "GTM:" plus the command and
	 * a trailing comma.
	 */
	public static final String MMTABLE_ENUM			= "TE_ENUM";		// 遍歷
	public static final String MMTABLE_JOIN			= "TE_JOIN";		// 加入
	public static final String MMTABLE_JOIN_ERR		= "TE_JERR";		// 加入失敗
	public static final String MMTABLE_DATA			= "TE_DATA";		// 成員資料
	public static final String MMTABLE_FIND			= "TE_FIND";		// 搜尋
	public static final String MMTABLE_CLOSE		= "TE_CLOSE";		// 退出
	public static final String MMTABLE_USER			= "TE_USER";
	public static final String MMTABLE_BONUS		= "TE_BO";		// JP累積
	public static final String MMTABLE_ISEXIT		= "TE_ISEXIT";
	public static final String MMTABLE_EXIT			= "TE_EXIT";

	public static final String MMNEWPLAYER	= "NEWPLAYER";
	public static final String MMDELPLAYER	= "DELPLAYER";

	public static final String MMMSG_SEND	= "LB_SD";
	public static final String MMMSG_USER	= "LB_USER";
	public static final String MMMSG_W_SIGN	= "LB_W_SIGN";
	public static final String MMMSG_DEL	= "LB_DEL";
	public static final String MMMSG_SIGN	= "LB_SIGN";
	public static final String MMMSG_SCORE	= "LB_SCO";
	public static final String MMMSG_CLOSE	= "LB_CL";
	public static final String MMMSG_WIN	= "LB_WIN";
	public static final String MMMSG_TRA	= "LB_TRA";
	public static final String MMMSG_BONUS	= "LB_BOU";
	public static final String MMMSG_UPDATA_BONUS= "LB_UBU";
	public static final String MMMSG_LINE	= "LB_LE";
	public static final String MMMSG_SELECT	= "LB_SG";
	public static final String MMMSG_GMSEND	= "LB_GMS";
	// 遊戲訊息鍵值
	public static final String MMMSG_GMSEND_KEY="##!#";
	
	/**
	 * Like GE and TE above, LY is the leading part of each LY_ command that follows.
	 */
	public static final String MMLOBBY		= "LY";
	public static final String MMLOBBY_USER	= "LY_USER";
	public static final String MMLOBBY_INIS	= "LY_INIS";
	public static final String MMLOBBY_INOK	= "LY_INOK";
	public static final String MMLOBBY_LOGIN= "LY_LOGIN";
	public static final String MMLOBBY_ADDERR= "LY_ADDERR";
	public static final String MMLOBBY_DATA	= "LY_DATA";
	public static final String MMLOBBY_TEST	= "LY_TEST";
	
}
