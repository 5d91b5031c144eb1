package com.selrira.midapp.ast.sdk.sdkapi;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.webkit.WebView;

/**
 * The SDK's native layer (libnb.so), reached through JNI. The native layer answers through the
 * callback classes that {@link #createSdk} and the set… methods describe to it.
 */
public class SdkInterface {

    /** Prepares the native layer once its callbacks are registered. */
    public static native void initialize();

    /** The native library's build: 1 a release, -1 a self-test build, other values development. */
    public native int nb_15();

    /** The values of a self-test build's callback run. */
    public native String[] nb_12(long seed);

    /** Attaches a web view to the native layer. */
    public native void nb_20(WebView view);

    public native int createSdk(Object[][] callbacks, Context context, AssetManager assets,
            Intent restartIntent);

    public native void setJavaWrapperCallbacks(Object[][] callbacks);

    public native void setBtDevice(Object[][] bindings);

    public native void registerUpdate(Object[][] callbacks, Intent viewIntent);

    public native int init(String key, byte[] data, String algorithm);

    public native void exit(int intentCode);

    /** Raises an alert of a component, which the native layer reports to the listener. */
    public native void doAlert(int deviceType, int componentId, int errorCode);

    /** Raises an alert of the Bluetooth device. */
    public native void setBtDeviceAlert(int errorCode);

    public native void resetLogging();

    public native void doActivation(int deviceType, byte[] passphrase, String sessionId,
            byte[] data);

    public native void doActivation(int deviceType, byte[] passphrase, String sessionId,
            byte[] data, byte[] initializationVector);

    public native void doLogin(int deviceType, byte[] pin, String userId);

    public native void doDeactivate(String sessionId);

    public native void doPinChangeRequest(int deviceType);

    public native void doPinChange(int deviceType, int confirmation, byte[] oldPin, byte[] newPin);

    public native void doPinRequired(int deviceType, int confirmation, byte[] pin);

    public native void doTransaction(int deviceType, int confirmation, String prompt);

    public native void doSetPropertyRequest(int deviceType);

    public native void doSetProperty(int deviceType, byte[] property, byte[] content,
            int dataOffset, int propertyOwner, int propertyId, int value);
}
