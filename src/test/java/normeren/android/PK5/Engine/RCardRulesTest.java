/*
 * Checks the engine's card rules directly, with no activity or server. It covers hand ratings and
 * winning-card marks, double-up choices, the free-play deal and draw, the parsing of each server
 * reply into RSockWEB, and the bet slots of RSockNote. Each reply test feeds a text in the form
 * the server sends, then reads back the parsed scores, rounds and flags.
 */
package normeren.android.PK5.Engine;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Hand ratings, double-up choices and the server replies. Card ids: (suit-1)*13+rank, suits
 * 1 clubs, 2 diamonds, 3 hearts, 4 spades; 53 and 54 are jokers.
 */
public class RCardRulesTest
{
	@Test public void handsRateOnEachWinIdWithJokers()
	{
		// hand, win id, cards shown as winning
		Object[][] rows = {
			{ "2=18=35=50=3", 0, "00000" },
			{ "2=15=31=48=11", 0, "00000" },		// pair of 2s
			{ "53=2=17=32=48", 0, "00000" },		// joker, low cards
			{ "11=24=29=44=9", 1, "11000" },		// pair of jacks
			{ "53=1=17=32=48", 1, "11000" },		// joker with an ace
			{ "3=16=34=47=13", 2, "11110" },
			{ "5=18=31=48=13", 3, "11100" },
			{ "53=54=2=18=35", 3, "11100" },		// two jokers and a 2
			{ "4=18=32=46=8", 4, "11111" },
			{ "1=15=29=43=5", 4, "11111" },		// A to 5
			{ "10=24=38=52=14", 4, "11111" },		// 10 to A
			{ "11=25=39=40=53", 4, "11111" },		// J Q K A and a joker
			{ "2=5=9=11=13", 5, "11111" },
			{ "3=16=29=48=9", 6, "11111" },
			{ "3=16=9=22=53", 6, "11111" },		// two pair and a joker
			{ "7=20=33=46=2", 7, "11110" },
			{ "5=18=31=53=13", 7, "11110" },		// three and a joker
			{ "5=6=7=8=9", 8, "11111" },
			{ "10=11=12=53=1", 8, "11111" },		// royal with a joker
			{ "7=20=33=46=53", 9, "11111" },
			{ "1=10=11=12=13", 10, "11111" },
		};
		// Read by the card ids, the rows rate two pairs 2, three of a kind 3, a straight 4, a
		// flush 5, a full house 6, four of a kind 7, a straight flush 8, five of a kind 9 and a
		// royal flush 10. A joker that completes a royal rates only 8.
		for( Object[] r : rows ) {
			RCardBuffer b = new RCardBuffer();
			b.InputCard( (String) r[ 0 ] );
			String shown = "";
			for( int i = 0; i < 5; i++ ) shown += b.IsWinCard( i ) ? 1 : 0;
			assertEquals( r[ 0 ].toString(), r[ 1 ] + " " + r[ 2 ], b.WinId() + " " + shown );
		}
		// a win of 7 or more sorts the shown cards first; a joker fills a straight flush's gap
		RCardBuffer b = new RCardBuffer();
		b.InputCard( "2=7=20=33=46" );
		b.WinCardSort();
		// The four 7s come first and the odd 2 moves last.
		assertArrayEquals( new int[]{ 7, 20, 33, 46, 2 }, b.GetCard() );
		b.InputCard( "53=6=2=5=3" );
		b.WinCardSort();
		// Clubs 2, 3, 5 and 6 are sorted with the joker in the place of the 4.
		assertArrayEquals( new int[]{ 2, 3, 53, 5, 6 }, b.GetCard() );
		b.InputCard( "53=13=17=32=48" );	// joker with a king
		assertEquals( 13, b.GetWinPair() );
	}

	@Test public void doubleUpOnEachChoice()
	{
		// choices 0..7: red, black, 7 or more, 7 or less, clubs, diamonds, hearts, spades
		int[] card = { 2, 20, 38, 40, 7 };	// 2 clubs, 7 diamonds, Q hearts, A spades, 7 clubs
		// For example, the ace of spades, card 40, fails 7 or more and meets 7 or less, while the
		// 7 of clubs meets both.
		String[] want = { "01011000", "10110100", "10100010", "01010001", "01111000" };
		for( int k = 0; k < card.length; k++ ) {
			RCard c = new RCard();
			c.SetCard( card[ k ] );
			String got = "";
			for( int sel = 0; sel < 8; sel++ ) got += c.Double( sel ) ? 1 : 0;
			assertEquals( want[ k ], got );
			assertFalse( c.Double( 8 ) );
		}
		// free play: the local double pays 2 or 4 times, or nothing, as the drawn card says
		for( int sel = 0; sel < 8; sel++ ) {
			RSockWEB w = new RSockWEB();
			RCardBuffer b = new RCardBuffer();
			w.mWEBCmdRunGameHold( b, "1000,10;11=24=29=44=9" );
			w.TestGameDouble( b, sel );
			RCard c = new RCard();
			c.SetCard( b.Card( 2 ) );
			// The hold gives a win of 10, so a right color or high-low choice pays 20 and a right
			// suit pays 40.
			assertEquals( c.Double( sel ) ? ( sel < 4 ? 20 : 40 ) : 0, w.GetWinScore() );
			assertEquals( c.Double( sel ), w.IsDouble() );
		}
	}

