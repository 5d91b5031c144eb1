package com.plugin.fcm;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin for push messages. "register" keeps the JavaScript callback that each message's
 * data is sent to, and fetches the device's messaging token; "unregister" stops the delivery.
 */
public class PushPlugin extends CordovaPlugin {

    /** The broadcast that cancels a notification, whose id is the extra NOTIFICATION_ID. */
    public static final String CANCEL_NOTIFICATION = "com.plugin.fcm.CANCEL_NOTIFICATION";

    private static CallbackContext messageCallback;
    private static boolean active = false;

    private NotificationCancelReceiver cancelReceiver;

    @Override
    protected void pluginInitialize() {
        active = true;
        cancelReceiver = new NotificationCancelReceiver(this);
        getApplicationContext().registerReceiver(cancelReceiver, new IntentFilter(CANCEL_NOTIFICATION));
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if ("register".equals(action)) {
            messageCallback = callbackContext;
            new TokenStore(getApplicationContext()).fetchToken();
            PluginResult result = new PluginResult(PluginResult.Status.OK, TokenStore.getToken());
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        } else if ("unregister".equals(action)) {
            messageCallback = null;
            cordova.getThreadPool().execute(new UnregisterTask(this, callbackContext));
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        active = false;
        getApplicationContext().unregisterReceiver(cancelReceiver);
    }

    /** Sends a message's data to the registered JavaScript callback, which stays open. */
    public static void sendExtras(Bundle extras) {
        CallbackContext callback = messageCallback;
        if (callback == null) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                message.put(key, extras.get(key));
            }
        } catch (JSONException e) {
            callback.error(e.getMessage());
            return;
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(true);
        callback.sendPluginResult(result);
    }

    /** Whether the plugin runs in the app's web view, so that messages reach it at once. */
    public static boolean isActive() {
        return active;
    }

    /** The tag of the app's notifications. */
    public static String getNotificationTag(Context context) {
        return context.getPackageName();
    }

    public Context getApplicationContext() {
        return cordova.getActivity().getApplicationContext();
    }
}
