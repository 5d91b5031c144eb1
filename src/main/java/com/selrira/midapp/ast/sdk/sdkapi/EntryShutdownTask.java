/*
 * Runnable that resets the WebViewLoader held in one map entry by loading a blank page and
 * clearing its cache.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import app.bluetooth.WebViewLoader;

import java.util.Map;

final class EntryShutdownTask implements Runnable {

	private NativeSdkWrapper owner;
	private Map.Entry entry;

	EntryShutdownTask(NativeSdkWrapper owner, Map.Entry entry) {
		this.owner = owner;
		this.entry = entry;
	}

	@Override
	public final void run() {
		((WebViewLoader) entry.getValue()).loadUrl("about:blank", null);
		((WebViewLoader) entry.getValue()).clearCache();

		// Runs last, since both calls above read the value.
		entry.setValue(null);
	}
}
