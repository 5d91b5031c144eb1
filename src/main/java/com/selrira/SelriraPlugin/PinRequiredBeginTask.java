/*
 * Announces to Cordova that the SDK needs a PIN, and records why. The reason is stored on the
 * shared dispatcher so PinRequiredEndTask can later answer on the same channel. Transaction PINs
 * go through sendTransactionResult and all others through sendResult, each as OK with
 * {"from":"onPinRequiredBegin"}.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.PinType;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

class PinRequiredBeginTask implements Runnable
{
    final SdkEventDispatcher plugin;
    final DeviceType handle;
    final PinType pinReason;

    PinRequiredBeginTask(SdkEventDispatcher plugin, DeviceType handle, PinType pinReason) {
        this.plugin = plugin;
        this.handle = handle;
        this.pinReason = pinReason;
    }

    public void run() {
        Log.d("SelriraPlugin", "onPinRequiredBegin: " + this.handle + ", astPinReason:" + this.pinReason);
        // This must be set before the matching PinRequiredEndTask runs, because that task reads
        // this field to pick its channel.
        plugin.pinReason = this.pinReason;
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "onPinRequiredBegin");
        JSONObject json = new JSONObject(map);
        PluginResult result = new PluginResult(PluginResult.Status.OK, json);
        if (pinReason == PinType.TRANSACTION) {
            this.plugin.callback.sendTransactionResult(result);
        } else {
            this.plugin.callback.sendResult(result);
        }
    }
}
