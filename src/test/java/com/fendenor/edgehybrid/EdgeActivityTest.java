/*
 * Exercises EdgeActivity as launched. Each test builds it, takes its web view (id 100) and that
 * view's WebViewClient, and drives the client's callbacks or the EdgeJavascriptInterface directly.
 * It then checks what the web view loaded, which activity was started or which dialog appeared.
 * RecordingWebView captures each loadUrl on a separate view, so the scripts a finished page
 * triggers can be read in order. After each test the default locale is reset to US and page loads
 * are stopped.
 */
package com.fendenor.edgehybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendenor.edgehybrid.cache.ResourceCache;
import com.fendenor.edgehybrid.components.EdgeWebViewClientHelper;
import com.fendenor.edgehybrid.util.AppPrefs;
import com.mcbbank.mcbapps.R;
import com.selrira.SelriraPlugin.PluginHarness;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app as launched: its start page, the web view client's jobs and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class EdgeActivityTest {

    /**
     * The start page, loaded from the assets at launch.
     */
    static final String START_PAGE = "file:///android_asset/www/index-hybrid.html";
    /**
     * The base of the bank's server pages. Requests under it can be answered from the cache, and
     * links under it stay in the web view.
     */
    static final String SERVER = "https://ibanking.bank.example/RetailBanking/";

    private EdgeActivity activity;
    private WebView webView;
    private WebViewClient client;

    /** A web view that keeps every URL and script loaded into it. */
    static final class RecordingWebView extends WebView {
        /**
         * Kept in call order, so tests can index the scripts a page triggered.
         */
        final List<String> loaded = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        /**
         * Records the URL without loading it, so the scripts are only collected.
         */
        @Override
        public void loadUrl(String url) {
            loaded.add(url);
        }
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(EdgeActivity.class).setup().get();
        webView = (WebView) activity.findViewById(100);
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void resetLocale() {
        // The language test changes the default locale, and later tests expect 'en'.
        Locale.setDefault(Locale.US);
    }

    /** Cancels the page loads' timers, which would show an "Application Error" dialog in a later test. */
    @After
    public void stopPageLoads() throws Exception {
        PluginHarness.webView(activity).stopLoading();
    }

    private String lastLoaded() {
        // Loads may be posted to the main thread, so it is idled before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private String cachedPage(String name) {
        // Cached pages are served under the ResourceCache's base URL.
        return ResourceCache.getInstance(activity).getBaseUrl() + name;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void theStartPageLoadsAndCachedRequestsAreAnsweredFromTheAssetCopy() throws Exception {
        assertEquals(START_PAGE, lastLoaded());
        // The cached server path js/hybrid.js is answered from the asset
        // webResources/js/hybrid.js, with a JavaScript MIME type. Uncached paths give null, so the
        // web view fetches them itself.
        WebResourceResponse script = client.shouldInterceptRequest(webView, SERVER + "js/hybrid.js");
        assertEquals("text/javascript", script.getMimeType());
        assertEquals(read(activity.getAssets().open("webResources/js/hybrid.js")),
                read(script.getData()));
        assertNull(client.shouldInterceptRequest(webView, SERVER + "js/other.js"));
        assertNull(client.shouldInterceptRequest(webView, SERVER + "servletcontroller"));
    }

    @Test
    public void theFinishedStartPageLoadsTheHybridApp() {
        // When the start page finishes, the client calls loadHybridApp with the servlet URL and
        // the language 'en' from the US locale.
        client.onPageFinished(webView, START_PAGE);
        assertEquals("javascript:loadHybridApp('" + SERVER + "servletcontroller', 'en', 'false');",
                lastLoaded());
    }

    @Test
    public void aFinishedServerPageAsksForDeviceInfoPageKeyAndHybridVariables() {
        RecordingWebView view = new RecordingWebView(activity);
        // A finished server page triggers three scripts in this order. Each hands a value back
        // through EdgeJavascriptInterface: device info, page key and value, and hybrid variables.
        client.onPageFinished(view, SERVER + "servletcontroller");
        assertEquals(3, view.loaded.size());
        assertTrue(view.loaded.get(0).contains("EdgeJavascriptInterface.setDeviceInfo(deviceInfoPresent)"));
        assertTrue(view.loaded.get(1).contains("EdgeJavascriptInterface.extractPageKeyAndVal(kevyval)"));
        assertTrue(view.loaded.get(2).contains("EdgeJavascriptInterface.extractHybridVariables(hybridVars)"));
    }

    @Test
    public void thePageKeyAndThemeFromTheWebAppAreKept() {
        EdgeWebViewClientHelper.EdgeJavascriptInterface bridge =
                (EdgeWebViewClientHelper.EdgeJavascriptInterface) shadowOf(webView)
                        .getJavascriptInterface("EdgeJavascriptInterface");
        // The currentTheme in the hybrid variables is stored as the app's theme.
        bridge.extractHybridVariables("{\"currentTheme\":\"dark\"}");
        bridge.extractPageKeyAndVal("{\"pagekey\":\"accounts\",\"pageval\":\"42\"}");
        assertEquals("dark", AppPrefs.getTheme(activity));

        // a server page, then the offline page, which keeps the server's session cookie
        CookieManager.getInstance().setCookie(SERVER, "JSESSIONID=4711");
        // The servlet URL of this finished server page is what the offline page is later given to
        // refresh.
        client.onPageFinished(new RecordingWebView(activity), SERVER + "servletcontroller");
        RecordingWebView view = new RecordingWebView(activity);
        client.onPageFinished(view, cachedPage("OfflineEnabled_Offline.html"));
        // The second script passes the JSON-escaped server URL (slashes written \/) together with
        // the page key and value stored above. The third script wraps the Ajax buttons with the
        // server base.
        assertTrue(view.loaded.get(1), view.loaded.get(1).contains("setRefreshInfo(\"https:\\/\\/"
                + "ibanking.bank.example\\/RetailBanking\\/servletcontroller\",\"accounts\",\"42\")"));
        assertTrue(view.loaded.get(2).contains("wrapCallToAjaxButtonAction('" + SERVER + "')"));
    }

    @Test
    public void theWebAppOpensTheSettingsTogglesAViewAndGetsTheDeviceInfo() {
        EdgeWebViewClientHelper.EdgeJavascriptInterface bridge =
                (EdgeWebViewClientHelper.EdgeJavascriptInterface) shadowOf(webView)
                        .getJavascriptInterface("EdgeJavascriptInterface");
        // Opens the AppPreferences settings activity.
        bridge.openDeveloperSettings();
        assertEquals(AppPreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        View progress = activity.findViewById(R.id.progressbar);
        assertEquals(View.GONE, progress.getVisibility());
        // The view is named by its id. The change is posted to the main thread, so it is visible
        // only after idling.
        bridge.toggleView("progressbar");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Loads the device info as JSON into the form, marked hybrid and giving the Cordova
        // version. After setDeviceInfo(true), the last loaded URL is still that script.
        bridge.setDeviceInfo(false);
        String script = lastLoaded();
        assertTrue(script, script.startsWith("javascript:setDeviceInfoInForm('{")
                && script.contains("\"isHybrid\":\"Y\"") && script.contains("\"cordova\":\"7.1.1\""));
        bridge.setDeviceInfo(true);
        assertEquals(script, lastLoaded());
    }

    private String latestDialogTitle() {
        // Throws NullPointerException if no dialog has been shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void aLoadErrorShowsTheOfflinePageAndSaysWhy() {
        // A host-lookup error while a network is active shows the offline page and the
        // server-access error dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", SERVER);
        assertEquals(cachedPage("OfflineEnabled_Offline.html"), lastLoaded());
        assertEquals(activity.getString(R.string.error_accessing_server_title), latestDialogTitle());

        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same error gives the internet-needed title instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", SERVER);
        assertEquals(activity.getString(R.string.internet_connection_needed_title), latestDialogTitle());
    }

    @Test
    public void anSslErrorCancelsTheLoadAlertsAndShowsTheSslPage() {
        boolean[] cancelled = {false};
        // Only cancel is overridden, so the test can see that the client cancelled the load.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, SERVER));
        assertTrue(cancelled[0]);
        assertEquals(activity.getString(R.string.error_accessing_server_title), latestDialogTitle());
        assertEquals(cachedPage("OfflineEnabled_SSLError.html"), lastLoaded());
    }

    @Test
    public void aSkypeLinkOrAnotherSiteGoesToAnOutsideApp() {
        // True means the client handled the URL and the web view won't load it. The skype link is
        // started as ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, "skype:echo123?call"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("skype:echo123?call", intent.getDataString());

        // the bank's own pages stay in the web view, with its Javascript interface
        assertFalse(client.shouldOverrideUrlLoading(webView, SERVER + "accounts"));
        // A page on another host also leaves the app, through ACTION_VIEW with its URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLanguageChosenInTheSettingsIsApplied() {
        AppPreferences settings = Robolectric.buildActivity(AppPreferences.class).setup().get();
        ListPreference language = (ListPreference) settings.findPreference(AppPrefs.LANGUAGE_KEY);
        // The third entry is the option to use the device's language.
        assertEquals(activity.getString(R.string.use_device_language), language.getEntries()[2]);
        // Choosing a value applies its locale at once, so the default language becomes "mm".
        language.setValue("mm");
        assertEquals("mm", Locale.getDefault().getLanguage());

        // the next page of the web app applies it: the start page loads the app in that language
        client.onPageFinished(new RecordingWebView(activity), SERVER + "servletcontroller");
        assertEquals(START_PAGE, lastLoaded());
        client.onPageFinished(webView, START_PAGE);
        assertEquals("javascript:loadHybridApp('" + SERVER + "servletcontroller', 'Burmes', 'false');",
                lastLoaded());
    }
}
