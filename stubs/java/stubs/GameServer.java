// Stands in for the game's server: the project's own JSockServer on 127.0.0.1 with check code 1043.
// It logs users in from a users file (user,password,score), keeps their scores and deals each round
// from its own shuffle, rated and judged by the game's own RCardBuffer and RCard and paid by RConfig.RATE.
package stubs;

import android.os.Handler;
import android.os.HandlerThread;

import com.example.android.apis.JMM;
import com.example.android.apis.JMMMemory;
import com.example.android.apis.JSockEngine.JSockClientData;
import com.example.android.apis.JSockEngine.JSockServer;
import com.example.android.apis.JSockEngine.JSockStream;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import normeren.android.PK5.Engine.RConfig;
import normeren.android.PK5.Engine.RSockCMD;
import normeren.android.PK5.Engine.RSockWEB;

public class GameServer implements JSockServer.JSockServerListen {
	public static final int CHECK = 1043;
	// the one table: bets from MIN to MAX
	private static final int TABLE = 1, MAX = 100, MIN = 1;

	private static class User {
		String _mPass;
		int _mScore, _mNote, _mWin, _mGWin, _mRound, _mDRound;
		final int[] _mDeck = new int[54];
		int[] _mHand = null;	// dealt and not yet drawn
	}
	private final Map<String, User> _mUser = new HashMap<String, User>();
	private int _mBonus = 0;	// jackpot: every bet adds to it
	private HandlerThread _mThread;
	private JSockServer _mServer;

	/** Reads inUsers (lines user,password,score; # starts a comment) and listens on inPort; 0 when it listens. */
	public int Start(int inPort, String inUsers) throws Exception {
		for (String line : Files.readAllLines(Paths.get(inUsers))) {
			String[] f = line.split(",");
			if (!line.startsWith("#") && f.length == 3) {
				User u = new User();
				u._mPass = f[1];
				u._mScore = JMM.atoi(f[2]);
				_mUser.put(f[0], u);
			}
		}
		// JSockServer hands accepted sockets over through a Handler: it is built on a thread with a Looper
		_mThread = new HandlerThread("GameServer");
		_mThread.start();
		FutureTask<Integer> open = new FutureTask<Integer>(() -> (_mServer = new JSockServer()).Open(inPort, CHECK, 16, 1, 4096, this));
		new Handler(_mThread.getLooper()).post(open);
		return open.get();
	}

	/** Closes every link and the server. */
	public void Stop() {
		_mServer.Close();
		_mThread.quitSafely();
	}

	/** Undoes RLibSock's RSockClientListen_OnToPass: MD5 keys from "5pK%d%d" of the check number and CHECK. */
	@Override
	public int RSockServerListen_UnToPass(byte[] ioUser, byte[] ioPass, int inCheck) {
		byte[] key = new byte[32];
		System.arraycopy(ioUser, 0, key, 0, 32);
		byte[] md5 = JMM.MD5Context(key).getBytes();
		for (int i = 0; i < 32; i++) {
			ioPass[i] += md5[i];
		}
		md5 = JMM.MD5Context(String.format("5pK%d%d", inCheck, CHECK)).getBytes();
		for (int i = 0; i < 32; i++) {
			ioUser[i] += md5[i];
		}
		return 0;
	}

	/** 0 for a known user with the right password, 1 for an unknown user, 2 for a wrong password. */
	@Override
	public int RSockServerListen_Check(String inUser, String inPass, JSockClientData inData) {
		User u = _mUser.get(inUser);
		if (u == null) {
			return 1;
		}
		if (!u._mPass.equals(inPass)) {
			return 2;
		}
		inData.Name = inUser;
		return 0;
	}

	@Override
	public void RSockServerListen_AddPlayer(JSockClientData inData) {
	}

	@Override
	public synchronized void RSockServerListen_DelPlayer(JSockClientData inData) {
		User u = _mUser.get(inData.Name);
		if (u != null) {
			u._mScore += u._mWin;
			u._mWin = 0;
		}
	}

	@Override
	public int RSockServerListen_Recv(JSockStream inStream, JMMMemory inRecvData) {
		String cmd = JMM.atowex(inRecvData.GetBuffer());
		User u = _mUser.get(inStream.GetData().Name);
		if (u != null && cmd.startsWith(RSockCMD.MMMSG)) {
			String out = mCmd(u, JSockStream.GameIdToIndex(inStream.GetData().ID), cmd.substring(RSockCMD.MMMSG.length()));
			if (out != null) {
				inStream.Send(JMM.wtoaex(out));
			}
		}
		return 0;
	}

