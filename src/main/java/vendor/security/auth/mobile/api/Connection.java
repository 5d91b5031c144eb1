package vendor.security.auth.mobile.api;

import app.sdk.model.Holder;

import vendor.security.auth.mobile.api.protocol.CleanupMode;
import vendor.security.auth.mobile.api.protocol.DataOffset;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.DialogResult;
import vendor.security.auth.mobile.api.protocol.PropertyType;
import vendor.security.auth.mobile.api.protocol.Request;

/**
 * The SDK's connection: the calls an app makes. Their results arrive through the {@link Callback}
 * that the connection was created with.
 */
public interface Connection {

    /** Initializes the SDK with the app's key, its version bytes and algorithm. */
    Request init(String key, byte[] data, String algorithm, CleanupMode option);

    /** The SDK's state holder; its label is the tenant id after a login. */
    Holder getHolder();

    /** Ends the SDK session. */
    void exit(int intentCode, CleanupMode option);

    void doSetPropertyRequest(DeviceType deviceType);

    void doTransaction(DeviceType deviceType, DialogResult confirmationType, String prompt);

    void doPinRequired(DeviceType deviceType, DialogResult confirmationType, char[] pinChars);

    void doPinChange(DeviceType deviceType, DialogResult confirmationType, char[] oldPinChars,
            char[] newPinChars);

    void doSetProperty(DeviceType deviceType, String property, byte[] content,
            DataOffset dataOffset, PropertyType propertyOwner, int propertyId, int value);

    void doLogin(DeviceType deviceType, char[] pinChars, String userId);

    void doActivation(DeviceType deviceType, char[] passphraseChars, String sessionId, char[] payload);

    void doActivation(DeviceType deviceType, char[] passphraseChars, String sessionId, char[] payload,
            char[] initializationVector);

    void doDeactivate(String sessionId);

    void doPinChangeRequest(DeviceType deviceType);
}
