/*
 * Handles clicks on the update prompt: the positive button starts downloading the held update on
 * the activity, and the negative one shows the update error page.
 */
package com.fendenor.edgehybrid;

import android.content.DialogInterface;

import com.fendenor.edgehybrid.cache.UpdateResult;

/**
 * Listens to the clicks on the update confirm dialog.
 * 
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	final EdgeActivity activity;
	final UpdateResult update;

	ConfirmClickListener(EdgeActivity activity, UpdateResult update) {
		this.activity = activity;
		this.update = update;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button, such as neutral, matches no case and does nothing.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			activity.startDownload(update);
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			activity.showUpdateErrorPage();
			break;
		}
	}
}
