/*
 * Forwards a transaction-begin event, with the text to display, to the JavaScript transaction
 * listener; the device type and confirmation type are only logged.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.TransactionType;

class TransactionBeginTask implements Runnable {
  final DeviceType type;
  final String displayData;
  final TransactionType confirmationType;
  final SdkEventDispatcher owner;

  TransactionBeginTask(SdkEventDispatcher owner, DeviceType type, String message, TransactionType astConfirmationType) {
    this.owner = owner;
    this.type = type;
    this.displayData = message;
    this.confirmationType = astConfirmationType;
  }

  @Override
  public void run() {
    Log.d("SelriraPlugin", "onTransactionBegin: "+type+", displayData:"+displayData+", astConfirmationType:"+confirmationType+"");

    Map<String,String> data = new HashMap<>();
    data.put("from", "onTransactionBegin");
    data.put("displayData", displayData);
    JSONObject json = new JSONObject(data);

    PluginResult result = new PluginResult(PluginResult.Status.OK, json);
    // Goes to transactionCallback, not pendingCallback, and that callback stays open for further
    // events; with no listener registered the event is dropped.
    owner.callback.sendTransactionResult(result);
  }
}
