/*
 * Forwards callbacks arriving through static entry points to one shared LoggingSdkApi listener.
 * Each nested class has one static method, suffixed 2, that turns raw int codes into protocol
 * enums through fromValue and calls the matching listener method. Every such method catches
 * Throwable, logs it to SdkLogger and android.util.Log, and raises doAlert through a new
 * SdkInterface with the virtual device, the JNI listener component and a per-callback event code.
 * Some callbacks also update SdkProvider.INSTANCE state or start an update through UpdateBridge.
 * The listener must be set through the constructor or setListener before callbacks arrive.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import app.bluetooth.ComponentId;
import app.bluetooth.ConfigReader;
import app.bluetooth.NativeLoader;
import app.bluetooth.RequestData;
import app.bluetooth.SdkLogger;
import app.bluetooth.SdkProvider;
import app.bluetooth.UpdateBridge;
import vendor.security.auth.mobile.api.LogSink;
import vendor.security.auth.mobile.api.protocol.ConfigKey;
import vendor.security.auth.mobile.api.protocol.ConnectionState;
import vendor.security.auth.mobile.api.protocol.DataOffset;
import vendor.security.auth.mobile.api.protocol.DeviceInfoKey;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.DisplayType;
import vendor.security.auth.mobile.api.protocol.LogLevel;
import vendor.security.auth.mobile.api.protocol.MessageType;
import vendor.security.auth.mobile.api.protocol.PinType;
import vendor.security.auth.mobile.api.protocol.PropertyIndex;
import vendor.security.auth.mobile.api.protocol.PropertyType;
import vendor.security.auth.mobile.api.protocol.Request;
import vendor.security.auth.mobile.api.protocol.TransactionType;
import vendor.security.auth.mobile.api.protocol.TransportPinType;
import vendor.security.auth.mobile.api.protocol.UrlBlockReason;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/** This class is responsible for receiving callbacks from the C-layer and call the corresponding listeners. */
public class SdkCallbacks {

    /**
     * Log tag derived from this class. It opens every SdkLogger entry written in this file, while
     * the logcat copies use the fixed tag AstSdk instead.
     */
    private static final String TAG = SdkLogger.tagOf(SdkCallbacks.class);
    /**
     * Within this class only registerCallbacks uses this shared instance. Every error path builds
     * a new SdkInterface for its alert instead.
     */
    static SdkInterface sdkInterface = new SdkInterface();
    /**
     * Single receiver for every callback, shared by all instances because it is static. Each
     * wrapper reads it at call time, so a replacement takes effect from the next callback on.
     * While it is null, each wrapper that calls it directly throws inside its try and ends in the
     * alert path.
     */
    protected static LoggingSdkApi listener;
    /** Counts the UTF-8 bytes of received log messages; reset once 16 KiB have been reached. */
    protected static int logBytes = 0;
    /**
     * Sink for log text. While it is null, ReceiveLogMessage neither counts bytes nor forwards the
     * message, and it raises no alert either.
     */
    protected static LogSink logger;

    /**
     * The constructor only stores aListener in the static field. The most recently built instance
     * therefore decides the listener for every callback, exactly as setListener does.
     */
    public SdkCallbacks(LoggingSdkApi aListener) {
        super();
        listener = aListener;
    }

