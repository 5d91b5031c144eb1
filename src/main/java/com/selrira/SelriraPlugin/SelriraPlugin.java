/*
 * Bridges Cordova calls to the SDK connection. execute schedules SDK creation on the UI thread
 * when needed and queues an ActionTask on a single-thread executor. That task calls one of the
 * package-private action methods, and most of them record inputs in the shared SessionState
 * builder and then restart the SDK through executeSdkCall. The SDK's later events come back
 * through the PluginCallback methods, which read those stored flags and values to pick the next
 * SDK call. They send results to pendingCallback, or to transactionCallback for transaction
 * events.
 */
package com.selrira.SelriraPlugin;

import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import vendor.security.auth.mobile.api.Connection;
import vendor.security.auth.mobile.api.protocol.CleanupMode;
import vendor.security.auth.mobile.api.protocol.DataOffset;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.DialogResult;
import vendor.security.auth.mobile.api.protocol.PropertyType;
import vendor.security.auth.mobile.api.protocol.Request;

public class SelriraPlugin extends CordovaPlugin implements SdkEventDispatcher.PluginCallback {

  /**
   * Process-wide singleton shared by every plugin instance, so each field keeps the last value any
   * action set until another action overwrites it.
   */
  private final SessionState.SessionStateBuilder settingsBuilder =
      SessionState.SessionStateBuilder.getInstance();
  Connection sdk;

  CallbackContext pendingCallback;

  /**
   * Single thread, so ActionTasks run one at a time in arrival order.
   */
  Executor executor = Executors.newSingleThreadExecutor();

  final Object lock = new Object();
  /**
   * Volatile so ActionTask's unlocked check sees the write SdkInitTask makes on the UI thread.
   */
  volatile boolean initialized = false;
  /**
   * These three stay null until initSdk receives exactly three arguments, and executeSdkCall
   * passes them to sdk.init on every call.
   */
  private String encodedPassword;
  private String serialNumber;
  private String activationCode;
  private String keyAlias = "";
  private String keyData = "";

  void startPinChange(JSONArray args) throws JSONException {
    // Only this action sets pinRequired to true, and isPinChangeRequested reports that flag;
    // args[1] is stored as password and later becomes the pin in finishPinChange.
    settingsBuilder.setRememberLogin(false)
                   .setPinRequired(true)
                   .setUserName(args.getString(0))
                   .setPassword(args.getString(1));
    executeSdkCall();
  }

  /**
   * Arguments are confirmPin, pin, tenantName and then, for the tenant variant only, newPin; e.g.
   * ["1111","1111","t1","2222"] stores newPin "2222", so startActivation takes its five-argument
   * path.
   */
  void prepareActivation(JSONArray args, boolean withTenant) throws JSONException {
    if (withTenant) {
      settingsBuilder.setRememberLogin(false)
                     .setTransactionConfirmed(false)
                     .setPinRequired(false)
                     .setConfirmPin(args.getString(0))
                     .setPin(args.getString(1))
                     .setTenantName(args.getString(2))
                     .setNewPin(args.getString(3));
    } else {
      settingsBuilder.setRememberLogin(false)
                     .setTransactionConfirmed(false)
                     .setPinRequired(false)
                     .setConfirmPin(args.getString(0))
                     .setPin(args.getString(1))
                     .setTenantName(args.getString(2))
                     .setNewPin(null);
    }
    executeSdkCall();
  }

  void initSdk(JSONArray args) throws JSONException {
    // With any other argument count, the identifiers from the previous initSdk are kept.
    if (args.length() == 3) {
      this.encodedPassword = args.getString(0);
      this.serialNumber = args.getString(1);
      this.activationCode = args.getString(2);
    }

    // rememberLogin true makes isStatusRequest return true until a later action clears it.
    settingsBuilder.setRememberLogin(true).setPinRequired(false);
    executeSdkCall();
  }

