/*
 * Turns the SDK's set-property-begin status into the next step. OK or UPDATE_AVAILABLE lets the
 * plugin write the stored alias and data through sendProperty, and any other status ends the call
 * with an ERROR result.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.Request;

class SetPropertyBeginTask implements Runnable {
  final DeviceType type;
  final Request status;
  final SdkEventDispatcher owner;

  SetPropertyBeginTask(SdkEventDispatcher owner, DeviceType type,
      Request status) {
    this.owner = owner;
    this.type = type;
    this.status = status;
  }

  @Override
  public void run() {
    Log.d("SelriraPlugin", "onSetPropertyBegin: " + type
        + ", astStatus:" + status);
    switch (status) {
      case OK:
      case UPDATE_AVAILABLE:
        owner.callback.sendProperty();
        break;
      default:
        // E.g. a status with code 5 sends ERROR {"from":"onSetPropertyBegin","astStatus":"5"}, and
        // sendResult exits the SDK first because the result is ERROR.
        Map<String, String> data = new HashMap<>();
        data.put("from", "onSetPropertyBegin");
        data.put("astStatus", status.getCode() + "");
        JSONObject json = new JSONObject(data);

        PluginResult result = new PluginResult(PluginResult.Status.ERROR, json);
        owner.callback.sendResult(result);
        break;
    }
  }
}
