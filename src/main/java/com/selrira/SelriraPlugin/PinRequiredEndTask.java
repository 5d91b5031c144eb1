/*
 * Reports the SDK's verdict on an entered PIN to Cordova. Each result sent carries "from" and the
 * numeric "astStatus". It goes out on the channel chosen by the pinReason that
 * PinRequiredBeginTask last stored on the dispatcher, so the routing depends on that begin task
 * having run first. Only INVALID_PIN, OK, USER_CONFIRMATION_TIMEOUT and INVALID_STATE produce a
 * result; any other status sends nothing.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.PinType;
import vendor.security.auth.mobile.api.protocol.Request;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

class PinRequiredEndTask implements Runnable
{
    final SdkEventDispatcher plugin;
    final DeviceType handle;
    final Request status;
    /**
     * The SDK's retry count; it is added to the result only for INVALID_PIN.
     */
    final int retryCounter;

    PinRequiredEndTask(SdkEventDispatcher plugin, DeviceType handle, Request status, int retryCounter ) {
        this.plugin = plugin;
        this.handle = handle;
        this.status = status;
        this.retryCounter = retryCounter;
    }

    public void run() {
            Log.d("SelriraPlugin", "onPinRequiredEnd: " + this.handle + ", astStatus:" + this.status);
            Map<String, String> map = new HashMap<String, String>();
            map.put("from", "onPinRequiredEnd");
            // Concatenating with "" turns the int code into a String, since the map holds only
            // strings.
            map.put("astStatus", this.status.getCode() + "");
            PluginResult result;
            switch (this.status) {
                case INVALID_PIN: {
                    // E.g. a retryCounter of 2 gives
                    // {"from":"onPinRequiredEnd","astStatus":<code>,"retryCounter":"2"} as an
                    // ERROR result.
                    map.put("retryCounter", this.retryCounter + "");
                    JSONObject json = new JSONObject(map);
                    result = new PluginResult(PluginResult.Status.ERROR, json);
                    // Each branch ends with its own break, so neither path falls through into the
                    // OK case.
                    if (this.plugin.pinReason == PinType.TRANSACTION) {
                        this.plugin.callback.sendTransactionResult(result);
                        break;
                    } else {
                        this.plugin.callback.sendResult(result);
                        break;
                    }
                }
                case OK: {
                    JSONObject json = new JSONObject(map);
                    // Success still carries astStatus in the JSON, and no retryCounter.
                    result = new PluginResult(PluginResult.Status.OK, json);
                    if (this.plugin.pinReason == PinType.TRANSACTION) {
                        this.plugin.callback.sendTransactionResult(result);
                        break;
                    } else {
                        this.plugin.callback.sendResult(result);
                        break;
                    }
                }
                case USER_CONFIRMATION_TIMEOUT:
                // Both statuses send the same "Confirmation Time Out" error, so the JavaScript
                // side can tell them apart only by astStatus.
                case INVALID_STATE: {
                    map.put("message", "Confirmation Time Out");
                    JSONObject json = new JSONObject(map);
                    result = new PluginResult(PluginResult.Status.ERROR, json);
                    if (this.plugin.pinReason == PinType.TRANSACTION) {
                        this.plugin.callback.sendTransactionResult(result);
                        break;
                    } else {
                        this.plugin.callback.sendResult(result);
                        break;
                    }
                }
                default: {
                    // Any other status ends here, with nothing sent on either channel.
                    break;
                }
            }
        }
    }