  final void confirmTransaction(JSONArray args) throws JSONException {
    if (args.length() == 2) {
      String answerString = args.getString(0);
      String data = args.getString(1);
      // An answer of "1" gives OK and any other integer, such as "0", gives CANCEL; with a number
      // of arguments other than two, nothing is sent to the SDK.
      boolean answer = Integer.parseInt(answerString) == 1;
      DialogResult result = (answer) ? DialogResult.OK : DialogResult.CANCEL;
      sdk.doTransaction(DeviceType.VIRTUALDEVICE, result, data);
    }
  }

  final void deleteUser(JSONArray args) throws JSONException {
    if (args.length() == 1) {
      // This flag is set only here and cleared only by prepareActivation, so after one deleteUser,
      // isUserDeletionRequested stays true until the next activation action.
      settingsBuilder.setTransactionConfirmed(true);
    }
    executeSdkCall();
  }

  final void login(JSONArray args) throws JSONException {
    Log.d("SelriraPlugin", "Login with pin");
    settingsBuilder.setRememberLogin(false).setPinRequired(false).setPin(args.getString(0));
    executeSdkCall();
  }

  final void setTransactionListener(JSONArray args) {
  }

  final void providePin(JSONArray args) throws JSONException {
    if (args.length() == 1) {
      String pin = args.getString(0);
      sdk.doPinRequired(DeviceType.VIRTUALDEVICE, DialogResult.OK, pin.toCharArray());
    }
  }

  final void setProperty(JSONArray args) throws JSONException {
    if (args.length() == 2) {
      // Stored for sendProperty, which SetPropertyBeginTask calls when the SDK reports OK or
      // UPDATE_AVAILABLE for this request.
      keyAlias = args.getString(0);
      keyData = args.getString(1);
      sdk.doSetPropertyRequest(DeviceType.VIRTUALDEVICE);
    }
  }

  final void deleteAllUsers() {
    executeSdkCall();
    sdk.doDeactivate(null);
  }

  final void returnTenantName() {
    // The tenant label goes out as a one-element list of OK results inside an OK result, and
    // sendResult delivers it to pendingCallback.
    List<PluginResult> resultList = new ArrayList<>();
    resultList.add(new PluginResult(PluginResult.Status.OK, getTenantName()));
    sendResult(new PluginResult(PluginResult.Status.OK, resultList));
  }

  /**
   * Every call exits the SDK and initialises it again with the stored activation code, parsed
   * password and serial number; on a non-OK Request it exits again and sends pendingCallback an
   * ERROR carrying the request's code, and on OK nothing is sent here.
   */
  private void executeSdkCall() {
    sdk.exit(0, CleanupMode.WITHOUT_COOKIE_CLEANING);
    Request resActivate =
        sdk.init(this.activationCode,
            VersionBytes.parseVersion(this.encodedPassword),
            this.serialNumber,
            CleanupMode.WITHOUT_COOKIE_CLEANING);
    if (resActivate != Request.OK) {
      // activation failed
      sdk.exit(0, CleanupMode.WITHOUT_COOKIE_CLEANING);
      pendingCallback.sendPluginResult(
          new PluginResult(PluginResult.Status.ERROR, Integer.valueOf(resActivate.getCode())));
    }
  }

  final void logout() {
    settingsBuilder.setRememberLogin(true).setPinRequired(false);
    executeSdkCall();
  }

  @Override
  public void selectUser(String userName) {
    // Uses the pin last stored by login or by finishPinChange, together with the user name the SDK
    // supplies.
    sdk.doLogin(DeviceType.VIRTUALDEVICE, settingsBuilder.build().pin.toCharArray(), userName);
  }

  @Override
  public void sendTransactionResult(PluginResult result) {
    // With no registered listener the result is dropped; keepCallback lets the same JavaScript
    // callback receive every later transaction event.
    if (transactionCallback != null) {
      result.setKeepCallback(true);
      transactionCallback.sendPluginResult(result);
    }
  }

  @Override
  public void sendUserLoginResult(PluginResult result, boolean isLogout) {
    // sendResult passes true for any ERROR result, so failures also exit the SDK before the reply
    // is sent.
    if (isLogout) {
      sdk.exit(0, CleanupMode.WITHOUT_COOKIE_CLEANING);
    }
    pendingCallback.sendPluginResult(result);
  }

