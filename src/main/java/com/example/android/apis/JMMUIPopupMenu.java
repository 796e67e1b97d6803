/*
 * Wraps an AlertDialog.Builder to show a list of choices and reports the tapped item's index to a
 * listener. The title, items and a cancel button are set on the builder before Show, and each Show
 * builds a new dialog from the current settings.
 */
package com.example.android.apis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class JMMUIPopupMenu{
	private final JMMUIPopupMenuListen _mListen;
	private final AlertDialog.Builder _mBuilder;
	public JMMUIPopupMenu(Activity inActivity,JMMUIPopupMenuListen inListen){
		_mBuilder=new AlertDialog.Builder(inActivity);
		_mListen=inListen;
	}
	public void Show(){
		_mBuilder.show();
	}
	public void SetItem(final String[] inItem){
		_mBuilder.setItems(inItem,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				_mListen.JMMUIPopupMenuListen_OnItem(which);
			}
		});
	}
	public void SetTitle(String inTitle){
		_mBuilder.setTitle(inTitle);
	}
	public void SetNegativeButton(String inStr){
		// A null click listener means the button only dismisses the dialog.
		_mBuilder.setNegativeButton(inStr,null);
	}
	public interface JMMUIPopupMenuListen{
		void JMMUIPopupMenuListen_OnItem(int inIndex);
	}
}
