/*
 * Converts the SDK's login-end status into the final Cordova result, or hands over to a PIN change
 * instead. On success it sends the two strings it was built with as a two-part OK result. When a
 * PIN change is pending, it calls requestPinChange and sends nothing. APP_REGISTERED gives a plain
 * OK, and other statuses give an error with the status code.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.Request;
import org.apache.cordova.PluginResult;

class LoginEndTask implements Runnable
{
    final SdkEventDispatcher plugin;
    final DeviceType handle;
    final Request status;
    /**
     * From SdkEventDispatcher.onLoginEnd, firstResult is the SDK's key id and secondResult the
     * user id.
     */
    final String firstResult;
    final String secondResult;

    LoginEndTask(SdkEventDispatcher plugin, DeviceType handle, Request status, String result1, String result2) {
        this.plugin = plugin;
        this.handle = handle;
        this.status = status;
        this.firstResult = result1;
        this.secondResult = result2;
    }

    @Override
    public void run() {
        PluginResult result;
        Log.d("SelriraPlugin", "onLoginEnd: " + this.handle + " :  " + this.status);
        switch (this.status) {
            case OK:
            case UPDATE_AVAILABLE: {
              // A requested PIN change takes precedence over reporting the login, and returning
              // skips sendResult entirely.
              if (!this.plugin.callback.isPinChangeRequested()) {
                      final List<PluginResult> resultList = new ArrayList<PluginResult>();
                      resultList.add(new PluginResult(PluginResult.Status.OK, this.firstResult));
                      resultList.add(new PluginResult(PluginResult.Status.OK, this.secondResult));
                      // A PluginResult built from a list is a Cordova multipart message, so the
                      // JavaScript side gets key id then user id as two parts.
                      result = new PluginResult(PluginResult.Status.OK, resultList);
                  }
                  else {
                      this.plugin.callback.requestPinChange();
                      return;
                  }
                  break;
            }
            case APP_REGISTERED: {
                result = new PluginResult(PluginResult.Status.OK);
                break;
            }
            default: {
                // Any other status becomes an error carrying its numeric code.
                result = new PluginResult(PluginResult.Status.ERROR, status.getCode());
            }
        }
        this.plugin.callback.sendResult(result);

    }
}
