/*
 * Keeps twelve integer note amounts that can be zeroed, parsed from a comma list, summed,
 * increased by index and copied from another note.
 */
package normeren.android.PK5.Engine;

import com.example.android.apis.JMM;

public class RSockNote {
	public final int CASE = 5;
	public final int[] _mNote = new int[12];
	
	public void Reset() {
		JMM.InitInt(_mNote);
	}
	
	/**
	 * Reads the first CASE (five) comma fields into slots 0 to 4. If any field is missing, all
	 * twelve slots are zeroed and false is returned, so a partial parse is never kept. On success,
	 * slots 5 to 11 keep their earlier values.
	 */
	public boolean Input(String inStr) {
		for (int i=0; i<CASE; i++) {
			String str = JMM.strchr16(inStr, i, ',');
			if (null == str) {
				JMM.InitInt(_mNote);
				return false;
			}
			_mNote[i] = JMM.atoi(str);
		}
		return true;
	}
	
	public String Output() {
		// Writes only slots 0 to 9; slots 10 and 11 are left out.
		return String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d",
				_mNote[0],
				_mNote[1],
				_mNote[2],
				_mNote[3],
				_mNote[4],
				_mNote[5],
				_mNote[6],
				_mNote[7],
				_mNote[8],
				_mNote[9]
				);
	}
	public int All() {
		int ret = 0;
		
		// Sums all twelve slots, including those that Input and Output never touch.
		for (int i=0; i<_mNote.length; i++) {
			ret += _mNote[i];
		}
		
		return ret;
	}
	public void Add(int inIndex, int inScore) {
		// A negative index is ignored, while an index of 12 or more throws.
		if (inIndex >= 0)
		_mNote[inIndex] += inScore;
	}
	public void SetNote(RSockNote inSrcNote) {
		for (int i=0; i<_mNote.length; i++) {
			_mNote[i] = inSrcNote._mNote[i];
		}
	}
}