    /** Invokes every callback once with the values supplied by nb_12; only runs when nb_15 returns -1. */
    public static void registerCallbacks() {
        if (sdkInterface.nb_15() != -1) {
            return;
        }
        // The array is fetched once, and each call below reads its arguments from the front of it
        // in the order written. The zero-argument calls, such as the InfoHardware, PinUnblockBegin
        // and Busy ones, read nothing from it.
        String[] args = sdkInterface.nb_12(0L);
        ActivationBegin.onActivationBegin2((int) (Object) args[0]);
        ActivationEnd.onActivationEnd2((int) (Object) args[0], (int) (Object) args[1]);
        LoginBegin.onLoginBegin2((int) (Object) args[0], (List) (Object) args[1]);
        LoginEnd.onLoginEnd2((int) (Object) args[0], (int) (Object) args[1], (String) args[2], (String) args[3], (int) (Object) args[4], (int) (Object) args[5]);
        ReActivationEnd.onReActivationEnd2((int) (Object) args[0]);
        PinChangeBegin.onPinChangeBegin2((int) (Object) args[0], (int) (Object) args[1]);
        PinChangeEnd.onPinChangeEnd2((int) (Object) args[0], (int) (Object) args[1], (int) (Object) args[2]);
        ServerConnection.onServerConnection2((int) (Object) args[0], (int) (Object) args[1]);
        DeviceConnection.onDeviceConnection2((int) (Object) args[0], (int) (Object) args[1]);
        TransactionBlockBegin.onTransactionBlockBegin2((int) (Object) args[0], (int) (Object) args[1]);
        TransactionBlockEnd.onTransactionBlockEnd2((int) (Object) args[0]);
        TransactionBegin.onTransactionBegin2((int) (Object) args[0], (String) args[1], (int) (Object) args[2]);
        TransactionEnd.onTransactionEnd2((int) (Object) args[0], (int) (Object) args[1]);
        DisplayMessage.onDisplayMessage2((int) (Object) args[0], (String) args[1], (int) (Object) args[2]);
        InfoHardwareDisplayMessageBegin.onInfoHardwareDisplayMessageBegin2();
        InfoHardwareDisplayMessageEnd.onInfoHardwareDisplayMessageEnd2();
        InfoHardwareTransactionBegin.onInfoHardwareTransactionBegin2();
        InfoHardwareTransactionEnd.onInfoHardwareTransactionEnd2();
        PinRequiredBegin.onPinRequiredBegin2((int) (Object) args[0], (int) (Object) args[1]);
        PinRequiredEnd.onPinRequiredEnd2((int) (Object) args[0], (int) (Object) args[1], (int) (Object) args[2]);
        Alert.onAlert2((int) (Object) args[0], (int) (Object) args[1], (int) (Object) args[2]);
        AppConfigParameter.getAppConfigParameter2((int) (Object) args[0]);
        CertificateDataAvailable.onCertificateDataAvailable2((int) (Object) args[0], (byte[]) (Object) args[1]);
        TransportPinBegin.onTransportPinBegin2((int) (Object) args[0]);
        TransportPinEnd.onTransportPinEnd2((int) (Object) args[0]);
        PinUnblockBegin.onPinUnblockBegin2();
        PinUnblockEnd.onPinUnblockEnd2((int) (Object) args[0], (int) (Object) args[1]);
        SetPropertyBegin.onSetPropertyBegin2((int) (Object) args[0], (int) (Object) args[1]);
        SetPropertyEnd.onSetPropertyEnd2((int) (Object) args[0], (int) (Object) args[1], (int) (Object) args[2], (int) (Object) args[3]);
        GetPropertyBegin.onGetPropertyBegin2((int) (Object) args[0], (int) (Object) args[1]);
        GetPropertyEnd.onGetPropertyEnd2((int) (Object) args[0], (int) (Object) args[1], (byte[]) (Object) args[2], (int) (Object) args[3], (int) (Object) args[4], (int) (Object) args[5]);
        InformationAvailable.onInformationAvailable2((int) (Object) args[0], (int) (Object) args[1], args[2], args[3], args[4]);
        Report.onReport2((int) (Object) args[0], (int) (Object) args[1]);
        DeactivateEnd.onDeactivateEnd2((int) (Object) args[0], (List) (Object) args[1]);
        DetectHwDevicesEnd.onDetectHwDevicesEnd2((int) (Object) args[0], (List) (Object) args[1]);
        ConnectHwDeviceEnd.onConnectHwDeviceEnd2((int) (Object) args[0]);
        DisconnectHwDeviceEnd.onDisconnectHwDeviceEnd2((int) (Object) args[0]);
        RegisterOfflineFunctionsEnd.onRegisterOfflineFunctionsEnd2((int) (Object) args[0]);
        PropertySynchronization.onPropertySynchronization2((String) args[0], (int) (Object) args[1], (int) (Object) args[2], (int) (Object) args[3]);
        BusyBegin.onBusyBegin2();
        BusyEnd.onBusyEnd2();
        SetUserIdEnd.onSetUserIdEnd2((int) (Object) args[0]);
        UrlBlocked.onUrlBlocked2((String) args[0], (int) (Object) args[1]);
        ReceiveLogMessage.onReceiveLogMessage2((String) args[0], (int) (Object) args[1]);
        RegisterMessagingEnd.onRegisterMessagingEnd2((int) (Object) args[0]);
    }

    /**
     * Replaces the static listener for all later callbacks. Passing null sends each wrapper that
     * calls the listener directly into its alert path on the next callback.
     */
    public static void setListener(LoggingSdkApi aListener) {
        listener = aListener;
    }