	@Test public void freePlayDrawsUnheldCardsAndPaysByRate()
	{
		RSockWEB w = new RSockWEB();
		RCardBuffer b = new RCardBuffer();
		w.TestModeStart();
		w.TestGameStart( b, 5 );
		assertEquals( 995, w.GetScoreI() );
		int[] dealt = b.GetCard();
		b.ToggleHold( 0 );
		b.ToggleHold( 2 );
		assertEquals( "1=0=1=0=0", b.OutputHold() );
		w.TestGameHold( b );
		// Held cards 0 and 2 must stay, and every other position must show a different card after
		// the draw.
		for( int i = 0; i < 5; i++ ) assertEquals( i == 0 || i == 2, dealt[ i ] == b.Card( i ) );
		int win = 5 * RConfig.RATE[ b.WinId() ];
		assertEquals( win, w.GetWinScore() );
		assertEquals( win > 0, w.IsDouble() );
		w.WinToScore();
		assertEquals( 995 + win, w.GetScoreI() );
	}

	@Test public void serverRepliesParsed()
	{
		RSockWEB w = new RSockWEB();
		RCardBuffer b = new RCardBuffer();
		w.mWEBCmdThis( "1234" );						// TE_THIS
		assertEquals( 1234, w.GetScoreI() );
		w.mWEBCmdRunGameReset( "1,3,100,2,500,700;2500" );	// GE_RE
		// Of the six fields before the score, the fifth is not kept and the sixth becomes the
		// jackpot light score.
		assertEquals( "1 3 100 2 700 2500", w._mTableId + " " + w._mIndex + " " + w._mTableMax + " " + w._mTableMin + " " + w._mJPLightScore + " " + w.GetScoreI() );
		w.SetJBScore( 900 );							// TE_BO
		// Fields past the first are left as they were, so the 900 set just before stays.
		w.mWEBCmdRunGameReset( "4" );					// missing fields kept
		assertEquals( "4 3 100 900", w._mTableId + " " + w._mIndex + " " + w._mTableMax + " " + w._mJPLightScore );
		assertNull( w.mWEBCmdRunGameData( "777," ) );	// GE_DA
		assertEquals( 777, w.GetScoreI() );
		assertEquals( "Low", w.mWEBCmdRunGameData( "5,Low" ) );
		w.mWEBCmdRunGameNote( b, "990,10,10,6;11=24=29=44=9" );	// GE_NE
		assertEquals( "990 10 10 6 1", w.GetScoreI() + " " + (int) w.UserNote() + " " + w.GetWinScore() + " " + w._mGameRound + " " + b.WinId() );
		w.mWEBCmdRunGameHold( b, "990,30;3=16=34=47=13" );	// GE_HO
		assertEquals( "30 30 2 true", w.GetWinScore() + " " + w.GWinI() + " " + b.WinId() + " " + w.IsDouble() );
		w.mWEBCmdRunGameDouble( b, "60,20,1,1,30" );		// GE_DO won
		// The double reply gives the win, the drawn card (which becomes card 2 of the hand), the
		// round, a go-on flag and the double win. Here the double win is 30: 60 less the hold's
		// 30.
		assertEquals( "60 30 30 20 1 true", w.GetWinScore() + " " + w.GWinI() + " " + w.DWinI() + " " + b.Card( 2 ) + " " + w._mDoubleRound + " " + w.IsDouble() );
		w.mWEBCmdRunGameDouble( b, "240,7,5,1,210" );	// fifth round ends it
		// The flag is still 1, but round 5 ends the double-up.
		assertEquals( "240 false", w.GetWinScore() + " " + w.IsDouble() );
		w.WinToScore();
		assertEquals( 1230, w.GetScoreI() );
		w.mWEBCmdRunGameHold( b, "990,30;3=16=34=47=13" );
		w.mWEBCmdRunGameDouble( b, "0,5,1,0,0" );		// lost
		assertEquals( "0 0 0 false", w.GetWinScore() + " " + w.GWinI() + " " + w.DWinI() + " " + w.IsDouble() );
		w.mWEBCmdRunGameHold( b, "990,0;2=18=35=50=3" );
		assertFalse( w.IsDouble() );
	}

	@Test public void noteInputOutputAndSums()
	{
		RSockNote n = new RSockNote();
		assertTrue( n.Input( "1,2,3,4,5" ) );
		n.Add( 6, 4 );
		n.Add( 0, 9 );
		// Slot 0 holds 1 plus 9 and slot 6 holds 4, so the sum over the ten slots is 1+2+3+4+5+4+9
		// = 28.
		assertEquals( 28, n.All() );
		assertEquals( "10,2,3,4,5,0,4,0,0,0", n.Output() );
		RSockNote m = new RSockNote();
		m.SetNote( n );
		assertEquals( 28, m.All() );
		assertFalse( n.Input( "1,2" ) );
		// A text with too few values is refused, and the sum drops to 0.
		assertEquals( 0, n.All() );
		m.Reset();
		assertEquals( 0, m.All() );
	}
}
