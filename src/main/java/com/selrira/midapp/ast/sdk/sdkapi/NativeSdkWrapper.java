/*
 * Wraps a native authentication SDK behind the Connection interface. The constructor creates the
 * native side, runs a chain of static setup calls and calls configure, which the rest of the code
 * relies on for the listener, the device checker and the shared context. init checks the
 * environment and starts the native session, sets up Bluetooth and registers a connectivity
 * receiver, and exit undoes that work. The do methods check their arguments and then forward them
 * to nativeSdk. Each of these public calls holds lock, and validation exceptions become listener
 * callbacks or native alerts, not exceptions thrown to the caller.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import app.bluetooth.BluetoothConnector;
import app.bluetooth.CallbackAdapter;
import app.bluetooth.ComponentId;
import app.bluetooth.CookieClearer;
import app.bluetooth.DeviceChecker;
import app.bluetooth.HardwareBridge;
import app.bluetooth.IdentityBridge;
import app.bluetooth.KeystorageBridge;
import app.bluetooth.LibraryVerifier;
import app.bluetooth.NativeLoader;
import app.bluetooth.ReceiverRegistry;
import app.bluetooth.SdkBootstrap;
import app.bluetooth.SdkException;
import app.bluetooth.SdkLogger;
import app.bluetooth.SdkProvider;
import app.bluetooth.SecureString;
import app.bluetooth.UpdateBridge;
import app.bluetooth.Utils;
import app.bluetooth.Version;
import app.bluetooth.ViewIntentFactory;
import app.bluetooth.WebViewLoader;
import app.bluetooth.WifiConnectivityReceiver;

import vendor.security.auth.mobile.api.Connection;
import app.sdk.model.Holder;
import app.sdk.request.PendingRequest;
import vendor.security.auth.mobile.api.protocol.CleanupMode;
import vendor.security.auth.mobile.api.protocol.DialogResult;
import vendor.security.auth.mobile.api.protocol.DataOffset;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.PropertyType;
import vendor.security.auth.mobile.api.protocol.Request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Debug;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class NativeSdkWrapper implements Connection {
    /**
     * reportDeviceError passes this component's id to doAlert as its alert argument.
     */
    private static final ComponentId defaultRouter = ComponentId.ROUTER;
    private static final String logTag = SdkLogger.tagOf(NativeSdkWrapper.class);
    /**
     * Holds the same value as logTag; the entry and exit markers of the public calls are logged
     * under it.
     */
    private static final String transactionLogTag = SdkLogger.tagOf(NativeSdkWrapper.class);
    /**
     * Device type used for reports that the caller did not tie to a device, such as a missing
     * native library or a failed Bluetooth setup.
     */
    private static final DeviceType virtualDeviceType = DeviceType.VIRTUALDEVICE;
    private final SdkInterface nativeSdk;
    /**
     * Held by configure, init, getHolder, exit and every do method, so only one of them runs at a
     * time on an instance.
     */
    private final Object lock = new Object();
    private CallbackAdapter callbackBridge;
    private DeviceChecker environmentChecker;
    private SdkState state;
    /**
     * Created by init only when the certificate policy is not SOFTWARE; it stays null otherwise.
     */
    private BluetoothConnector btConnection;
    private UpdateBridge updateHandler;
    /**
     * exit casts each value to CookieClearer, asks it to clear its cookies, and then empties the
     * map while holding the map's own monitor.
     */
    private HashMap<Long, PendingRequest> pendingRequests;
    /**
     * Web view loaders by activity; clearActivityViews posts a shutdown of each to its activity's
     * UI thread and then empties the map.
     */
    private HashMap<Activity, WebViewLoader> activeViews;
    /**
     * Set by init when it registers the receiver and reset to null by exit once it unregisters it,
     * so exit can tell whether anything needs unregistering.
     */
    private WifiConnectivityReceiver connectivityReceiver;
    private SdkCallbacks sdkCallbacks;
    private LoggingSdkApi listener;

    public NativeSdkWrapper(Context context, LoggingSdkApi listener) {
        this.nativeSdk = new SdkInterface();
        this.state = SdkState.UNINITIALIZED;
        this.pendingRequests = new HashMap();
        this.activeViews = new HashMap();
        // Without the native library nothing else is set up. configure is never called, so
        // environmentChecker and callbackBridge stay null; the listener is kept so that init can
        // report the missing library again.
        if (!NativeLoader.loaded) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(logTag);
            log.appendString(SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.toString());
            this.listener = listener;
            listener.onReport(virtualDeviceType, SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.code);
        } else {
            this.state = SdkState.UNINITIALIZED;
            String packageName = context.getPackageName();
            // The launch intent of this app's own package goes to the native SDK when it is
            // created.
            Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity Context.
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.sdkCallbacks = new SdkCallbacks(listener);
            // The int result of createSdk is only logged, so construction continues whatever value
            // comes back.
            int createResult = this.nativeSdk.createSdk(SdkCallbacks.getCallbackClasses(), context, context.getAssets(), restartIntent);
            // callbackBridge has to exist before configure runs, because configure calls
            // setCallback on it.
            this.callbackBridge = new CallbackAdapter(this, listener);
            this.nativeSdk.setJavaWrapperCallbacks(SdkInitializer.getJavaWrapperCallbacks());
            SdkInitializer.initialize();
            SdkCallbacks.registerCallbacks();
            SdkInterface.initialize();
            SdkBootstrap.init();
            KeystorageBridge.dispatch();
            UpdateBridge.init();
            HardwareBridge.initialize();
            IdentityBridge.dispatch();
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(logTag);
            log.appendString("<- create native sdk returned ");
            log.appendInt(createResult);
            log.flush();
            SdkLogger.purgeLogFiles(context);
            // configure publishes the context through SdkContextHolder and builds the
            // DeviceChecker that init reads, so init depends on this call having run.
            this.configure(context, listener);
            this.warnIfDevelopmentBuild(context);
            // The signature check runs on its own thread, so construction does not wait for it,
            // and a failed check reaches the listener later from that thread.
            new NativeSdkWrapper.SignatureCheckThread(listener).start();
            // A debugger attached at startup is reported to the listener
            if (Debug.isDebuggerConnected()) {
                log.beginEntry(logTag);
                log.appendMarker(10023);
                log.flush();
                listener.onError(15);
            }

            // Emulator images carry a "generic" build fingerprint
            if (Build.FINGERPRINT.startsWith("generic")) {
                log.beginEntry(logTag);
                log.appendMarker(10024);
                log.flush();
                listener.onError(116);
            }
        }

    }

    /**
     * Reports against virtualDeviceType through the listener, whereas reportDeviceError raises a
     * native alert.
     */
    private void reportError(int errorCode) {
        this.listener.onReport(virtualDeviceType, errorCode);
    }

    /**
     * Errors of this package's SdkException are raised as native alerts from the ROUTER component.
     * The exception is doSetProperty, which passes the exception's own sourceId.
     */
    private void reportDeviceError(DeviceType deviceType, int errorCode) {
        this.reportRouterError(deviceType, defaultRouter, errorCode);
    }

    /**
     * Sends the device type's value, the alert and the level straight to doAlert. Through
     * reportRouterError, the component id becomes the alert and the error code becomes the level.
     */
    private void showAlert(DeviceType deviceType, int alert, int level) {
        this.nativeSdk.doAlert(deviceType.getValue(), alert, level);
    }

    private void reportRouterError(DeviceType deviceType, ComponentId router, int errorCode) {
        this.showAlert(deviceType, router.getId(), errorCode);
    }

    /**
     * Gives the inner SignatureCheckThread the wrapper's log tag.
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Returns the first non-OK status from the phone-state permission check, the
     * allowed-host-devices check or native init, in that order, and each early return leaves the
     * shared state and the state field as they were. Only when all three succeed are the key,
     * version and algorithm stored, Bluetooth prepared and the connectivity receiver registered,
     * and the call returns OK.
     */
    @Override
    public Request init(String key, byte[] data, String algorithm, CleanupMode option) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10029);
            log.appendString(key);
            log.appendMarker(10030);
            // The data bytes are logged as hex, alongside the key and algorithm.
            log.appendString(Utils.toHex(data));
            log.appendMarker(10031);
            log.appendString(algorithm);
            log.appendMarker(10032);
            log.flush();
            // This check repeats the constructor's library check, because in that case configure
            // never ran and environmentChecker is null.
            if (!NativeLoader.loaded) {
                log.beginEntry(logTag);
                log.appendString(SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.toString());
                this.reportError(SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.code);
                log.beginEntry(transactionLogTag);
                log.appendMarker(10033);
                log.flush();
                return Request.INTERNAL_ERROR;
            } else {
                // Cookies are cleared before any check, so the cleanup happens even when init
                // later returns an error.
                if (CleanupMode.WITH_COOKIE_CLEANING.equals(option)) {
                    CookieClearer.clearCookiesNow();
                }

                // environmentChecker was built by configure during construction, so it is set
                // whenever the library is loaded.
                Request checkStatus = this.environmentChecker.checkPhoneStatePermission();
                if (checkStatus != Request.OK) {
                    log.beginEntry(transactionLogTag);
                    log.appendMarker(10034);
                    log.appendEnum(checkStatus);
                    log.appendMarker(10035);
                    log.flush();
                    return checkStatus;
                } else {
                    checkStatus = this.environmentChecker.checkAllowedHostDevices();
                    if (checkStatus != Request.OK) {
                        log.beginEntry(transactionLogTag);
                        log.appendMarker(10036);
                        log.appendEnum(checkStatus);
                        log.appendMarker(10037);
                        log.flush();
                        return checkStatus;
                    } else {
                        int initResult = this.nativeSdk.init(key, data, algorithm);
                        // The native int is mapped into Request, so a failing native code reaches
                        // the caller as the matching Request value.
                        Request initStatus = Request.fromValue(initResult);
                        if (initStatus != Request.OK) {
                            log.beginEntry(transactionLogTag);
                            log.appendMarker(10038);
                            log.appendEnum(initStatus);
                            log.appendMarker(10039);
                            log.flush();
                            return initStatus;
                        } else {
                            SdkProvider.INSTANCE.getState().setKey(key);
                            // The version is parsed from the same bytes that were handed to native
                            // init.
                            SdkProvider.INSTANCE.getState().setVersion(Version.parse(data));
                            SdkProvider.INSTANCE.getState().setAlgorithm(algorithm);
                            // The state becomes INITIALIZED before the Bluetooth setup below. If
                            // that setup throws this package's SdkException, the call returns
                            // INVALID_PARAMETER with native init already done, the state left
                            // INITIALIZED and no connectivity receiver registered.
                            this.state = SdkState.INITIALIZED;

                            try {
                                // The new HardwareBridge is not stored. setBtDevice then receives
                                // whatever HardwareBridge.getNativeBindings returns.
                                if (this.environmentChecker.getCertificatePolicy() != DeviceChecker.PolicyType.SOFTWARE) {
                                    this.btConnection = new BluetoothConnector(this.environmentChecker);
                                    new HardwareBridge(this.btConnection);
                                    this.nativeSdk.setBtDevice(HardwareBridge.getNativeBindings());
                                }
                            } catch (com.selrira.midapp.ast.sdk.sdkapi.SdkException e) {
                                // Only this package's SdkException is caught here, and its error
                                // code is reported under virtualDeviceType.
                                this.listener.onReport(virtualDeviceType, e.errorCode);
                                log.beginEntry(transactionLogTag);
                                log.appendMarker(10040);
                                log.flush();
                                return Request.INVALID_PARAMETER;
                            }

                            // Update registration runs only when updateHandler is set. It passes
                            // the UpdateBridge task entries and a view intent from
                            // ViewIntentFactory.
                            if (this.updateHandler != null) {
                                log.beginEntry(transactionLogTag);
                                log.appendMarker(10041);
                                log.flush();
                                this.nativeSdk.registerUpdate(UpdateBridge.getTaskEntries(), ViewIntentFactory.createViewIntent());
                            }

                            this.connectivityReceiver = new WifiConnectivityReceiver();
                            IntentFilter androidFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                            // The receiver is registered on the context that configure stored, and
                            // exit unregisters it from that same holder.
                            SdkContextHolder.INSTANCE.getContext().registerReceiver(this.connectivityReceiver, androidFilter);
                            log.beginEntry(transactionLogTag);
                            log.appendMarker(10042);
                            log.appendEnum(initStatus);
                            log.appendMarker(10043);
                            log.flush();
                            // initStatus is OK on this path.
                            return initStatus;
                        }
                    }
                }
            }
        }
    }

    @Override
    public Holder getHolder() {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10133);
            log.flush();
            return SdkProvider.INSTANCE;
        }
    }

    @Override
    public void exit(int intentCode, CleanupMode option) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10075);
            log.flush();
            if (this.connectivityReceiver != null) {
                SdkContextHolder.INSTANCE.getContext().unregisterReceiver(this.connectivityReceiver);
                this.connectivityReceiver = null;
            } else {
                log.beginEntry(transactionLogTag);
                log.appendMarker(10076);
                log.flush();
            }

            // clear is called on the same shared state that init fills in and getHolder exposes to
            // callers.
            SdkProvider.INSTANCE.getState().clear();
            ReceiverRegistry.INSTANCE.unregisterAll();
            this.nativeSdk.exit(intentCode);
            this.state = SdkState.UNINITIALIZED;
            // The map is locked on its own monitor, separately from lock, which is also held at
            // this point.
            synchronized (this.pendingRequests) {
                for (PendingRequest value : this.pendingRequests.values()) {
                    ((CookieClearer) value).tryClearCookies();
                }

                this.pendingRequests.clear();
            }

            // clearActivityViews takes the monitor of this instance, while lock is still held
            // here.
            this.clearActivityViews();
            // Unlike init, exit clears cookies last, after the native side has exited.
            if (CleanupMode.WITH_COOKIE_CLEANING.equals(option)) {
                CookieClearer.clearCookiesNow();
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10077);
            log.flush();
        }
    }

    /**
     * Logs the int returned by nb_15 under logTag before comparing it with 1.
     */
    public final void warnIfDevelopmentBuild(Context context) {
        int libraryVersion = this.nativeSdk.nb_15();
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(logTag);
        log.appendMarker(10026);
        log.appendInt(libraryVersion);
        log.flush();
        // Any value other than 1 counts as a development build. The toast is only a warning, and
        // construction continues.
        if (libraryVersion != 1) {
            Toast.makeText(context, "Development native libraries\nDo not release!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The context is stored before the null check, so a call with a null listener still replaces
     * the shared context and then throws NullPointerException. A successful call points
     * SdkCallbacks and callbackBridge at the new listener and replaces environmentChecker with a
     * new one. callbackBridge must already be set.
     */
    public final void configure(Context context, LoggingSdkApi listener) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10027);
            log.flush();
            SdkContextHolder.INSTANCE.setContext(context);
            if (listener == null) {
                throw new NullPointerException("AstSdkListener is null");
            }
            this.listener = listener;
            SdkCallbacks.setListener(this.listener);
            this.callbackBridge.setCallback(this.listener);
            this.environmentChecker = new DeviceChecker(this.listener);
            log.beginEntry(transactionLogTag);
            log.appendMarker(10028);
            log.flush();
        }
    }

    /**
     * Only the imported SdkException is caught here, so this package's SdkException or any other
     * exception from the checks or the native call reaches the caller. On the caught path, failure
     * is reported through onSetPropertyBegin and onReport.
     */
    @Override
    public void doSetPropertyRequest(DeviceType deviceType) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10090);
            log.flush();

            try {
                Version.checkDevice(deviceType);
                this.nativeSdk.doSetPropertyRequest(deviceType.getValue());
            } catch (SdkException e) {
                // On SdkException, the matching end callback receives the status code and
                // onReport receives the detail code. The same pattern repeats in each do
                // method.
                this.listener.onSetPropertyBegin(deviceType, e.getErrorCode());
                this.listener.onReport(deviceType, e.getDetail().code);
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10091);
            log.flush();
        }
    }

    /**
     * The device is checked first and the confirmation type second. The prompt is passed to the
     * native side without any check.
     */
    @Override
    public void doTransaction(DeviceType deviceType, DialogResult confirmationType, String prompt) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10064);
            log.appendEnum(confirmationType);
            log.appendMarker(10065);
            log.flush();

            try {
                Version.checkDevice(deviceType);
                Version.checkConfirmationType(confirmationType);
                this.nativeSdk.doTransaction(deviceType.getValue(), confirmationType.getValue(), prompt);
            } catch (SdkException e) {
                this.listener.onTransactionEnd(deviceType, e.getErrorCode());
                this.listener.onReport(deviceType, e.getDetail().code);
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10066);
            log.flush();
        }
    }

    /**
     * The PIN is wrapped in a SecureString and wiped in finally on every path, both exception
     * types included. This package's SdkException produces no listener callback; it becomes a
     * native alert through reportDeviceError.
     */
    @Override
    public void doPinRequired(DeviceType deviceType, DialogResult confirmationType, char[] pinChars) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10055);
            log.appendEnum(confirmationType);
            log.appendMarker(10056);
            log.flush();

            SecureString pin = new SecureString(pinChars);
            try {
                Version.checkDevice(deviceType);
                Version.checkConfirmationType(confirmationType);
                // The PIN reaches the native side as UTF-8 bytes.
                this.nativeSdk.doPinRequired(deviceType.getValue(), confirmationType.getValue(), pin.toUtf8Bytes());
            } catch (SdkException e) {
                // On failure the end callback receives 0 as its third argument.
                this.listener.onPinRequiredEnd(deviceType, e.getErrorCode(), 0);
                this.listener.onReport(deviceType, e.getDetail().code);
            } catch (com.selrira.midapp.ast.sdk.sdkapi.SdkException e) {
                this.reportDeviceError(deviceType, e.errorCode);
            } finally {
                SecureString.wipe(pin);
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10057);
            log.flush();
        }
    }

    /**
     * Both PINs are wrapped before validation and wiped in finally, so they are cleared even when
     * the device or confirmation type is rejected. The old PIN comes before the new one in the
     * native call.
     */
    @Override
    public void doPinChange(DeviceType deviceType, DialogResult confirmationType, char[] oldPinChars, char[] newPinChars) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10061);
            log.appendEnum(confirmationType);
            log.appendMarker(10062);
            log.flush();

            SecureString oldPin = new SecureString(oldPinChars);
            SecureString newPin = new SecureString(newPinChars);
            try {
                Version.checkDevice(deviceType);
                Version.checkConfirmationType(confirmationType);
                this.nativeSdk.doPinChange(deviceType.getValue(), confirmationType.getValue(), oldPin.toUtf8Bytes(), newPin.toUtf8Bytes());
            } catch (SdkException e) {
                this.listener.onPinChangeEnd(deviceType, e.getErrorCode(), 0);
                this.listener.onReport(deviceType, e.getDetail().code);
            } catch (com.selrira.midapp.ast.sdk.sdkapi.SdkException e) {
                this.reportDeviceError(deviceType, e.errorCode);
            } finally {
                SecureString.wipe(oldPin);
                SecureString.wipe(newPin);
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10063);
            log.flush();
        }
    }

    @Override
    public void doSetProperty(DeviceType deviceType, String property, byte[] content, DataOffset dataOffset, PropertyType propertyOwner, int propertyId, int value) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10092);
            log.flush();

            try {
                Version.checkDevice(deviceType);
                // A null dataOffset is turned into an SdkException, so the caller gets
                // onSetPropertyEnd and onReport rather than a NullPointerException from getValue.
                if (dataOffset == null) {
                    throw new SdkException(Request.INVALID_PARAMETER, SdkErrorCode.PARAM_PROPERTY_TYPE_IS_NULL);
                }

                Version.checkPropertyOwner(propertyOwner);
                Version.checkIa5String(property);
                // The property goes to the native side as bytes from Version.encodeIa5, while
                // content is passed exactly as given.
                this.nativeSdk.doSetProperty(deviceType.getValue(), Version.encodeIa5(property), content, dataOffset.getValue(), propertyOwner.getValue(), propertyId, value);
            } catch (SdkException e) {
                // The end callback receives -1 for both of its trailing values when validation
                // fails.
                this.listener.onSetPropertyEnd(deviceType, e.getErrorCode(), -1, -1);
                this.listener.onReport(deviceType, e.getDetail().code);
            } catch (com.selrira.midapp.ast.sdk.sdkapi.SdkException e) {
                this.showAlert(deviceType, e.sourceId, e.errorCode);
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10093);
            log.flush();
        }
    }

    /**
     * The device type is logged, but the PIN and userId are not. The PIN is sent as UTF-8 and
     * wiped on every path.
     */
    @Override
    public void doLogin(DeviceType deviceType, char[] pinChars, String userId) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10050);
            log.appendEnum(deviceType);
            log.appendMarker(10051);
            log.flush();

            SecureString pin = new SecureString(pinChars);
            try {
                Version.checkDevice(deviceType);
                this.nativeSdk.doLogin(deviceType.getValue(), pin.toUtf8Bytes(), userId);
            } catch (SdkException e) {
                // The failure callback receives nulls and zeros for the values that a completed
                // login would supply.
                this.listener.onLoginEnd(deviceType, e.getErrorCode(), null, null, 0, 0);
                this.listener.onReport(deviceType, e.getDetail().code);
            } catch (com.selrira.midapp.ast.sdk.sdkapi.SdkException e) {
                this.reportDeviceError(deviceType, e.errorCode);
            } finally {
                SecureString.wipe(pin);
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10052);
            log.flush();
        }
    }

    @Override
    public void doActivation(DeviceType deviceType, char[] passphraseChars, String sessionId, char[] payload) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10044);
            // The session id is logged as plain text, while the passphrase and payload are not
            // logged.
            log.appendString(sessionId);
            log.appendMarker(10045);
            log.flush();

            // Note the order: payload becomes data and passphraseChars the passphrase. The payload is
            // checked as IA5, which is 7-bit ASCII, so its Latin-1 encoding is one byte per
            // character. The passphrase is sent as UTF-8.
            SecureString data = new SecureString(payload);
            SecureString passphrase = new SecureString(passphraseChars);
            try {
                Version.checkDevice(deviceType);
                Version.checkIa5Payload(data);
                this.nativeSdk.doActivation(deviceType.getValue(), passphrase.toUtf8Bytes(), sessionId, data.toLatin1Bytes());
            } catch (SdkException e) {
                this.listener.onActivationEnd(deviceType, e.getErrorCode());
                this.listener.onReport(deviceType, e.getDetail().code);
            } catch (com.selrira.midapp.ast.sdk.sdkapi.SdkException e) {
                this.reportDeviceError(deviceType, e.errorCode);
            } finally {
                SecureString.wipe(data);
                SecureString.wipe(passphrase);
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10046);
            log.flush();
        }
    }

    /**
     * Works like the four-argument overload, with an initialization vector added and sent as
     * UTF-8. All three SecureStrings are wiped in finally.
     */
    @Override
    public void doActivation(DeviceType deviceType, char[] passphraseChars, String sessionId, char[] payload, char[] initializationVector) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10047);
            log.appendString(sessionId);
            log.appendMarker(10048);
            log.flush();

            SecureString data = new SecureString(payload);
            SecureString passphrase = new SecureString(passphraseChars);
            SecureString initVector = new SecureString(initializationVector);
            try {
                Version.checkDevice(deviceType);
                // The IA5 check covers only the payload; the passphrase and initialization vector
                // are passed on unchecked.
                Version.checkIa5Payload(data);
                this.nativeSdk.doActivation(deviceType.getValue(), passphrase.toUtf8Bytes(), sessionId, data.toLatin1Bytes(), initVector.toUtf8Bytes());
            } catch (SdkException e) {
                this.listener.onActivationEnd(deviceType, e.getErrorCode());
                this.listener.onReport(deviceType, e.getDetail().code);
            } catch (com.selrira.midapp.ast.sdk.sdkapi.SdkException e) {
                this.reportDeviceError(deviceType, e.errorCode);
            } finally {
                SecureString.wipe(data);
                SecureString.wipe(passphrase);
                SecureString.wipe(initVector);
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10049);
            log.flush();
        }
    }

    /**
     * No validation and no catch, so any exception from the native call reaches the caller;
     * leaving the synchronized block releases lock.
     */
    @Override
    public void doDeactivate(String sessionId) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10083);
            log.appendString(sessionId);
            log.appendMarker(10084);
            log.flush();
            this.nativeSdk.doDeactivate(sessionId);
            log.beginEntry(transactionLogTag);
            log.appendMarker(10085);
            log.flush();
        }
    }

    /**
     * Mirrors doSetPropertyRequest: only the imported SdkException is caught, and it is reported
     * through onPinChangeBegin and onReport.
     */
    @Override
    public void doPinChangeRequest(DeviceType deviceType) {
        synchronized (this.lock) {
            SdkLogger log = SdkLogger.LOG;
            log.beginEntry(transactionLogTag);
            log.appendMarker(10058);
            log.appendEnum(deviceType);
            log.appendMarker(10059);
            log.flush();
            try {
                Version.checkDevice(deviceType);
                this.nativeSdk.doPinChangeRequest(deviceType.getValue());
            } catch (SdkException e) {
                this.listener.onPinChangeBegin(deviceType, e.getErrorCode());
                this.listener.onReport(deviceType, e.getDetail().code);
            }

            log.beginEntry(transactionLogTag);
            log.appendMarker(10060);
            log.flush();
        }
    }

    public void clearActivityViews() {
        // Entries whose key or value is null are skipped, yet clear removes every entry. Each
        // shutdown is posted with runOnUiThread, so it may run after this method has returned.
        SdkLogger log = SdkLogger.LOG;
        log.beginEntry(transactionLogTag);
        log.appendMarker(10074);
        log.flush();
        synchronized (this) {
            // EntryShutdownTask receives both this wrapper and the map entry itself.
            for (Map.Entry<Activity, WebViewLoader> entry : this.activeViews.entrySet()) {
                if (entry.getValue() != null && entry.getKey() != null) {
                    entry.getKey().runOnUiThread(new EntryShutdownTask(this, entry));
                }
            }
            this.activeViews.clear();
        }
    }

    // Verifies the native library signature off the main thread
    public final class SignatureCheckThread extends Thread {
        /**
         * The wrapper instance, captured at construction so the catch block can reach
         * reportDeviceError.
         */
        private NativeSdkWrapper owner;
        /**
         * This is the listener passed to the constructor, so a later configure call does not
         * redirect this thread's callbacks.
         */
        private LoggingSdkApi listener;

        public SignatureCheckThread(LoggingSdkApi listener) {
            this.owner = NativeSdkWrapper.this;
            this.listener = listener;
        }

        /**
         * A false result from LibraryVerifier.verifyLibrary goes to listener.onError. Any
         * Throwable, Errors included, is logged and turned into a native alert carrying the
         * signature-verification code, so the thread does not end with an uncaught exception. Both
         * callbacks run on this background thread.
         */
        @Override
        public final void run() {
            try {
                if (!LibraryVerifier.verifyLibrary()) {
                    this.listener.onError(517);
                }
            } catch (Throwable error) {
                SdkLogger log = SdkLogger.LOG;
                log.beginEntry(NativeSdkWrapper.getLogTag());
                log.appendMarker(10025);
                log.appendThrowable(error);
                log.flush();
                this.owner.reportDeviceError(DeviceType.VIRTUALDEVICE, SdkErrorCode.ERROR_NATIVE_LIBRARY_SIGNATURE_VERIFICATION.code);
            }

        }
    }
}
