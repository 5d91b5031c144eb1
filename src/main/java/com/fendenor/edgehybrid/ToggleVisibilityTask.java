/*
 * Runnable that flips a view in the activity between VISIBLE and GONE each time it runs.
 */
package com.fendenor.edgehybrid;

import android.view.View;

/**
 * A Runnable that toggles the visibility of a view.
 * 
 */
class ToggleVisibilityTask implements Runnable {
	final EdgeActivity activity;
	final int viewId;

	ToggleVisibilityTask(EdgeActivity activity, int viewId) {
		this.activity = activity;
		this.viewId = viewId;
	}

	@Override
	public void run() {
		View view = activity.findViewById(viewId);
		// A view that is not found is skipped; an INVISIBLE view becomes VISIBLE, because only
		// VISIBLE maps to GONE.
		if (view != null) {
			view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
		}
	}
}
