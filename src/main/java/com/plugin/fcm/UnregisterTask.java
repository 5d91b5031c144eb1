/*
 * Runnable for unregistration that only logs and reports success to the Cordova callback; it
 * neither contacts Firebase nor clears the stored token.
 */
package com.plugin.fcm;

import android.util.Log;

import org.apache.cordova.CallbackContext;

class UnregisterTask implements Runnable {

    final PushPlugin plugin;
    final CallbackContext callback;

    UnregisterTask(PushPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.v("PushPlugin", "UNREGISTER");
        callback.success();
    }
}
