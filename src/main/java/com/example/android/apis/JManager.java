/*
 * Asks the user to remove another installed package through the shared alert dialog.
 */
package com.example.android.apis;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Package helpers.
 */
public class JManager
{
	/**
	 * When inPackage is installed, asks with inMsg; OK starts its uninstall.
	 */
	public static void APKCheckAndUninstall(final Activity inActivity, final String inPackage, String inMsg)
	{
		try
		{
			// getPackageInfo throws NameNotFoundException when the package is absent. In that case
			// no dialog is shown.
			inActivity.getPackageManager().getPackageInfo(inPackage, 0);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return;
		}
		new JMMAlertDialog(inActivity, null, inMsg, 0, new JMMAlertDialog.JMMAlertDialogListen()
		{
			public void JMMAlertDialogListen_OnOK(int inData)
			{
				// ACTION_DELETE with a package: URI hands the uninstall to the system. The user
				// still confirms it there.
				inActivity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + inPackage)));
			}
		}).ShowMessage();
	}
}
