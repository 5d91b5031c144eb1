/*
 * Shows a cancelable alert with the app icon, a title, a message and a single OK button.
 */
package com.fendenor.edgehybrid.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mcbbank.mcbapps.R;

/**
 * Utility methods related to dialog popups
 * 
 */
public class DialogUtils {

	/**
	 * Show an alert window
	 */
	public static void showAlert(Context context, String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setIcon(R.drawable.android_icon);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(true);
		// The OK button cancels rather than dismisses, so pressing OK and pressing back close the
		// alert the same way.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new CancelOnClickListener());
		alertDialog.show();
	}

}