    /** Returns the method descriptions of all callback classes for the native layer. */
    public static Object[][] getCallbackClasses() {
        // The order of the add calls fixes the row order of the result, and that order differs
        // from the call order in registerCallbacks. A class not added here gets no row.
        List<Object[]> list = new ArrayList<Object[]>();
        list.add(NativeLoader.describeMethods(AppConfigParameter.class));
        list.add(NativeLoader.describeMethods(ActivationBegin.class));
        list.add(NativeLoader.describeMethods(ActivationEnd.class));
        list.add(NativeLoader.describeMethods(Alert.class));
        list.add(NativeLoader.describeMethods(CertificateDataAvailable.class));
        list.add(NativeLoader.describeMethods(ConnectHwDeviceEnd.class));
        list.add(NativeLoader.describeMethods(DeactivateEnd.class));
        list.add(NativeLoader.describeMethods(DetectHwDevicesEnd.class));
        list.add(NativeLoader.describeMethods(DeviceConnection.class));
        list.add(NativeLoader.describeMethods(DisconnectHwDeviceEnd.class));
        list.add(NativeLoader.describeMethods(DisplayMessage.class));
        list.add(NativeLoader.describeMethods(GetPropertyBegin.class));
        list.add(NativeLoader.describeMethods(GetPropertyEnd.class));
        list.add(NativeLoader.describeMethods(InfoHardwareDisplayMessageBegin.class));
        list.add(NativeLoader.describeMethods(InfoHardwareDisplayMessageEnd.class));
        list.add(NativeLoader.describeMethods(InfoHardwareTransactionBegin.class));
        list.add(NativeLoader.describeMethods(InfoHardwareTransactionEnd.class));
        list.add(NativeLoader.describeMethods(InformationAvailable.class));
        list.add(NativeLoader.describeMethods(LoginBegin.class));
        list.add(NativeLoader.describeMethods(LoginEnd.class));
        list.add(NativeLoader.describeMethods(PinChangeBegin.class));
        list.add(NativeLoader.describeMethods(PinChangeEnd.class));
        list.add(NativeLoader.describeMethods(PinRequiredBegin.class));
        list.add(NativeLoader.describeMethods(PinRequiredEnd.class));
        list.add(NativeLoader.describeMethods(PinUnblockBegin.class));
        list.add(NativeLoader.describeMethods(PinUnblockEnd.class));
        list.add(NativeLoader.describeMethods(ReActivationEnd.class));
        list.add(NativeLoader.describeMethods(Report.class));
        list.add(NativeLoader.describeMethods(ServerConnection.class));
        list.add(NativeLoader.describeMethods(SetPropertyBegin.class));
        list.add(NativeLoader.describeMethods(SetPropertyEnd.class));
        list.add(NativeLoader.describeMethods(TransactionBegin.class));
        list.add(NativeLoader.describeMethods(TransactionBlockBegin.class));
        list.add(NativeLoader.describeMethods(TransactionBlockEnd.class));
        list.add(NativeLoader.describeMethods(TransactionEnd.class));
        list.add(NativeLoader.describeMethods(TransportPinBegin.class));
        list.add(NativeLoader.describeMethods(TransportPinEnd.class));
        list.add(NativeLoader.describeMethods(RegisterOfflineFunctionsEnd.class));
        list.add(NativeLoader.describeMethods(PropertySynchronization.class));
        list.add(NativeLoader.describeMethods(BusyBegin.class));
        list.add(NativeLoader.describeMethods(BusyEnd.class));
        list.add(NativeLoader.describeMethods(SetUserIdEnd.class));
        list.add(NativeLoader.describeMethods(UrlBlocked.class));
        list.add(NativeLoader.describeMethods(ReceiveLogMessage.class));
        list.add(NativeLoader.describeMethods(RegisterMessagingEnd.class));

        // toArray fills the pre-sized array in place, giving 45 rows, one per class added above.
        // Each row is whatever describeMethods returned for that class.
        Object[][] result = new Object[list.size()][];
        list.toArray(result);
        return result;
    }

