package com.fendenor.edgehybrid.components;

import android.webkit.WebView;

/**
 * Loads a script URL into a WebView; meant to be posted to the UI thread.
 * 
 */
class UiThreadUrlLoader implements Runnable {

	final EdgeWebViewClientHelper helper;
	final WebView view;
	final String script;

	UiThreadUrlLoader(EdgeWebViewClientHelper helper, WebView view,
			String script) {
		this.helper = helper;
		this.view = view;
		this.script = script;
	}

	@Override
	public void run() {
		view.loadUrl(script);
	}
}
