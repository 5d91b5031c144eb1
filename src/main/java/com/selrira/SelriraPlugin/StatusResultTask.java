/*
 * Maps a Request status to a plain reply through sendResult: OK sends an empty OK result, and any
 * other status sends an ERROR carrying the status code, with the SDK exited first.
 */
package com.selrira.SelriraPlugin;

import org.apache.cordova.PluginResult;

import vendor.security.auth.mobile.api.protocol.Request;

class StatusResultTask implements Runnable {
  final Request status;
  final SdkEventDispatcher owner;

  StatusResultTask(SdkEventDispatcher owner, Request status) {
    this.owner = owner;
    this.status = status;
  }

  @Override
  public void run() {
    if (status == Request.OK) {
      owner.callback.sendResult(new PluginResult(PluginResult.Status.OK));
    } else {
      owner.callback.sendResult(
          new PluginResult(PluginResult.Status.ERROR, status.getCode()));
    }
  }
}
