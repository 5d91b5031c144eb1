package com.fendenor.edgehybrid;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Restarts the activity when the positive button of the dialog is clicked.
 * 
 */
class RestartClickListener implements DialogInterface.OnClickListener {
	final EdgeActivity activity;

	RestartClickListener(EdgeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button does nothing. The new activity is started from the finishing one, which
		// replaces the current screen.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(activity, EdgeActivity.class);
			activity.finish();
			activity.startActivity(intent);
		}
	}
}
