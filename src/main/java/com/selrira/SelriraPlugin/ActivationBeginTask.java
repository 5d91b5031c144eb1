/*
 * Handles the SDK's activation-begin event on the executor. It either answers a pending status
 * query or has the callback start activation. A status query here is answered with status "0",
 * while LoginBeginTask answers one with "1" and the user list.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

class ActivationBeginTask implements Runnable
{
    final SdkEventDispatcher plugin;
    final DeviceType handle;

    ActivationBeginTask(SdkEventDispatcher plugin, DeviceType handle) {
        this.plugin = plugin;
        this.handle = handle;
    }

    @Override
    public void run() {
        Log.d("SelriraPlugin", "onActivationBegin: " + this.handle);
        // If the Cordova side only asked for status, activation is not started: {"status":"0"}
        // goes back through sendResult and the task ends.
        if (this.plugin.callback.isStatusRequest()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("status", "0");
            JSONObject json = new JSONObject(map);
            final PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            this.plugin.callback.sendResult(result);
        } else {
            // On this path the task sends no result itself; the callback drives the activation.
            this.plugin.callback.startActivation();
        }
    }
}