	/** The answer to one "GTM:" command of user inUser at seat inSeat, or null for none. */
	private synchronized String mCmd(User inUser, int inSeat, String inCmd) {
		User u = inUser;
		// what follows a six-character "GE_xx:" command
		String arg = inCmd.substring(Math.min(inCmd.length(), 6));
		if (inCmd.startsWith(RSockCMD.MMTABLE_THIS)) {
			return RSockCMD.MMTABLE_THIS + u._mScore;
		}
		if (inCmd.startsWith(RSockCMD.MMTABLE_BONUS)) {
			return mBonus();
		}
		if (inCmd.startsWith(RSockCMD.MMGAME_DATA)) {
			return RSockCMD.MMGAME_DATA + u._mScore + ",";
		}
		int note = JMM.strmath(arg, 1, ',');
		if (inCmd.startsWith(RSockCMD.MMGAME_NOTE) && note >= MIN && note <= MAX && note <= u._mScore + u._mWin) {
			// the last round's win is credited, the bet taken and five cards dealt from a fresh shuffle
			u._mScore += u._mWin - note;
			u._mWin = u._mGWin = u._mDRound = 0;
			u._mNote = note;
			u._mRound++;
			for (int i = 0; i < u._mDeck.length; i++) {
				u._mDeck[i] = i + 1;
			}
			JMM.randi(u._mDeck);
			u._mHand = new int[5];
			System.arraycopy(u._mDeck, 0, u._mHand, 0, 5);
			_mBonus += note;
			_mServer.SendAll(mBonus(), true);
			return String.format("%s%d,%d,%d,%d;%s", RSockCMD.MMGAME_NOTE, u._mScore, note,
					note * RConfig.RATE[mRate(u._mHand)], u._mRound, mCards(u._mHand));
		}
		if (inCmd.startsWith(RSockCMD.MMGAME_HOLD) && u._mHand != null) {
			// each card not held is replaced by the shuffle's card 5 places on
			for (int i = 0; i < 5; i++) {
				if (JMM.strmath(arg, i, '=') == 0) {
					u._mHand[i] = u._mDeck[i + 5];
				}
			}
			u._mWin = u._mGWin = u._mNote * RConfig.RATE[mRate(u._mHand)];
			String out = String.format("%s%d,%d;%s", RSockCMD.MMGAME_HOLD, u._mScore, u._mWin, mCards(u._mHand));
			u._mHand = null;
			return out;
		}
		if (inCmd.startsWith(RSockCMD.MMGAME_DOUBLE) && u._mHand == null && u._mWin > 0 && u._mDRound < RSockWEB.doublecount) {
			int sel = JMM.atoi(arg);
			int card = JMM.rand(52) + 1;
			u._mDRound++;
			u._mWin = mDouble(card, sel) ? u._mWin * RSockWEB.doublerate[sel] : 0;
			return String.format("%s%d,%d,%d,%d,%d", RSockCMD.MMGAME_DOUBLE, u._mWin, card, u._mDRound,
					u._mWin > 0 && u._mDRound < RSockWEB.doublecount ? 1 : 0, u._mWin > 0 ? u._mWin - u._mGWin : 0);
		}
		if (inCmd.startsWith(RSockCMD.MMTABLE_JOIN) || inCmd.startsWith(RSockCMD.MMGAME_RESET) || inCmd.startsWith(RSockCMD.MMGAME_NOTE)) {
			// joining the table, the next round and a bet that cannot be taken: the last win is credited
			u._mScore += u._mWin;
			u._mWin = 0;
			u._mHand = null;
			return String.format("%s%d,%d,%d,%d,%d,%d;%d", RSockCMD.MMGAME_RESET, TABLE, inSeat, MAX, MIN, _mBonus, _mBonus, u._mScore);
		}
		return null;
	}

	private String mBonus() {
		return RSockCMD.MMTABLE_BONUS + TABLE + "," + _mBonus;
	}

	private static String mCards(int[] inHand) {
		return String.format("%d=%d=%d=%d=%d", inHand[0], inHand[1], inHand[2], inHand[3], inHand[4]);
	}

	/** The win id the game gives the hand (RCardBuffer.InputCard, WinId). */
	private static int mRate(int[] inHand) {
		return (Integer)mGame("RCardBuffer", "InputCard", mCards(inHand), "WinId");
	}

	/** Whether inCard meets double-up choice inSel (RCard.Double). */
	private static boolean mDouble(int inCard, int inSel) {
		return (Boolean)mGame("RCard", "SetCard", inCard, "Double", inSel);
	}

	/** A new inClass of the game's engine (package-private there): inSet(inValue), then inGet(inArg). */
	private static Object mGame(String inClass, String inSet, Object inValue, String inGet, Object... inArg) {
		try {
			Class<?> c = Class.forName("normeren.android.PK5.Engine." + inClass);
			Constructor<?> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			Object o = k.newInstance();
			mMethod(c, inSet).invoke(o, inValue);
			return mMethod(c, inGet).invoke(o, inArg);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Method mMethod(Class<?> inClass, String inName) throws NoSuchMethodException {
		for (Method m : inClass.getDeclaredMethods()) {
			if (m.getName().equals(inName)) {
				m.setAccessible(true);
				return m;
			}
		}
		throw new NoSuchMethodException(inName);
	}
}
