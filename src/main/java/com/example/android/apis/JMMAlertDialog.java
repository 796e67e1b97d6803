/*
 * Shows an alert dialog with a title and message on the given activity. When a listener is
 * supplied, an OK press reports back the integer stored at construction. Callers build one
 * instance and call ShowMessage, which builds a new dialog from the same fields on every call.
 */
package com.example.android.apis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class JMMAlertDialog {
	public static final String _mOKStr = "確定(Yes)";
	public static final String _mNOStr = "取消(Cancel)";
	// 常用
	private final Activity _mActivity;
	private String _mTitle = null;
	private String _mMessage = null;
	/**
	 * Passed unchanged to the listener on OK, so one listener can tell several dialogs apart.
	 */
	private int _mData = 0;
	// 處理
	public static interface JMMAlertDialogListen 
	{
		public void JMMAlertDialogListen_OnOK( int inData ); 
	}
	private final JMMAlertDialogListen _mListen;
	// #########################################################
	// 初始化
	// #########################################################
	public JMMAlertDialog( Activity inActivity, String inTitle, String inMessage, 
				int inData, JMMAlertDialogListen inListen )
	{
		_mListen = inListen;
		_mActivity = inActivity; 
		_mTitle = inTitle;
		_mMessage = inMessage;
		_mData = inData;
	}

	// #########################################################
	// 處理
	// #########################################################
	public void ShowMessage()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder( _mActivity );
	    builder.setTitle( _mTitle );
	    builder.setMessage( _mMessage );
	    // Without a listener there is a single OK button that only dismisses; with one, Cancel
	    // also just dismisses.
	    if ( _mListen != null )
	    {
	    	builder.setPositiveButton( _mOKStr, new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(DialogInterface dialog, int which) 
	        	{    
	    			_mListen.JMMAlertDialogListen_OnOK( _mData );
	        	}
	    	});
	    	builder.setNegativeButton( _mNOStr, null );
	    }
	    else
	    {
	    	builder.setPositiveButton( _mOKStr, null );
	    }
	    builder.show();
	}

}
