/*
 * Holds the engine's fixed settings: a debug switch, the pay table indexed by win id, and the game
 * server address.
 */
package normeren.android.PK5.Engine;

public class RConfig {
	public static final boolean DEBUG = false;
	/**
	 * Pay per bet unit by win id (RCardGroup): none, high pair, two pair, three, straight, flush,
	 * full house, four, straight flush, five, 10-to-A straight flush.
	 */
	public static final int RATE[] = {0, 1, 2, 3, 5, 7, 10, 40, 100, 200, 500};
	// Game server address; null uses the one the web settings give.
	public static final String MY_IP = null;
}
