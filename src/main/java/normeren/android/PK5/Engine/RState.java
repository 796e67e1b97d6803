/*
 * Integer codes for game phases: three package-private G_ values and public STATE_ and GAME_
 * codes. All are distinct compile-time constants, so any of them can serve as a switch label.
 */
package normeren.android.PK5.Engine;

public class RState {
	static final int G_NULL		= 0;
	static final int G_INIT		= 1;
	static final int G_RESET		= 5;
	public static final int STATE_OPEN			= 104;
	public static final int STATE_HOLD			= 102;
	public static final int STATE_NOTE			= 100;
	public static final int GAME_DOUBLE			= 110;
	public static final int GAME_START			= 120;
	public static final int GAME_END				= 130;
	public static final int GAME_NEXT			= 140;
}
