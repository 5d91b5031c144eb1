/*
 * Extends Cordova's system web view client so that an injected helper sees page events and
 * requests. A finished page goes to the superclass first and then to the helper. Load and SSL
 * errors go to the helper alone. URL overrides and request interception fall back to the
 * superclass only when the helper declines.
 */
package org.apache.cordova.engine.edge;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova's web view client, handing page loads, load and SSL errors, URL overrides and resource
 * requests to the edge helper.
 */
public class EdgeWebViewClient extends SystemWebViewClient {

    private final IEdgeWebViewHelper helper;

    public EdgeWebViewClient(SystemWebViewEngine parentEngine, IEdgeWebViewHelper helper) {
        super(parentEngine);
        this.helper = helper;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        helper.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The superclass is not called, so the helper alone decides how a failed load is handled.
        helper.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        helper.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The || stops early, so when the helper returns true the superclass is never asked.
        return helper.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = helper.shouldInterceptRequest(view, url);
        // A null response means the helper declined, and Cordova's own interception runs instead.
        return response != null ? response : super.shouldInterceptRequest(view, url);
    }
}