  @Override
  public boolean isStatusRequest() {
    return settingsBuilder.build().rememberLogin;
  }

  @Override
  public void sendProperty() {
    sdk.doSetProperty(DeviceType.VIRTUALDEVICE, this.keyAlias, this.keyData.getBytes(),
      DataOffset.UTF8STRING, PropertyType.OWNER_DEVICE, 10, 0);
  }

  @Override
  public void sendResult(PluginResult result) {
    // getStatus returns an int, hence the ordinal comparison; e.g. an ERROR result from
    // SetPropertyEndTask exits the SDK, while an OK result does not.
    sendUserLoginResult(result, result.getStatus() == PluginResult.Status.ERROR.ordinal());
  }

  @Override
  public boolean isUserDeletionRequested() {
    return settingsBuilder.build().transactionConfirmed;
  }

  @Override
  public void deactivateUser() {
    // Passes the tenant name from the most recent activation action.
    sdk.doDeactivate(settingsBuilder.build().tenantName);
  }

  @Override
  public void requestPinChange() {
    sdk.doPinChangeRequest(DeviceType.VIRTUALDEVICE);
  }

  CallbackContext transactionCallback;

  @Override
  public boolean execute(
      final String action,
      final JSONArray args,
      final CallbackContext callbackContext) {
    Log.d("SelriraPlugin", "enter execute: " + action);

    if (!initialized) {
      // ActionTask blocks until this task has run, so every action queued in the meantime waits
      // too.
      cordova.getActivity().runOnUiThread(new SdkInitTask(this));
    }

    this.executor.execute(new ActionTask(this, callbackContext, action, args));
    if ("requestReadPhoneStateAndroidPermission".equals(action)) {
      // The queued ActionTask sets this callback as pendingCallback, which is where
      // onRequestPermissionResult later replies.
      PermissionHelper.requestPermissions(this, 1001, new String[]{"android.permission.READ_PHONE_STATE"});
    }

    // Always true, so unsupported names are answered by ActionTask and not rejected by Cordova.
    return true;
  }

  @Override public void completePinChange() {
    // userName and password are the values startPinChange stored.
    sdk.doPinChange(DeviceType.VIRTUALDEVICE, DialogResult.OK,
      settingsBuilder.build().userName.toCharArray(), settingsBuilder.build().password.toCharArray());
  }

  @Override public boolean isPinChangeRequested() {
    return settingsBuilder.build().pinRequired;
  }

  @Override public void startActivation() {
    // Only doActivationWithTenant sets newPin; doActivation clears it.
    if (settingsBuilder.build().newPin != null && !settingsBuilder.build().newPin.isEmpty()) {
      sdk.doActivation(DeviceType.VIRTUALDEVICE, settingsBuilder.build().pin.toCharArray(), settingsBuilder.build().tenantName, settingsBuilder.build().confirmPin.toCharArray(), settingsBuilder.build().newPin.toCharArray());
    } else {
      sdk.doActivation(DeviceType.VIRTUALDEVICE, settingsBuilder.build().pin.toCharArray(), settingsBuilder.build().tenantName, settingsBuilder.build().confirmPin.toCharArray());
    }
  }

  @Override public void finishPinChange() {
    // The password given to startPinChange becomes the pin, so the next selectUser logs in with
    // it.
    settingsBuilder.setPin(settingsBuilder.build().password);
  }

  public String getTenantName() {
    return sdk.getHolder().getLabel().getText();
  }

  @Override
  public void onRequestPermissionResult(int requestCode, String[] permissions,
      int[] grantResults) {
    if (requestCode == 1001) {
      // Sends one result per permission, so the single permission requested here yields one reply;
      // an ERROR also exits the SDK through sendResult.
      for (int i = 0; i < permissions.length; i++) {
        PluginResult result;
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          result = new PluginResult(PluginResult.Status.OK);
        } else {
          result = new PluginResult(PluginResult.Status.ERROR);
        }
        sendResult(result);
      }
    }
  }
}
