/*
 * Turns the SDK's activation-end status into a Cordova result. OK and UPDATE_AVAILABLE produce
 * nothing, APP_REGISTERED produces a plain OK, and any other status produces an error carrying the
 * status code.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.Request;
import org.apache.cordova.PluginResult;

class ActivationEndTask implements Runnable
{
    final SdkEventDispatcher plugin;
    final DeviceType handle;
    final Request status;

    ActivationEndTask(SdkEventDispatcher plugin, DeviceType handle, Request status) {
        this.plugin = plugin;
        this.handle = handle;
        this.status = status;
    }

    @Override
    public void run() {
        PluginResult result;
        Log.d("SelriraPlugin", "onActivationEnd: " + this.handle + ", astStatus:" + this.status);
        switch (this.status) {
            case OK:
            case UPDATE_AVAILABLE: {
                // Returning here skips the shared sendResult below, so the JavaScript side gets no
                // message from this task on success.
                return;
            }
            case APP_REGISTERED: {
                result = new PluginResult(PluginResult.Status.OK);
                break;
            }
            default: {
                // The default branch is last, so it needs no break before the single sendResult
                // call.
                result = new PluginResult(PluginResult.Status.ERROR, status.getCode());
            }
        }
        this.plugin.callback.sendResult(result);
    }
}