    /**
     * Forwards the start of an activation for the device given by aci, which is converted through
     * DeviceType.fromValue. No state is touched.
     */
    public static class ActivationBegin {
        public static void onActivationBegin2(int aci) {
            try {
                listener.onActivationBegin(DeviceType.fromValue(aci));
            } catch (Throwable t) {
                // Every wrapper records the method name and the throwable between the same pair of
                // markers, then mirrors the failure to logcat under the tag AstSdk.
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onActivationBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onActivationBegin()", t);
                // The alert always names the virtual device and the JNI listener component,
                // whatever aci was. Only the event code, beside the logged method name, tells
                // which callback failed.
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_ACTIVATION_BEGIN.code);
            }
        }

    }

    /**
     * Reports the activation result. It can also hand the device to UpdateBridge, depending on the
     * converted Request.
     */
    public static class ActivationEnd {
        public static void onActivationEnd2(int aci, int msg) {
            try {
                // The listener is told first. If it throws, the update check below is skipped,
                // because both sit in one try.
                listener.onActivationEnd(DeviceType.fromValue(aci), Request.fromValue(msg));
                // Only UPDATE_AVAILABLE and UPDATE_NECESSARY reach UpdateBridge. fromValue is
                // evaluated again for each comparison, and every other result ends the method
                // here.
                if (Request.fromValue(msg).equals(Request.UPDATE_AVAILABLE) || Request.fromValue(msg).equals(Request.UPDATE_NECESSARY)) {
                    UpdateBridge.handleUpdate(DeviceType.fromValue(aci));
                }
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onActivationEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onActivationEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_ACTIVATION_END.code);
            }

        }

    }

    /**
     * authModes reaches the listener as the very List reference the caller passed. Nothing here
     * copies it or checks it for null.
     */
    public static class LoginBegin {
        public static void onLoginBegin2(int aci, List<String> authModes) {
            try {
                listener.onLoginBegin(DeviceType.fromValue(aci), authModes);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onLoginBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onLoginBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_LOGIN_BEGIN.code);
            }

        }

    }

    /**
     * Besides forwarding the login result with its challenge data and PIN values, this clears or
     * keeps the stored identity and may start an update.
     */
    public static class LoginEnd {
        public static void onLoginEnd2(int aci, int msg, String otpChallenge, String otpFlickerData, int pinAttribute, int pinCounter) {
            try {
                // otpChallenge, otpFlickerData, pinAttribute and pinCounter pass through
                // unchanged. Only aci and msg are converted.
                listener.onLoginEnd(DeviceType.fromValue(aci), Request.fromValue(msg), otpChallenge, otpFlickerData, pinAttribute, pinCounter);
                // Any result other than UPDATE_AVAILABLE or OK clears the stored certificate and
                // tenant ID. These run after the listener call, so the listener still sees the
                // previous state if it reads it.
                if (!Request.fromValue(msg).equals(Request.UPDATE_AVAILABLE) && !Request.fromValue(msg).equals(Request.OK)) {
                    SdkProvider.INSTANCE.getState().setCertificate((X509Certificate) null);
                    SdkProvider.INSTANCE.getState().setTenantId(null);
                }
                // This check runs after the clearing step. UPDATE_AVAILABLE keeps the certificate
                // and starts an update. UPDATE_NECESSARY clears the certificate and tenant ID and
                // then also starts an update.
                if (Request.fromValue(msg).equals(Request.UPDATE_AVAILABLE) || Request.fromValue(msg).equals(Request.UPDATE_NECESSARY)) {
                    UpdateBridge.handleUpdate(DeviceType.fromValue(aci));
                }
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onLoginEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onLoginEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_LOGIN_END.code);
            }

        }

    }

    /**
     * The reactivation result carries no device code. When an update is asked for, it is therefore
     * always started for the virtual device.
     */
    public static class ReActivationEnd {
        public static void onReActivationEnd2(int msg) {
            try {
                // As in ActivationEnd, a throwing listener also skips the update step, because
                // both calls share the try.
                listener.onReActivationEnd(Request.fromValue(msg));
                if (Request.fromValue(msg).equals(Request.UPDATE_AVAILABLE) || Request.fromValue(msg).equals(Request.UPDATE_NECESSARY)) {
                    UpdateBridge.handleUpdate(DeviceType.VIRTUALDEVICE);
                }
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onReActivationEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onReActivationEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_RE_ACTIVATION_END.code);
            }

        }

    }

    /**
     * Passes the device and the Request from msg to the listener. Unlike LoginEnd, no shared state
     * changes and no update handling follows.
     */
    public static class PinChangeBegin {
        public static void onPinChangeBegin2(int aci, int msg) {
            try {
                listener.onPinChangeBegin(DeviceType.fromValue(aci), Request.fromValue(msg));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onPinChangeBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onPinChangeBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_PIN_CHANGE_BEGIN.code);
            }

        }

    }

    /**
     * pinCounter reaches the listener as the raw int from the caller, with no range check here.
     */
    public static class PinChangeEnd {
        public static void onPinChangeEnd2(int aci, int msg, int pinCounter) {
            try {
                listener.onPinChangeEnd(DeviceType.fromValue(aci), Request.fromValue(msg), pinCounter);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onPinChangeEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onPinChangeEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_PIN_CHANGE_END.code);
            }

        }

    }

    /**
     * connectionState goes through ConnectionState.fromValue. This wrapper and DeviceConnection
     * differ only in the listener method and the alert event code.
     */
    public static class ServerConnection {
        public static void onServerConnection2(int aci, int connectionState) {
            try {
                listener.onServerConnection(DeviceType.fromValue(aci), ConnectionState.fromValue(connectionState));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onServerConnection()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onServerConnection()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_SERVER_CONNECTION.code);
            }

        }

    }

    /**
     * Uses the same conversion as ServerConnection, but reports to onDeviceConnection with its own
     * event code, so the two failures can be told apart in alerts.
     */
    public static class DeviceConnection {
        public static void onDeviceConnection2(int aci, int connectionState) {
            try {
                listener.onDeviceConnection(DeviceType.fromValue(aci), ConnectionState.fromValue(connectionState));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onDeviceConnection()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onDeviceConnection()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_DEVICE_CONNECTION.code);
            }

        }

    }

    /**
     * timeout is forwarded as the raw int received. No unit conversion or bound is applied here.
     */
    public static class TransactionBlockBegin {
        public static void onTransactionBlockBegin2(int aci, int timeout) {
            try {
                listener.onTransactionBlockBegin(DeviceType.fromValue(aci), timeout);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onTransactionBlockBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onTransactionBlockBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_TRANSACTION_BLOCK_BEGIN.code);
            }

        }

    }

    /**
     * Carries only the device code. Any pairing with TransactionBlockBegin is left to the
     * listener.
     */
    public static class TransactionBlockEnd {
        public static void onTransactionBlockEnd2(int aci) {
            try {
                listener.onTransactionBlockEnd(DeviceType.fromValue(aci));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onTransactionBlockEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onTransactionBlockEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_TRANSACTION_BLOCK_END.code);
            }

        }

    }

    /**
     * challenge passes through unchanged, while type goes through TransactionType.fromValue before
     * the listener call.
     */
    public static class TransactionBegin {
        public static void onTransactionBegin2(int aci, String challenge, int type) {
            try {
                listener.onTransactionBegin(DeviceType.fromValue(aci), challenge, TransactionType.fromValue(type));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onTransactionBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onTransactionBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_TRANSACTION_BEGIN.code);
            }

        }

    }

    /**
     * Reports the transaction result as a Request for the device given by aci. No state or update
     * handling follows.
     */
    public static class TransactionEnd {
        public static void onTransactionEnd2(int aci, int msg) {
            try {
                listener.onTransactionEnd(DeviceType.fromValue(aci), Request.fromValue(msg));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onTransactionEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onTransactionEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_TRANSACTION_END.code);
            }

        }

    }

    /**
     * The string named log is forwarded unchanged as the message text, beside the display type
     * converted through DisplayType.fromValue.
     */
    public static class DisplayMessage {
        public static void onDisplayMessage2(int aci, String log, int displayType) {
            try {
                listener.onDisplayMessage(DeviceType.fromValue(aci), log, DisplayType.fromValue(displayType));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onDisplayMessage()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onDisplayMessage()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_DISPLAY_MESSAGE.code);
            }

        }

    }

    /**
     * The four InfoHardware wrappers take no arguments. Each only notifies the listener and
     * differs from the others in its listener method and event code.
     */
    public static class InfoHardwareDisplayMessageBegin {
        public static void onInfoHardwareDisplayMessageBegin2() {
            try {
                listener.onInfoHardwareDisplayMessageBegin();
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onInfoHardwareDisplayMessageBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onInfoHardwareDisplayMessageBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_DISPLAY_MESSAGE_BEGIN.code);
            }

        }

    }

    /**
     * Takes no arguments, and its failures are reported under their own event code.
     */
    public static class InfoHardwareDisplayMessageEnd {
        public static void onInfoHardwareDisplayMessageEnd2() {
            try {
                listener.onInfoHardwareDisplayMessageEnd();
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onInfoHardwareDisplayMessageEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onInfoHardwareDisplayMessageEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_DISPLAY_MESSAGE_END.code);
            }

        }

    }

    /**
     * Takes no arguments, like the other InfoHardware wrappers.
     */
    public static class InfoHardwareTransactionBegin {
        public static void onInfoHardwareTransactionBegin2() {
            try {
                listener.onInfoHardwareTransactionBegin();
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onInfoHardwareTransactionBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onInfoHardwareTransactionBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_TRANSACTION_BEGIN.code);
            }

        }

    }

    /**
     * Takes no arguments, and its alert code is distinct from that of
     * InfoHardwareTransactionBegin.
     */
    public static class InfoHardwareTransactionEnd {
        public static void onInfoHardwareTransactionEnd2() {
            try {
                listener.onInfoHardwareTransactionEnd();
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onInfoHardwareTransactionEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onInfoHardwareTransactionEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_TRANSACTION_END.code);
            }

        }

    }

    /**
     * pinType goes through PinType.fromValue. The device comes from aci as in most wrappers.
     */
    public static class PinRequiredBegin {
        public static void onPinRequiredBegin2(int aci, int pinType) {
            try {
                listener.onPinRequiredBegin(DeviceType.fromValue(aci), PinType.fromValue(pinType));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onPinRequiredBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onPinRequiredBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_PIN_REQUIRED_BEGIN.code);
            }

        }

    }

    /**
     * retryCounter passes to the listener as the raw int. Only aci and msg are converted.
     */
    public static class PinRequiredEnd {
        public static void onPinRequiredEnd2(int aci, int msg, int retryCounter) {
            try {
                listener.onPinRequiredEnd(DeviceType.fromValue(aci), Request.fromValue(msg), retryCounter);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onPinRequiredEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onPinRequiredEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_PIN_REQUIRED_END.code);
            }

        }

    }

    public static class Alert {
        /**
         * If the listener fails while handling an alert, this wrapper raises a further alert
         * through doAlert, with the event code for onAlert.
         */
        public static void onAlert2(int aci, int subSystem, int errorCode) {
            try {
                // subSystem is passed on as a raw int, where most callbacks convert their second
                // value to Request.
                listener.onAlert(DeviceType.fromValue(aci), subSystem, errorCode);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onAlert()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onAlert()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_ALERT.code);
            }

        }

    }

    public static class AppConfigParameter {
        /**
         * Answers a configuration query in one of three ways. It returns the value rendered as
         * strings; an empty array when SdkException is raised inside the switch; or null when any
         * other Throwable reaches the outer catch.
         */
        public static String[] getAppConfigParameter2(int key) {
            try {
                // A new ConfigReader is built from the current listener on every query. Nothing is
                // cached between calls.
                ConfigReader reader = new ConfigReader(listener);
                // Starts as a one-element array holding an empty string. A key that matches no
                // case below is returned in that form, and the same array is the target of the
                // WHITELIST conversion.
                String[] output = {""};
                ConfigKey param = ConfigKey.fromValue(key);
                try {
                    switch (param) {
                        case SERVER_BUSY_TIMEOUT:
                            // The value is also stored in shared state as the server busy timeout
                            // before being returned. The state therefore changes even if the
                            // caller ignores the answer.
                            int busyTimeout = reader.getValue(Integer.class, param);
                            SdkProvider.INSTANCE.getState().setServerBusyTimeout(Integer.valueOf(busyTimeout));
                            output = new String[]{Integer.toString(busyTimeout)};
                            break;
                        case CONNECTION_RETRY_COUNTER:
                        case CONNECTION_RETRY_INTERVAL:
                            // Both retry keys return their integer as a single decimal string; for
                            // example, 3 becomes {"3"}.
                            output = new String[]{Integer.toString(reader.getValue(Integer.class, param))};
                            break;
                        case WHITELIST:
                            List<String> whitelist = reader.getList(param);
                            // toArray reuses output when the list fits into its one slot. An empty
                            // list yields a one-element array holding null. One host yields an
                            // array holding that host. Three hosts yield a new array of length 3.
                            output = whitelist.toArray(output);
                            break;
                        case ALLOWED_HOST_DEVICES:
                        case CERTIFICATE_POLICY:
                        case CONFIG_BUNDLE:
                        case WEB_VIEW_ERROR_PAGE:
                            // These four keys are read as strings and returned as a single
                            // element.
                            output = new String[]{reader.getValue(String.class, param)};
                            break;
                        case USE_DEVICE_NAME_HARDWARE:
                        case USE_DEVICE_NAME_SOFTWARE:
                        case ALLOW_OFFLINE_PIN_VERIFICATION:
                            // Boolean.toString renders the flag as true or false.
                            output = new String[]{Boolean.toString(reader.getValue(Boolean.class, param))};
                            break;
                        case BROWSER_ERROR_CODES:
                        case LANGUAGE:
                        case WEB_VIEW_BASIC_AUTH:
                        case USER_CREDENTIALS_PATH:
                        case BLUETOOTH_DISABLE_TIMEOUT:
                            // These keys are rejected explicitly. The SdkException lands in the
                            // inner catch and becomes an empty array, with a log entry but no
                            // alert.
                            throw new SdkException(ComponentId.ROUTER, SdkErrorCode.UNKNOWN_PARAMETER_ERROR.code);
                    }
                } catch (SdkException e) {

                    // Logs the key that failed between its own marker and the exception. The empty
                    // array returned next is distinct from the null of the outer path.
                    SdkLogger.LOG.beginEntry(TAG)
                            .appendMarker(10141)
                            .appendEnum(param)
                            .appendThrowable(e).flush();
                    return new String[]{};
                }
                return output;
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("getAppConfigParameter()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "getAppConfigParameter()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_GET_APP_CONFIG_PARAMETER.code);
            }
            // Reached only after the outer catch has logged the failure and raised an alert.
            return null;
        }

    }

    /**
     * host passes through unchanged, and reason goes through UrlBlockReason.fromValue. No device
     * code is involved.
     */
    public static class UrlBlocked {
        public static void onUrlBlocked2(String host, int reason) {
            try {
                listener.onUrlBlocked(host, UrlBlockReason.fromValue(reason));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onUrlBlocked()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onUrlBlocked()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_URL_BLOCKED.code);
            }

        }

    }

    public static class CertificateDataAvailable {
        public static void onCertificateDataAvailable2(int aci, byte[] certificateData) {
            try {
                // The bytes are parsed as one X.509 certificate before the listener is called. If
                // parsing fails, both the state update and the listener call are skipped, and the
                // failure goes to the alert path.
                BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(certificateData));
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // The parsed certificate replaces whatever LoginEnd last left in state. The
                // listener still receives the raw byte array, not the parsed certificate.
                SdkProvider.INSTANCE.getState().setCertificate((X509Certificate) cf.generateCertificate(stream));
                listener.onCertificateDataAvailable(DeviceType.fromValue(aci), certificateData);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onCertificateDataAvailable()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onCertificateDataAvailable()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_CERTIFICATE_DATA_AVAILABLE.code);
            }

        }

    }

    /**
     * Carries no device code. Only transportPinType is converted, through
     * TransportPinType.fromValue.
     */
    public static class TransportPinBegin {
        public static void onTransportPinBegin2(int transportPinType) {
            try {
                listener.onTransportPinBegin(TransportPinType.fromValue(transportPinType));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onTransportPinBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onTransportPinBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_TRANSPORT_PIN_BEGIN.code);
            }

        }

    }

    /**
     * The result is converted to Request. There is no device code, and no state change follows.
     */
    public static class TransportPinEnd {
        public static void onTransportPinEnd2(int msg) {
            try {
                listener.onTransportPinEnd(Request.fromValue(msg));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onTransportPinEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onTransportPinEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_TRANSPORT_PIN_END.code);
            }

        }

    }

    /**
     * Takes no arguments and only notifies the listener.
     */
    public static class PinUnblockBegin {
        public static void onPinUnblockBegin2() {
            try {
                listener.onPinUnblockBegin();
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onPinUnblockBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onPinUnblockBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_PIN_UNBLOCK_BEGIN.code);
            }

        }

    }

    /**
     * Here the first int becomes the Request, while result stays a raw int.
     */
    public static class PinUnblockEnd {
        public static void onPinUnblockEnd2(int requestType, int result) {
            try {
                listener.onPinUnblockEnd(Request.fromValue(requestType), result);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onPinUnblockEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onPinUnblockEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_PIN_UNBLOCK_END.code);
            }

        }

    }

    /**
     * Reports the device and the Request from msg at the start of a property write.
     */
    public static class SetPropertyBegin {
        public static void onSetPropertyBegin2(int aci, int msg) {
            try {
                listener.onSetPropertyBegin(DeviceType.fromValue(aci), Request.fromValue(msg));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onSetPropertyBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onSetPropertyBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_SET_PROPERTY_BEGIN.code);
            }

        }

    }

    public static class SetPropertyEnd {
        public static void onSetPropertyEnd2(int aci, int msg, int subSystem, int errorCode) {
            try {
                // Sub system and error code pass through unchanged; only msg is converted to Request.
                listener.onSetPropertyEnd(DeviceType.fromValue(aci), Request.fromValue(msg), subSystem, errorCode);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onSetPropertyEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onSetPropertyEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_SET_PROPERTY_END.code);
            }

        }

    }

    /**
     * Reports the device and the Request from msg at the start of a property read.
     */
    public static class GetPropertyBegin {
        public static void onGetPropertyBegin2(int aci, int msg) {
            try {
                listener.onGetPropertyBegin(DeviceType.fromValue(aci), Request.fromValue(msg));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onGetPropertyBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onGetPropertyBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_GET_PROPERTY_BEGIN.code);
            }

        }

    }

    public static class GetPropertyEnd {
        /**
         * data reaches the listener as the same array. dataOffset goes through
         * DataOffset.fromValue, while propertySize and sessionKeyAlgorithmCounter stay raw ints.
         */
        public static void onGetPropertyEnd2(int aci, int msg, byte[] data, int dataOffset, int propertySize, int sessionKeyAlgorithmCounter) {
            try {
                listener.onGetPropertyEnd(DeviceType.fromValue(aci), Request.fromValue(msg), data, DataOffset.fromValue(dataOffset), propertySize, sessionKeyAlgorithmCounter);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onGetPropertyEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onGetPropertyEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_GET_PROPERTY_END.code);
            }

        }

    }

    public static class InformationAvailable {
        /**
         * data, device and hwv arrive untyped. key decides how they are checked and what the
         * listener receives. device and hwv are read only for DEVICE_INFORMATION.
         */
        public static void onInformationAvailable2(int aci, int key, Object data, Object device, Object hwv) {
            try {
                // Each class.cast below throws ClassCastException on a type mismatch, which the
                // outer catch turns into an alert. Reassigning data to its own cast value changes
                // nothing but the check.
                switch (DeviceInfoKey.fromValue(key)) {
                    case DEVICE_HARDWARE_VERSION:
                    case DEVICE_SERIAL_NUMBER:
                    case LOCAL_KS_DEVICE_NAME:
                        data = byte[].class.cast(data);
                        break;
                    case SDK_VERSION:
                        // Decoded with the platform default charset and stored, while the listener
                        // still receives the raw bytes.
                        SdkProvider.INSTANCE.getState().setSdkVersion(new String(byte[].class.cast(data)));
                        data = byte[].class.cast(data);
                        break;
                    case TENANT_ID:
                        // The tenant ID set here is the one LoginEnd clears on a result other than
                        // OK or UPDATE_AVAILABLE.
                        SdkProvider.INSTANCE.getState().setTenantId(new String(byte[].class.cast(data)));
                        data = byte[].class.cast(data);
                        break;
                    case DEVICE_ID:
                        // A value that is not an Integer throws before setDeviceId runs, so the
                        // state keeps its old device ID.
                        SdkProvider.INSTANCE.getState().setDeviceId(Integer.class.cast(data));
                        data = Integer.class.cast(data);
                        break;
                    case DEVICE_INFORMATION:
                        try {
                            // Packs three values into one RequestData. data is replaced only after
                            // every cast has succeeded. If a cast fails, the inner catch only
                            // logs, and the listener still gets the original data.
                            RequestData rData = new RequestData();
                            int number = Integer.class.cast(data);
                            String text = String.class.cast(device);
                            byte[] bytes = byte[].class.cast(hwv);
                            rData.setNumber(number);
                            rData.setText(text);
                            rData.setBytes(bytes);
                            data = rData;
                        } catch (Exception e) {
                            SdkLogger.LOG.beginEntry(TAG)
                                    .appendString("OnInformationAvailableClass()")
                                    .appendMarker(10142)
                                    .appendThrowable(e)
                                    .appendMarker(10143).flush();
                            Log.e("AstSdk", "Uncaught exception in " + "OnInformationAvailableClass()", e);
                        }

                        break;
                    case OFFLINE_KEYSTORE_PASSWORD_RESET_NECESSARY:
                    case UNSUPPORTED_HOST_DEVICE:
                    case MASS_ACTIVATION_NECESSARY:
                        // These keys act as flags: the listener receives null as data, whatever
                        // was sent.
                        data = null;
                        break;
                    default:
                        // Keys without a case return silently, with no listener call and no log
                        // entry.
                        return;
                }

                // The first argument goes through MessageType.fromValue here, where other wrappers
                // use DeviceType, and key is converted a second time.
                listener.onInformationAvailable(MessageType.fromValue(aci), DeviceInfoKey.fromValue(key), data);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onInformationAvailable()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onInformationAvailable()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_INFORMATION_AVAILABLE.code);
            }

        }

    }

    public static class Report {
        public static void onReport2(int aci, int errorCode) {
            try {
                // errorCode passes through as a raw int beside the converted device.
                listener.onReport(DeviceType.fromValue(aci), errorCode);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onReport()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onReport()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_REPORT.code);
            }

        }

    }

    public static class DeactivateEnd {
        public static void onDeactivateEnd2(int resultCode, List<String> userIds) {
            try {
                // resultCode becomes a Request. userIds passes through as the caller's list
                // reference.
                listener.onDeactivateEnd(Request.fromValue(resultCode), userIds);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onDeactivateEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onDeactivateEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_DEACTIVATE_END.code);
            }

        }

    }

    public static class DetectHwDevicesEnd {
        public static void onDetectHwDevicesEnd2(int resultCode, List<String> hwDeviceNames) {
            try {
                // resultCode becomes a Request. hwDeviceNames passes through as the caller's list
                // reference.
                listener.onDetectHwDevicesEnd(Request.fromValue(resultCode), hwDeviceNames);
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onDetectHwDevicesEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onDetectHwDevicesEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_DETECT_HW_DEVICES_END.code);
            }

        }

    }

    public static class ConnectHwDeviceEnd {
        public static void onConnectHwDeviceEnd2(int resultCode) {
            try {
                // Only resultCode is converted. No device code is involved.
                listener.onConnectHwDeviceEnd(Request.fromValue(resultCode));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onConnectHwDeviceEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onConnectHwDeviceEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_CONNECT_HW_DEVICE_END.code);
            }

        }

    }

    public static class DisconnectHwDeviceEnd {
        public static void onDisconnectHwDeviceEnd2(int resultCode) {
            try {
                // Only resultCode is converted, and failures get the disconnect event code.
                listener.onDisconnectHwDeviceEnd(Request.fromValue(resultCode));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onDisconnectHwDeviceEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onDisconnectHwDeviceEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_DISCONNECT_HW_DEVICE_END.code);
            }

        }

    }

    public static class RegisterOfflineFunctionsEnd {
        public static void onRegisterOfflineFunctionsEnd2(int resultCode) {
            try {
                // Reports the result as a Request, with no state change.
                listener.onRegisterOfflineFunctionsEnd(Request.fromValue(resultCode));

            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onRegisterOfflineFunctionsEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onRegisterOfflineFunctionsEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_REGISTER_OFFLINE_FUNCTIONS_END.code);
            }

        }

    }

    public static class PropertySynchronization {
        public static void onPropertySynchronization2(String text, int propertyType, int propertyIndex, int msg) {
            try {
                // Three codes go through PropertyType, PropertyIndex and Request in that order,
                // while text passes through unchanged.
                listener.onPropertySynchronization(text, PropertyType.fromValue(propertyType), PropertyIndex.fromValue(propertyIndex), Request.fromValue(msg));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onPropertySynchronization()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onPropertySynchronization()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_PROPERTY_SYNCHRONIZATION.code);
            }

        }

    }

    public static class BusyBegin {
        public static void onBusyBegin2() {
            try {
                // Takes no arguments. BusyEnd mirrors it with its own event code.
                listener.onBusyBegin();

            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onBusyBegin()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onBusyBegin()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_BUSY_BEGIN.code);
            }

        }

    }

    public static class BusyEnd {
        public static void onBusyEnd2() {
            try {
                // Takes no arguments and only notifies the listener.
                listener.onBusyEnd();

            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onBusyEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onBusyEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_BUSY_END.code);
            }

        }

    }

    public static class SetUserIdEnd {
        public static void onSetUserIdEnd2(int resultCode) {
            try {
                // Reports the result as a Request, with no state change.
                listener.onSetUserIdEnd(Request.fromValue(resultCode));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onSetUserIdEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onSetUserIdEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_SET_USER_ID_END.code);
            }

        }

    }

    public static class ReceiveLogMessage {
        /**
         * level goes through LogLevel.fromValue. A null msg throws in getBytes and ends in the
         * alert path, but only while a logger is set.
         */
        public static void onReceiveLogMessage2(String msg, int level) {
            try {
                if (logger != null) {
                    // Starts a LogResetThread whenever 16 KiB of log text have been received.
                    logBytes += msg.getBytes("UTF-8").length;
                    // With 10000-byte messages, the second message brings the count to 20000,
                    // which reaches 16384. A LogResetThread then starts and the count drops to 0,
                    // so the 3616 bytes above the threshold are not carried over.
                    if (logBytes >= 1024 * 16) {
                        (new LogResetThread()).start();
                        logBytes = 0;
                    }
                    // The message that crossed the threshold is still forwarded, after the thread
                    // has been started.
                    logger.log(msg, LogLevel.fromValue(level));
                }
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onReceiveLogMessage()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onReceiveLogMessage()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_RECEIVE_LOG_MESSAGE.code);
            }

        }

    }

    public static class RegisterMessagingEnd {
        public static void onRegisterMessagingEnd2(int resultCode) {
            try {
                // Reports the result as a Request. No state or update handling follows.
                listener.onRegisterMessagingEnd(Request.fromValue(resultCode));
            } catch (Throwable t) {
                SdkLogger.LOG.beginEntry(TAG)
                        .appendString("onRegisterMessagingEnd()")
                        .appendMarker(10142)
                        .appendThrowable(t)
                        .appendMarker(10143).flush();
                Log.e("AstSdk", "Uncaught exception in " + "onRegisterMessagingEnd()", t);
                new SdkInterface().doAlert(DeviceType.VIRTUALDEVICE.getValue(), ComponentId.JNI_SDK_LISTENER.getId(), SdkEventType.UNCHECKED_EXCEPTION_ON_REGISTER_MESSAGING_END_MESSAGE.code);
            }

        }

    }

}
