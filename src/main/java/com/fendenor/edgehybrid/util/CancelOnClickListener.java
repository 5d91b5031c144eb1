/*
 * Dialog button listener that cancels the dialog owning the clicked button.
 */
package com.fendenor.edgehybrid.util;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
