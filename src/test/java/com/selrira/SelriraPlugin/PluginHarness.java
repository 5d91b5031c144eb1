package com.selrira.SelriraPlugin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selrira.midapp.ast.sdk.sdkapi.NativeSdkWrapper;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import vendor.security.auth.mobile.api.protocol.CleanupMode;

/**
 * Runs plugin actions as Cordova runs them for JavaScript: the plugin comes from the running web
 * view's plugin manager, each action gets its own callback, and the results sent to it are read
 * back as "OK …" or "ERROR …".
 */
public final class PluginHarness {

    public final CordovaActivity activity;
    public final CordovaWebView webView;
    private int callbackIds;

    public PluginHarness(Class<? extends CordovaActivity> activityClass) throws Exception {
        activity = Robolectric.buildActivity(activityClass).setup().get();
        if (webView(activity) == null) {
            activity.loadUrl("about:blank");
        }
        webView = webView(activity);
    }

    /** The activity's Cordova web view. */
    public static CordovaWebView webView(CordovaActivity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    public CordovaPlugin plugin(String service) {
        CordovaPlugin plugin = webView.getPluginManager().getPlugin(service);
        assertNotNull(service, plugin);
        return plugin;
    }

    /** Starts an action of the plugin; its results arrive in the returned callback. */
    public Callback execute(String service, String action, Object... args) throws Exception {
        Callback callback = new Callback("Plugin" + (++callbackIds), webView);
        plugin(service).execute(action, new JSONArray(args), callback);
        return callback;
    }

    /** Waits until the SDK's start-up signature check has ended. */
    public static void awaitSdkStartupChecks() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NativeSdkWrapper.SignatureCheckThread) {
                thread.join(10000);
            }
        }
    }

    /** A callback that keeps the results sent to it. */
    public static final class Callback extends CallbackContext {
        private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        Callback(String id, CordovaWebView webView) {
            super(id, webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(describe(result));
        }

        /** The next result, waiting for it while the main looper runs. */
        public String next() throws InterruptedException {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String result = results.poll(25, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            }
            throw new AssertionError("no result");
        }

        /** A result if one arrives within the given time, else null. */
        public String poll(long millis) throws InterruptedException {
            shadowOf(Looper.getMainLooper()).idle();
            return results.poll(millis, TimeUnit.MILLISECONDS);
        }

        /** Discards results until none has come for the given time. */
        void drain(long quietMillis) throws InterruptedException {
            while (poll(quietMillis) != null) {
                // discarded
            }
        }
    }

    static String describe(PluginResult result) {
        StringBuilder text = new StringBuilder(result.getStatus() == PluginResult.Status.OK.ordinal()
                ? "OK" : "ERROR");
        if (result.getMessageType() == PluginResult.MESSAGE_TYPE_MULTIPART) {
            for (int i = 0; i < result.getMultipartMessagesSize(); i++) {
                text.append(' ').append(result.getMultipartMessage(i).getMessage());
            }
        } else if (result.getMessageType() == PluginResult.MESSAGE_TYPE_JSON
                && result.getMessage().startsWith("{")) {
            text.append(' ').append(sortedJson(result.getMessage()));
        } else if (result.getMessageType() != PluginResult.MESSAGE_TYPE_NULL) {
            text.append(' ').append(result.getMessage());
        }
        return text.toString();
    }

    /** A JSON object with its keys in order, so that results compare as text. */
    private static String sortedJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> sorted = new TreeMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sorted.put(key, object.get(key));
            }
            return new JSONObject(sorted).toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the SDK session, as the end of the app's process does, and the page loads, whose timers
     * would otherwise show an "Application Error" dialog in a later test.
     */
    void close() {
        SelriraPlugin plugin = (SelriraPlugin) webView.getPluginManager().getPlugin("SelriraPlugin");
        if (plugin.sdk != null) {
            plugin.sdk.exit(0, CleanupMode.WITHOUT_COOKIE_CLEANING);
        }
        webView.stopLoading();
    }
}
