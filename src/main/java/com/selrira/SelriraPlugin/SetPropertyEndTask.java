/*
 * Reports the end of a property write to pendingCallback through sendResult, tagging the JSON with
 * its origin; the device type is only logged.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.Request;

class SetPropertyEndTask implements Runnable {
  final DeviceType type;
  final Request status;
  final int subSystem;
  final int errorCode;
  final SdkEventDispatcher owner;

  SetPropertyEndTask(SdkEventDispatcher owner, DeviceType type,
      Request status, int subSystem, int errorCode) {
    this.owner = owner;
    this.type = type;
    this.status = status;
    this.subSystem = subSystem;
    this.errorCode = errorCode;
  }

  @Override
  public void run() {
    Log.d("SelriraPlugin", "onSetPropertyEnd: " + type + ", astStatus:"
        + status + ", subSystem: " + subSystem + ", errorCode: " + errorCode);

    PluginResult result;

    // Success carries only the origin tag.
    if (status == Request.OK) {
      Map<String, String> data = new HashMap<>();
      data.put("from", "onSetPropertyEnd");
      JSONObject json = new JSONObject(data);
      result = new PluginResult(PluginResult.Status.OK, json);
    } else {
      // On failure subSystem and errorCode go out as strings, e.g.
      // {"from":"onSetPropertyEnd","subSystem":"2","errorCode":"7"}, and the ERROR status makes
      // sendResult exit the SDK before it replies.
      Map<String, String> data = new HashMap<>();
      data.put("from", "onSetPropertyEnd");
      data.put("subSystem", subSystem + "");
      data.put("errorCode", errorCode + "");
      JSONObject json = new JSONObject(data);
      result = new PluginResult(PluginResult.Status.ERROR, json);
    }

    owner.callback.sendResult(result);
  }
}
