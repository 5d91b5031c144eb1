/*
 * Carries out one JavaScript action on the plugin's executor thread, but only after the SDK
 * connection exists. run first blocks on plugin.lock until SdkInitTask has set initialized. It
 * then stores its callback as plugin.pendingCallback and calls the plugin method that matches the
 * action name. Many actions get their reply later through pendingCallback, so each new task
 * replaces the callback left by the one before it. Unknown action names and malformed arguments
 * get an ERROR result at once.
 */
package com.selrira.SelriraPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

class ActionTask implements Runnable {
  final CallbackContext callbackContext;
  final String action;
  final JSONArray arguments;
  final SelriraPlugin plugin;

  ActionTask(SelriraPlugin plugin, CallbackContext callbackContext, String action,
      JSONArray arguments) {
    this.plugin = plugin;
    this.callbackContext = callbackContext;
    this.action = action;
    this.arguments = arguments;
  }

  @Override
  public void run() {
    // Checked twice: the unlocked read skips locking once init is done, and the locked read stops
    // the task from waiting forever if SdkInitTask notified before this thread took the lock.
    if (!plugin.initialized) {
      synchronized (plugin.lock) {
        if (!plugin.initialized) {
          try {
            plugin.lock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }

    // Set before dispatch so that errors from executeSdkCall and later SDK results reach this
    // action's caller; this holds even for onTransactionListener and the permission action.
    plugin.pendingCallback = callbackContext;

    try {
      if ("initSdk".equals(action)) {
        plugin.initSdk(arguments);
      } else if ("doActivation".equals(action)) {
        plugin.prepareActivation(arguments, false);
      } else if ("doActivationWithTenant".equals(action)) {
        plugin.prepareActivation(arguments, true);
      } else if ("doLogin".equals(action)) {
        plugin.login(arguments);
      } else if ("doChangePin".equals(action)) {
        plugin.startPinChange(arguments);
      } else if ("doPinRequired".equals(action)) {
        plugin.providePin(arguments);
      } else if ("doTransaction".equals(action)) {
        plugin.confirmTransaction(arguments);
      } else if ("onTransactionListener".equals(action)) {
        // Kept apart from pendingCallback so transaction events keep reaching this caller after
        // later actions replace pendingCallback.
        plugin.transactionCallback = callbackContext;
        plugin.setTransactionListener(arguments);
      } else if ("doSetProperty".equals(action)) {
        plugin.setProperty(arguments);
      } else if ("doDeleteUser".equals(action)) {
        plugin.deleteUser(arguments);
      } else if ("doDeleteAllUsers".equals(action)) {
        plugin.deleteAllUsers();
      } else if ("doLogout".equals(action)) {
        plugin.logout();
      } else if ("requestReadPhoneStateAndroidPermission".equals(action)) {
        // do nothing
        // requestPermission will be done in SelriraPlugin#execute
      } else if ("getTenantNameAfterLogin".equals(action)) {
        plugin.returnTenantName();
      } else {
        callbackContext.sendPluginResult(
            new PluginResult(PluginResult.Status.ERROR, "action '" + action + "' not supported!"));
      }
    } catch (JSONException e) {
      callbackContext.sendPluginResult(
          new PluginResult(PluginResult.Status.ERROR, "invalid arguments " + e.getLocalizedMessage()));
    }
  }
}
