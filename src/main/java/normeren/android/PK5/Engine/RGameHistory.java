/*
 * Keeps the most recent hands and draws them as rows of small cards. LoadImage sizes the history
 * to the number of HISTORY_POS rows in the CSV. Add pushes a hand onto the front and drops the
 * oldest, and Render draws each kept hand at the row with the same index.
 */
package normeren.android.PK5.Engine;

import com.example.android.apis.JMMInterface;
import com.example.android.apis.JMMStringArray;
import com.example.android.apis.JOpenGLImage;
import com.example.android.apis.JOpenGLImageArray;
import com.example.android.apis.JOpenGLTextureBuffer;

/**
 * The last hands, newest on the first row, each drawn small at its row. point/RGameHistory.csv
 * gives CARD_IMAGE (the 55 card pictures, as in RGame.csv) and one HISTORY_POS_nn row per hand:
 * L,T the first card's unscaled place, R the step to the next card, B the card scale in percent.
 */
public class RGameHistory {
	private JOpenGLImageArray _miCard;
	private JOpenGLImage[] _miPos = new JOpenGLImage[0];
	private int[][] _mHand = new int[0][];

	public RGameHistory(RUI inUI) {
	}
	public void LoadImage(JOpenGLTextureBuffer inBuffer, JMMStringArray inCSV, JMMInterface.IFile inFile) {
		_miCard = JOpenGLImageArray.CreateCartoon16(inBuffer, inCSV, inFile, "CARD_IMAGE", 55);
		int n = 0;
		// Counts rows from 00 up to the first missing one, so a gap in the numbering ends the
		// list.
		while (inCSV.FindEx(String.format("HISTORY_POS_%02d", n)) != null) {
			n++;
		}
		JOpenGLImage[] pos = new JOpenGLImage[n];
		for (int i = 0; i < n; i++) {
			pos[i] = JOpenGLImage.NewImage16(inBuffer, inCSV, inFile, String.format("HISTORY_POS_%02d", i));
		}
		// Loading runs again after the GL surface is recreated, so hands already kept stay.
		int[][] hand = new int[n][];
		System.arraycopy(_mHand, 0, hand, 0, Math.min(n, _mHand.length));
		_mHand = hand;
		_miPos = pos;
	}
	public void Add(int[] inCard) {
		int n = _mHand.length;
		if (n > 0) {
			// Shifts older hands down one slot and drops the last: with 3 slots [A,B,C], Add(D)
			// gives [D,A,B]. With no rows, nothing is kept.
			System.arraycopy(_mHand, 0, _mHand, 1, n - 1);
			_mHand[0] = inCard;
		}
	}
	public void Render() {
		for (int i = 0; i < _mHand.length; i++) {
			int[] hand = _mHand[i];
			if (hand == null) continue;
			JOpenGLImage pos = _miPos[i];
			// Example: with X=100, R=30, card W=80 and B=50, s is 0.5 and the third card (k=2)
			// lands at 100+60-20=140.
			float s = pos.B() / 100.0f;
			for (int k = 0; k < hand.length; k++) {
				JOpenGLImage card = _miCard.GetAt(hand[k]);
				// RenderScale shrinks about the centre: shift so the small card starts at the step.
				_miCard.RenderScale(pos.X() + k * pos.R() - card.W() * (1 - s) / 2, pos.Y() - card.H() * (1 - s) / 2, s, s, hand[k]);
			}
		}
	}
}
