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
    Object transmit(ConfigKey key);

    /** Busy end. */
    void connect();

    /** An error detected by the Java layer, by its code. */
    void selectSlot(int slot);

    /** Transport PIN begin. */
    void setCallback(TransportPinType pinType);

    /** Information available. */
    void setValue(MessageType messageType, DeviceInfoKey key, Object value);

    /** Activation begin. */
    void beginSession(DeviceType deviceType);

    /** Report of an error code (the SDK's report / error event). */
    void setSessionTimeout(DeviceType deviceType, int timeoutSeconds);

    /** Alert: sub system and error code. */
    void setWindow(DeviceType deviceType, int width, int height);

    /** Server connection state. */
    void bindKey(DeviceType deviceType, ConnectionState connectionState);

    /** PIN required begin. */
    void bindCertificate(DeviceType deviceType, PinType pinType);

    /** Transaction end. */
    void addObject(DeviceType deviceType, Request request);

    /** PIN required end, with the retry counter. */
    void deleteAt(DeviceType deviceType, Request request, int index);

    /** Set property end, with sub system and error code. */
    void setRange(DeviceType deviceType, Request request, int start, int end);

    /** Login end, with its two values, PIN attribute and counter. */
    void setCredentials(DeviceType deviceType, Request request, String context, String secret,
            int minLength, int maxLength);

    /** Get property end. */
    void writeData(DeviceType deviceType, Request request, byte[] data, DataOffset offsetType,
            int dataLength, int sessionKey);

    /** Transaction begin, with the text to confirm. */
    void putText(DeviceType deviceType, String text, TransactionType transactionType);

    /** Display message. */
    void storeString(DeviceType deviceType, String text, DisplayType displayType);

    /** Login begin, with the user ids. */
    void appendLabels(DeviceType deviceType, List<String> labels);

    /** Certificate data available. */
    void writeBytes(DeviceType deviceType, byte[] data);

    /** Re-activation end. */
    void removeObject(Request request);

    /** PIN unblock end. */
    void setObjectIndex(Request request, int index);

    /** Detect hardware devices end, with the devices found. */
    void setOptions(Request request, List<String> options);

    /** Property synchronization. */
    void createObject(String model, PropertyType propertyType, PropertyIndex propertyIndex,
            Request request);

    /** URL blocked. */
    void setProperty(String value, UrlBlockReason reason);

    /** PIN unblock begin. */
    void release();

    /** Transaction block end. */
    void endSession(DeviceType deviceType);

    /** Transaction block begin, with its timeout. */
    void removeRange(DeviceType deviceType, int handle);

    /** Device connection state. */
    void unbindKey(DeviceType deviceType, ConnectionState connection);

    /** Set property begin. */
    void deleteChild(DeviceType deviceType, Request request);

    /** PIN change end, with the retry counter. */
    void removeAt(DeviceType deviceType, Request request, int objectNr);

    /** Set user id end. */
    void releaseObject(Request request);

    /** Deactivation end, with the users deactivated. */
    void removeOptions(Request request, List<String> optionsToDelete);

    /** Busy begin. */
    void sync();

    /** PIN change begin. */
    void verifyObject(DeviceType deviceType, Request request);

    /** Disconnect hardware device end. */
    void lockObject(Request request);

    /** Hardware transaction info begin. */
    void finish();

    /** Activation end. */
    void updateObject(DeviceType deviceType, Request request);

    /** Connect hardware device end. */
    void unlockObject(Request request);

    /** Hardware transaction info end. */
    void commit();

    /** Get property begin. */
    void resolveObject(DeviceType deviceType, Request request);

    /** Transport PIN end. */
    void activateObject(Request request);

    /** Hardware display message begin. */
    void abort();

    /** Register offline functions end. */
    void refreshObject(Request request);

    /** Hardware display message end. */
    void reboot();

    /** Register messaging end. */
    void validateObject(Request request);
}
