/*
 * Receives SDK events by overriding SdkEventAdapter and turns them into Cordova results through a
 * PluginCallback. Most event methods wrap their arguments in a task and hand it to the injected
 * Executor, so the work runs wherever that executor runs it. onTransactionEnd, onAlert and
 * onReport act directly on the calling thread instead. The tasks share this instance: they use
 * callback, and PIN requests write and then read pinReason. getAppConfigParameter answers
 * configuration queries synchronously from fixed values.
 */
package com.selrira.SelriraPlugin;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import vendor.security.auth.mobile.api.protocol.ConfigKey;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.DisplayType;
import vendor.security.auth.mobile.api.protocol.PinType;
import vendor.security.auth.mobile.api.protocol.Request;
import vendor.security.auth.mobile.api.protocol.TransactionType;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class SdkEventDispatcher extends SdkEventAdapter
{
    // this is the prefix/tag so we can identify log messages from this plugin
    static final String LOG_TAG = "SelriraPlugin";

    //////// Support Classes and Types ////////////////////////////////////////

    /**
     * Separates the interactions with the Cordova application and the SDK
     */
    public interface PluginCallback
    {
        /**
         * When true, LoginEndTask calls requestPinChange instead of reporting the login.
         */
        boolean isPinChangeRequested();

        /**
         * When true, ActivationBeginTask and LoginBeginTask answer with a status JSON instead of
         * proceeding.
         */
        boolean isStatusRequest();

        void startActivation();

        void requestPinChange();

        void completePinChange();

        void finishPinChange();

        void deactivateUser();

        void selectUser(String userId);

        /**
         * LoginBeginTask checks this before isStatusRequest, so deletion wins over a status query.
         */
        boolean isUserDeletionRequested();

        /**
         * LoginBeginTask passes true for isLogout when it answers a status query.
         */
        void sendUserLoginResult(PluginResult result, boolean isLogout);

        /**
         * Transaction channel, used by display messages, transaction PIN prompts and outcomes, and
         * onTransactionEnd.
         */
        void sendTransactionResult(PluginResult result);

        /**
         * General channel, used by the activation, login, PIN-change and alert paths.
         */
        void sendResult(PluginResult result);

        void sendProperty();
    }

    //////// Instance members /////////////////////////////////////////////////
    /**
     * Reason of the most recent PIN request
     */
    PinType pinReason;

    /**
     * The interface between the plugin and the callback
     */
    final PluginCallback callback;

    /**
     * Runs each task created by the event methods. The order in which it runs them decides whether
     * pinReason is set before PinRequiredEndTask reads it.
     */
    private final Executor executor;

    //////// Constructors //////////////////////////////////////////////////////
    public SdkEventDispatcher(PluginCallback callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    /////// SDK CONFIG / GET/SDK_CONFIG_KEY //////////////////////////////////////

    @Override
    public Object getAppConfigParameter(ConfigKey cfgkey)
    {
        // Any exception, e.g. a NullPointerException when the switch gets a null cfgkey, is
        // swallowed and the method falls through to return "".
        try
        {
            // Values differ in type by key (String, Boolean or Integer), so the caller must cast
            // according to the key it asked for.
            switch (cfgkey)
            {
                case WEB_VIEW_BASIC_AUTH:
                    return "";

                case ALLOW_OFFLINE_PIN_VERIFICATION:
                    return false;

                case ALLOWED_HOST_DEVICES:
                    return ".*";

                case WEB_VIEW_ERROR_PAGE:
                    return "http://www.google.de";

                case CERTIFICATE_POLICY:
                    return "software";

                case CONFIG_BUNDLE:
                    return "";

                case SERVER_BUSY_TIMEOUT:
                    return 600;

                case CONNECTION_RETRY_INTERVAL:
                    return 5;

                case CONNECTION_RETRY_COUNTER:
                    return 5;

                case WHITELIST:
                    return ".*";

                case USE_DEVICE_NAME_HARDWARE:
                case USE_DEVICE_NAME_SOFTWARE:
                    return false;
            }
        }
        catch (Exception ex)
        {
        }

        // Keys not listed in the switch, and any exception, end here with an empty string.
        return "";
    }

    @Override
    public void onActivationBegin(final DeviceType handle)
    {
        // Each event method like this one returns right after queueing; the task does the work
        // later on the executor.
        executor.execute(new ActivationBeginTask(this, handle));
    }

    @Override
    public void onSetPropertyBegin(DeviceType handle, Request result)
    {
        executor.execute(new SetPropertyBeginTask(this, handle, result));
    }

    @Override
    public void onSetPropertyEnd(DeviceType handle, Request result, int subSystem, int errorCode)
    {
        executor.execute(new SetPropertyEndTask(this, handle, result, subSystem, errorCode));
    }

    @Override
    public void onLoginBegin(final DeviceType handle, final List<String> userIdList)
    {
        executor.execute(new LoginBeginTask(this, handle, userIdList));
    }

    @Override
    public void onLoginEnd(DeviceType handle, Request astStatus, String keyId, String userId, int activeCryptoServicesBitfield, int activeServicesBitfield)
    {
        // Only keyId and userId are forwarded, as firstResult and secondResult; both bitfields are
        // dropped.
        executor.execute(new LoginEndTask(this, handle, astStatus, keyId, userId));
    }

    @Override
    public void onPinRequiredBegin(final DeviceType handle, PinType pinReason)
    {
        executor.execute(new PinRequiredBeginTask(this, handle, pinReason));
    }

    @Override
    public void onPinRequiredEnd(DeviceType handle, Request reason, int retryCounter)
    {
        // reason is a Request status here, not the PinType stored by onPinRequiredBegin.
        executor.execute(new PinRequiredEndTask(this, handle, reason, retryCounter));
    }

    ///// AUTHENTICATION METHOD
    @Override
    public void onActivationEnd(DeviceType handle, Request reason)
    {
        executor.execute(new ActivationEndTask(this, handle, reason));
    }

    @Override
    public void onPinChangeEnd(DeviceType handle, Request reason, int retryCounter)
    {
        // retryCounter is not passed on, so PinChangeEndTask reports only the status.
        executor.execute(new PinChangeEndTask(this, handle, reason));
    }

    @Override
    public void onPinChangeBegin(DeviceType handle, Request reason)
    {
        executor.execute(new PinChangeBeginTask(this, handle, reason));
    }

    ///// TRANSACTION METHOD
    @Override
    public void onTransactionBegin(final DeviceType handle, final String transactionData, final TransactionType type)
    {
        executor.execute(new TransactionBeginTask(this, handle, transactionData, type));
    }

    @Override
    public void onTransactionBlockBegin(DeviceType handle, final int timeout)
    {
        try
        {
            // Blocks the calling thread for one second before queueing. If interrupted, the wait
            // ends early and the task is still queued.
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
        }
        executor.execute(new TransactionBlockBeginTask(this, handle, timeout));

    }

    @Override
    public void onTransactionBlockEnd(DeviceType handle)
    {
        executor.execute(new TransactionBlockEndTask(this, handle));
    }

    @Override
    public void onDisplayMessage(DeviceType handle, final String displayMessage, DisplayType displayType)
    {
        // Only the message text reaches the task; handle and displayType are not passed on.
        executor.execute(new DisplayMessageTask(this, displayMessage));
    }

    @Override
    public void onTransactionEnd(DeviceType handle, Request reason)
    {
        // Runs on the calling thread rather than the executor, so this result may go out before
        // earlier queued tasks have run.
        Log.d(LOG_TAG, "onTransactionEnd: " + handle + ", astStatus:" + reason);
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "onTransactionEnd");
        PluginResult.Status status = PluginResult.Status.OK;
        // OK and UPDATE_AVAILABLE both count as success and send only {"from":"onTransactionEnd"}.
        // Any other status adds "astStatus" with its code and switches to ERROR.
        if (reason != Request.OK && reason != Request.UPDATE_AVAILABLE) {
            map.put("astStatus", reason.getCode() + "");
            status = PluginResult.Status.ERROR;
        }
        JSONObject json = new JSONObject(map);
        final PluginResult result = new PluginResult(status, json);
        this.callback.sendTransactionResult(result);
    }

    @Override
    public void onDeactivateEnd(Request status, final List<String> userIds)
    {
        Log.d(LOG_TAG, "OnDeactivateEnd: " + status + userIds);
        // StatusResultTask gets only the status; the user id list is logged but not passed on.
        executor.execute(new StatusResultTask(this, status));
    }

    @Override
    public void onAlert(final DeviceType deviceHandle, final int subSystem, final int errorCode)
    {
        Log.d(LOG_TAG, "onAlert: " + deviceHandle + ", subSystem: " + subSystem + ", errorCode: " + errorCode);
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", "onAlert");
        map.put("subSystem", "" + subSystem);
        map.put("errorCode", "" + errorCode);
        JSONObject json = new JSONObject(map);
        final PluginResult result = new PluginResult(PluginResult.Status.ERROR, json);
        // Alerts always go out as ERROR on the general channel, sent straight from the calling
        // thread.
        this.callback.sendResult(result);
    }

    @Override
    public void onReport(DeviceType handle, final int errorCode)
    {
        // The report is only logged; no result is sent to Cordova.
        Log.d(LOG_TAG, "onReport: subSystem: 19, errorCode: " + errorCode);

    }

}
