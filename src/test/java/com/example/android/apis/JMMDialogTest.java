/*
 * Shows JMMAlertDialog and JMMUIPopupMenu under Robolectric and presses their buttons and items,
 * recording in got what each listener receives. OK passes the dialog's data value, a list item
 * passes its index, and cancel or close passes nothing.
 */
package com.example.android.apis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** JMMAlertDialog and JMMUIPopupMenu: the listener gets the chosen value. */
@RunWith(RobolectricTestRunner.class)
public class JMMDialogTest {
	private final List<Integer> got = new ArrayList<Integer>();
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Presses a button of the latest dialog and runs the main looper, so the click and the
	 * dismissal take effect before the checks.
	 */
	private AlertDialog click(int inButton) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(inButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		return d;
	}

	@Test public void alertDialogOkAndCancel() {
		JMMAlertDialog.JMMAlertDialogListen l = new JMMAlertDialog.JMMAlertDialogListen() {
			public void JMMAlertDialogListen_OnOK(int inData) { got.add(inData); }
		};
		// The data value 7 given here comes back unchanged to the OK listener.
		new JMMAlertDialog(act, "Quit", "Quit now?", 7, l).ShowMessage();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(d).getTitle().toString());
		assertEquals("Quit now?", shadowOf(d).getMessage().toString());
		assertEquals(JMMAlertDialog._mOKStr, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[7]", got.toString());
		// The negative button closes the dialog without calling the listener, so got stays [7].
		new JMMAlertDialog(act, "Quit", "Quit now?", 8, l).ShowMessage();
		assertEquals(JMMAlertDialog._mNOStr, click(DialogInterface.BUTTON_NEGATIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("[7]", got.toString());
		// With no listener only OK is shown, and pressing it calls nothing.
		new JMMAlertDialog(act, null, "Info", 9, null).ShowMessage();
		AlertDialog n = click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, n.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals("[7]", got.toString());
	}

	@Test public void popupMenuChoices() {
		JMMUIPopupMenu m = new JMMUIPopupMenu(act, new JMMUIPopupMenu.JMMUIPopupMenuListen() {
			public void JMMUIPopupMenuListen_OnItem(int inIndex) { got.add(inIndex); }
		});
		m.SetTitle("Language");
		m.SetItem(new String[]{"Chinese", "English", "Other"});
		m.SetNegativeButton("Close");
		m.Show();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Language", shadowOf(d).getTitle().toString());
		assertEquals(3, shadowOf(d).getItems().length);
		// Choosing the third item passes index 2.
		shadowOf(d).clickOnItem(2);
		assertEquals("[2]", got.toString());
		// Each Show opens a new dialog, so the latest one is fetched again before clicking.
		m.Show();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		m.Show();
		// Closing through the negative button passes no index, which leaves [2, 0].
		assertEquals("Close", click(DialogInterface.BUTTON_NEGATIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("[2, 0]", got.toString());
	}
}
