/*
 * Tells the transaction listener that a transaction block has begun and passes the timeout as a
 * string, e.g. a timeout of 30 sends {"from":"onTransactionBlockBegin","timeout":"30"}.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

import vendor.security.auth.mobile.api.protocol.DeviceType;

class TransactionBlockBeginTask implements Runnable {
  final DeviceType type;
  final int timeout;
  final SdkEventDispatcher owner;

  TransactionBlockBeginTask(SdkEventDispatcher owner, DeviceType type, int timeout) {
    this.owner = owner;
    this.type = type;
    this.timeout = timeout;
  }

  @Override
  public void run() {
    Log.d("SelriraPlugin", "onTransactionBlockBegin: "+type+", timeout:"+timeout+"");

    Map<String,String> data = new HashMap<>();
    data.put("from", "onTransactionBlockBegin");
    data.put("timeout", timeout+"");
    JSONObject json = new JSONObject(data);

    PluginResult result = new PluginResult(PluginResult.Status.OK, json);
    // Sent with keepCallback, so the listener stays registered for the block-end event that
    // follows.
    owner.callback.sendTransactionResult(result);
  }
}
