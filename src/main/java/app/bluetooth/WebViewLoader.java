/*
 * Loads a URL into a WebView and returns a status code. A null URL reloads the current page, and a
 * given language adds an Accept-Language header. The view then asks for focus. The clearCache
 * method attaches the view to WebViewBridge before clearing its cache. Both methods rely on the
 * package-visible webView field being set first.
 */
package app.bluetooth;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper to load an URL for display in a android.webkit.WebView.
 */
public final class WebViewLoader {

    WebView webView;

    private String logTag;

    /**
     * Returns 0 on success, or LOAD_URL_EXCEPTION's code if any step throws.
     */
    public final int loadUrl(final String url, final String acceptLanguage) {

        int result;

        try {
            SdkLogger log = SdkLogger.LOG;
            log.tag(logTag);
            log.message(10701);
            log.appendUrl(url);
            log.message(10702);
            log.append(acceptLanguage);
            log.log();

            // A null url reloads the current page, and acceptLanguage is then ignored.
            if (url != null) {
                if (acceptLanguage != null) {
                    Map<String, String> requestHeaders = new HashMap<String, String>();
                    requestHeaders.put("Accept-Language", acceptLanguage);
                    webView.loadUrl(url, requestHeaders);
                } else {
                    webView.loadUrl(url);
                }
            } else {
                webView.reload();
            }
            final boolean requestFocusResult;
            // requestFocusFromTouch leaves touch mode first, so a view not focusable in touch mode
            // can still take focus.
            if (webView.isFocusableInTouchMode()) {
                requestFocusResult = webView.requestFocus();
            } else {
                requestFocusResult = webView.requestFocusFromTouch();
            }
            SdkLogger focusLog = SdkLogger.LOG;
            focusLog.tag(logTag);
            focusLog.message(10703);
            focusLog.appendBoolean(requestFocusResult);
            focusLog.log();
            result = 0;
        } catch (Exception e) {
            SdkLogger errorLog = SdkLogger.LOG;
            errorLog.tag(logTag);
            errorLog.append(ErrorCode.LOAD_URL_EXCEPTION.toString());
            errorLog.throwable(e);
            errorLog.log();
            result = ErrorCode.LOAD_URL_EXCEPTION.code;
        }
        return result;
    }

    public final void clearCache() {

        if (null != webView) {
            WebViewBridge.attachWebView(webView);
            webView.clearCache(true);
        }
    }
}
