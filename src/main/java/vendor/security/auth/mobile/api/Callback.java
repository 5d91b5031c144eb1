package vendor.security.auth.mobile.api;

import java.util.List;

import vendor.security.auth.mobile.api.protocol.ConfigKey;
import vendor.security.auth.mobile.api.protocol.ConnectionState;
import vendor.security.auth.mobile.api.protocol.DataOffset;
import vendor.security.auth.mobile.api.protocol.DeviceInfoKey;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.DisplayType;
import vendor.security.auth.mobile.api.protocol.MessageType;
import vendor.security.auth.mobile.api.protocol.PinType;
import vendor.security.auth.mobile.api.protocol.PropertyIndex;
import vendor.security.auth.mobile.api.protocol.PropertyType;
import vendor.security.auth.mobile.api.protocol.Request;
import vendor.security.auth.mobile.api.protocol.TransactionType;
import vendor.security.auth.mobile.api.protocol.TransportPinType;
import vendor.security.auth.mobile.api.protocol.UrlBlockReason;

/**
 * The SDK's listener: the app configuration it reads and the events of the native layer. Each
 * comment names the native event that the method carries.
 */
public interface Callback {

    /** Configuration lookup: the value of the given parameter. */
    Object getAppConfigParameter(ConfigKey key);

    /** Busy end. */
    void onBusyEnd();

    /** An error detected by the Java layer, by its code. */
    void onError(int errorCode);

    /** Transport PIN begin. */
    void onTransportPinBegin(TransportPinType pinType);

    /** Information available. */
    void onInformationAvailable(MessageType messageType, DeviceInfoKey key, Object value);

    /** Activation begin. */
    void onActivationBegin(DeviceType deviceType);

    /** Report of an error code (the SDK's report / error event). */
    void onReport(DeviceType deviceType, int errorCode);

    /** Alert: sub system and error code. */
    void onAlert(DeviceType deviceType, int subSystem, int errorCode);

    /** Server connection state. */
    void onServerConnection(DeviceType deviceType, ConnectionState connectionState);

    /** PIN required begin. */
    void onPinRequiredBegin(DeviceType deviceType, PinType pinType);

    /** Transaction end. */
    void onTransactionEnd(DeviceType deviceType, Request request);

    /** PIN required end, with the retry counter. */
    void onPinRequiredEnd(DeviceType deviceType, Request request, int retryCounter);

    /** Set property end, with sub system and error code. */
    void onSetPropertyEnd(DeviceType deviceType, Request request, int subSystem, int errorCode);

    /** Login end, with its two values, PIN attribute and counter. */
    void onLoginEnd(DeviceType deviceType, Request request, String otpChallenge, String otpFlickerData,
            int pinAttribute, int pinCounter);

    /** Get property end. */
    void onGetPropertyEnd(DeviceType deviceType, Request request, byte[] data, DataOffset dataOffset,
            int propertySize, int sessionKeyAlgorithmCounter);

    /** Transaction begin, with the text to confirm. */
    void onTransactionBegin(DeviceType deviceType, String text, TransactionType transactionType);

    /** Display message. */
    void onDisplayMessage(DeviceType deviceType, String text, DisplayType displayType);

    /** Login begin, with the user ids. */
    void onLoginBegin(DeviceType deviceType, List<String> userIds);

    /** Certificate data available. */
    void onCertificateDataAvailable(DeviceType deviceType, byte[] data);

    /** Re-activation end. */
    void onReActivationEnd(Request request);

    /** PIN unblock end. */
    void onPinUnblockEnd(Request request, int result);

    /** Detect hardware devices end, with the devices found. */
    void onDetectHwDevicesEnd(Request request, List<String> hwDeviceNames);

    /** Property synchronization. */
    void onPropertySynchronization(String text, PropertyType propertyType, PropertyIndex propertyIndex,
            Request request);

    /** URL blocked. */
    void onUrlBlocked(String host, UrlBlockReason reason);

    /** PIN unblock begin. */
    void onPinUnblockBegin();

    /** Transaction block end. */
    void onTransactionBlockEnd(DeviceType deviceType);

    /** Transaction block begin, with its timeout. */
    void onTransactionBlockBegin(DeviceType deviceType, int timeout);

    /** Device connection state. */
    void onDeviceConnection(DeviceType deviceType, ConnectionState connectionState);

    /** Set property begin. */
    void onSetPropertyBegin(DeviceType deviceType, Request request);

    /** PIN change end, with the retry counter. */
    void onPinChangeEnd(DeviceType deviceType, Request request, int retryCounter);

    /** Set user id end. */
    void onSetUserIdEnd(Request request);

    /** Deactivation end, with the users deactivated. */
    void onDeactivateEnd(Request request, List<String> userIds);

    /** Busy begin. */
    void onBusyBegin();

    /** PIN change begin. */
    void onPinChangeBegin(DeviceType deviceType, Request request);

    /** Disconnect hardware device end. */
    void onDisconnectHwDeviceEnd(Request request);

    /** Hardware transaction info begin. */
    void onInfoHardwareTransactionBegin();

    /** Activation end. */
    void onActivationEnd(DeviceType deviceType, Request request);

    /** Connect hardware device end. */
    void onConnectHwDeviceEnd(Request request);

    /** Hardware transaction info end. */
    void onInfoHardwareTransactionEnd();

    /** Get property begin. */
    void onGetPropertyBegin(DeviceType deviceType, Request request);

    /** Transport PIN end. */
    void onTransportPinEnd(Request request);

    /** Hardware display message begin. */
    void onInfoHardwareDisplayMessageBegin();

    /** Register offline functions end. */
    void onRegisterOfflineFunctionsEnd(Request request);

    /** Hardware display message end. */
    void onInfoHardwareDisplayMessageEnd();

    /** Register messaging end. */
    void onRegisterMessagingEnd(Request request);
}
