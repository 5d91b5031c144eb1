/*
 * Responds to the SDK's PIN-change-begin event. On OK it tells the callback to complete the
 * change; any other status is reported to Cordova as an error with its code.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.Request;
import org.apache.cordova.PluginResult;

class PinChangeBeginTask implements Runnable
{
    final SdkEventDispatcher plugin;
    final DeviceType handle;
    final Request status;

    PinChangeBeginTask(SdkEventDispatcher plugin, DeviceType handle, Request status) {
        this.plugin = plugin;
        this.handle = handle;
        this.status = status;
    }

    @Override
    public void run() {
        Log.d("SelriraPlugin", "onPinChangeBegin: " + this.handle + ", astStatus:" + this.status);
        switch (this.status) {
            case OK: {
                // Only OK proceeds. Unlike the end tasks, UPDATE_AVAILABLE is not treated as
                // success here and goes to the error branch.
                this.plugin.callback.completePinChange();
                break;
            }
            default: {
                plugin.callback.sendResult(new PluginResult(PluginResult.Status.ERROR, this.status.getCode()));
            }
        }
    }
}
