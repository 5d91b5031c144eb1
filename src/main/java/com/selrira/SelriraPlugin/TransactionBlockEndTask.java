/*
 * Tells the transaction listener that a transaction block has ended, with an OK result tagged only
 * by its origin; the device type is only logged, and nothing is sent if no listener is registered.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

import vendor.security.auth.mobile.api.protocol.DeviceType;

class TransactionBlockEndTask implements Runnable {
  final DeviceType type;
  final SdkEventDispatcher owner;

  TransactionBlockEndTask(SdkEventDispatcher owner, DeviceType type) {
    this.owner = owner;
    this.type = type;
  }

  @Override
  public void run() {
    Log.d("SelriraPlugin", "onTransactionBlockEnd: "+type+"");

    Map<String,String> data = new HashMap<>();
    data.put("from", "onTransactionBlockEnd");
    JSONObject json = new JSONObject(data);

    PluginResult result = new PluginResult(PluginResult.Status.OK, json);
    owner.callback.sendTransactionResult(result);
  }
}
