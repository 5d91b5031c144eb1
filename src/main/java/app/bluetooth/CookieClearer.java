package app.bluetooth;

import android.webkit.CookieManager;

import app.sdk.request.PendingRequest;

/**
 * Clears the web view's cookies: for the SDK as a whole, and for a pending request when the SDK
 * exits before it ends.
 */
public class CookieClearer implements PendingRequest {

    private static final String logTag = SdkLogger.tagOf(CookieClearer.class);

    /** Removes every cookie and writes the change to storage at once. */
    public static void clearCookiesNow() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /** Removes the cookies that the web views share. */
    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Clears the cookies of this request; a failure is only logged. */
    public void tryClearCookies() {
        try {
            clearCookiesNow();
        } catch (RuntimeException e) {
            SdkLogger.LOG.beginEntry(logTag).appendThrowable(e).flush();
        }
    }
}
