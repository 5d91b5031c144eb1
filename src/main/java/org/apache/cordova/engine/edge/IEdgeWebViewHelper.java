/*
 * Declares the operations a web view engine delegates to an edge helper. These are setup from a
 * context, app cache and assets; adding a JavaScript interface; and callbacks that mirror WebView
 * client events for page finish, errors, SSL errors, URL overriding and request interception.
 */
package org.apache.cordova.engine.edge;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface IEdgeWebViewHelper {
	
	/**
	 * appCache is typed as Object, so implementations must cast it themselves.
	 */
	public void init(Context context, Object appCache, AssetManager assetManager);
	
	public void addEdgeJavascriptInterface();
	
	public void onPageFinished(WebView view, String url);
	
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
	
	public boolean shouldOverrideUrlLoading(WebView view, String url);
	
	/**
	 * The annotation only tells lint that this signature targets API level 11 and above.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WebResourceResponse shouldInterceptRequest(WebView view, String url);
	
	public void loadOfflineErrorPage(WebView view);
	
	public void handleReceivedError(WebView view, int errorCode, String description, String failingUrl);

}
