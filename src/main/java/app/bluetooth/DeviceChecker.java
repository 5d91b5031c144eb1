/*
 * Decides whether the current device may host the service, using values a ConfigReader takes from
 * the callback's app config. The constructor must succeed first: it reads CONFIG_BUNDLE and sets
 * the shared ConfigStorage prefix, or reports and throws. The check methods return a Request
 * status instead of throwing, and send failures to the same callback through reportError, which
 * delivers each one on its own thread. getCertificatePolicy and getBluetoothDisableTimeout let the
 * reader's SdkException propagate.
 */
package app.bluetooth;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkApi;
import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import vendor.security.auth.mobile.api.Callback;

import vendor.security.auth.mobile.api.protocol.ConfigKey;
import vendor.security.auth.mobile.api.protocol.DeviceInfoKey;
import vendor.security.auth.mobile.api.protocol.DeviceType;
import vendor.security.auth.mobile.api.protocol.MessageType;
import vendor.security.auth.mobile.api.protocol.Request;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;

public class DeviceChecker {
    private final String configBundle;
    private Callback listener;
    private final ConfigReader reader;
    private static final String tag = SdkLogger.tagOf(DeviceChecker.class);
    private static final DeviceType hostType = DeviceType.VIRTUALDEVICE;

    /**
     * Only Android 8.0 through 9 (API 26 to 28) are checked; other versions return OK without
     * looking at READ_PHONE_STATE. A denial is reported asynchronously, and the caller gets
     * INTERNAL_ERROR at once.
     */
    public final Request checkPhoneStatePermission() {
        Context context = SdkContextHolder.INSTANCE.getContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName) == PackageManager.PERMISSION_DENIED) {
                this.reportError(SdkErrorCode.ERROR_MISSING_READ_PHONE_STATE_PERMISSION.getCode());
                return Request.INTERNAL_ERROR;
            }
        }
        return Request.OK;
    }

    /** Policy type of AstConfigParameter.CERTIFICATE_POLICY */
    public static final class PolicyType {
        public static final int SOFTWARE = 1;
        public static final int HARDWARE = 2;
        public static final int OTHER = 3;

        protected PolicyType() {
        }
    }

    /**
     * Maps the required CERTIFICATE_POLICY string to a PolicyType constant, comparing
     * case-sensitively: "software" gives 1, "hardware" gives 2, and anything else, such as
     * "Software", gives 3. A missing value makes the reader throw before equals, so cP is never
     * null here.
     */
    public final int getCertificatePolicy() throws SdkException {
        int type;
        final String cP = this.reader.getValue(String.class, ConfigKey.CERTIFICATE_POLICY);
        if (cP.equals("software")) {
            type = PolicyType.SOFTWARE;
        } else if (cP.equals("hardware")) {
            type = PolicyType.HARDWARE;
        } else {
            type = PolicyType.OTHER;
        }
        return type;
    }

    /**
     * CONFIG_BUNDLE is optional in the reader, so a missing value arrives as null and setPrefix
     * turns it into an empty prefix. Only a non-String value fails: it is reported to the listener
     * and then rethrown as InvalidParameterException, so no instance is created.
     */
    public DeviceChecker(final LoggingSdkApi listener) {
        reader = new ConfigReader(listener);
        this.listener = listener;
        try {
            this.configBundle = this.reader.getValue(String.class, ConfigKey.CONFIG_BUNDLE);
            ConfigStorage.getInstance().setPrefix(this.configBundle);
        } catch (SdkException ex) {
            this.listener.onReport(DeviceType.VIRTUALDEVICE, ex.errorCode);
            throw new InvalidParameterException("Invalid AstConfigParameter.CONFIG_BUNDLE: " + ex.errorCode);
        }
    }

    /**
     * Starts a new thread for each error, so onReport runs apart from the caller and the check
     * method can return its status without waiting.
     */
    private void reportError(final int error) {
        new ErrorReportThread(error, this.listener).start();
    }

    final class ErrorReportThread extends Thread {
        private int code;
        private Callback target;

        public ErrorReportThread(final int error, final Callback target) {
            this.code = error;
            this.target = target;
        }

        @Override
        public final void run() {
            this.target.onReport(hostType, this.code);
        }
    }

    @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
    public final Request checkAllowedHostDevices() {
        final Resources resources = SdkContextHolder.INSTANCE.getContext().getResources();
        final Configuration conf = resources.getConfiguration();
        String allowedHostDevices;
        // ALLOWED_HOST_DEVICES is required, so a missing value and a non-String value both end
        // here as INVALID_PARAMETER.
        try {
            allowedHostDevices = this.reader.getValue(String.class, ConfigKey.ALLOWED_HOST_DEVICES);
        } catch (SdkException ex) {
            this.reportError(ex.errorCode);
            return Request.INVALID_PARAMETER;
        }
        // Position of the separator between the size-class half and the width half; it is -1 for
        // ".*", which returns before index is used.
        final int index = allowedHostDevices.indexOf(';');

        String screenSize;
        Boolean greaterOrEqual = false;
        SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10366).flush();
        // Accepts either ".*" or a size class plus a three-digit width, each with "<=" or ">=",
        // such as ">=normal;>=600". String.matches requires the whole string to fit, so the
        // three-digit width always parses below.
        final String pattern = "^(\\.\\*|[<>][=](small|normal|large|xlarge)[;][<>][=][0-9]{3})";
        if (allowedHostDevices.matches(pattern)) {
            if (allowedHostDevices.equals(".*")) {
                SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10368).flush();
                return Request.OK;
            } else {
                // From API 13 the width half is used, so ">=normal;>=600" gives ";>=600" and then
                // "600". Older devices use the size half, ">=normal", which gives "normal". Only
                // the chosen half's operator sets greaterOrEqual.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    screenSize = allowedHostDevices.substring(index).trim();
                } else {
                    screenSize = allowedHostDevices.substring(0, index).trim();
                }

                if (screenSize.contains(">=")) {
                    greaterOrEqual = true;
                }
                screenSize = screenSize.replaceAll("[><=;]", "");
                SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10369).appendString(screenSize).appendMarker(10370).appendInt(Build.VERSION.SDK_INT).flush();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    final int filterWidth = Integer.valueOf(screenSize);
                    try {
                        final Class<?> configClass = conf.getClass();
                        // Reads Configuration.smallestScreenWidthDp by reflection. Any failure is
                        // reported and returns INVALID_STATE instead of being treated as a size
                        // mismatch.
                        final Field swdp = configClass.getDeclaredField("smallestScreenWidthDp");
                        final int scrWidth = swdp.getInt(conf);

                        SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10371).appendInt(scrWidth).flush();

                        // With ">=600", a device whose smallest width is 720 dp passes and one of
                        // 480 dp falls through; with "<=600" the reverse holds. A width equal to
                        // the bound passes either way.
                        if (scrWidth >= filterWidth && greaterOrEqual || scrWidth <= filterWidth && !greaterOrEqual) {
                            SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10372).flush();
                            return Request.OK;
                        }
                    } catch (Exception ex) {
                        this.reportError(SdkErrorCode.ERROR_ALLOWED_HOST_DEVICES_ACCESSING_DEVICE_CONFIG.getCode());
                        SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10373).flush();
                        return Request.INVALID_STATE;
                    }
                } else {
                    // Ranks the size names to match the Android screen-layout size values, small 1
                    // through xlarge 4.
                    int scaledSize;
                    if (screenSize.equals("small")) {
                        scaledSize = 1;
                    } else {
                        if (screenSize.equals("normal")) {
                            scaledSize = 2;
                        } else {
                            if (screenSize.equals("large")) {
                                scaledSize = 3;
                            } else {
                                if (screenSize.equals("xlarge")) {
                                    scaledSize = 4;
                                } else {
                                    scaledSize = 0;
                                }
                            }
                        }
                    }

                    SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10374).appendInt(conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK).flush();

                    // Example: "<=large" gives 3, so a normal (2) or large (3) screen passes and
                    // an xlarge (4) one falls through.
                    if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= scaledSize && !greaterOrEqual || (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= scaledSize && greaterOrEqual) {
                        SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10375).flush();
                        return Request.OK;
                    }
                }
            }
        } else {
            // The value does not fit the pattern. The listener is told the host device is
            // unsupported and INVALID_STATE is returned, with no error report.
            SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10367).appendString(allowedHostDevices).flush();
            this.listener.onInformationAvailable(MessageType.SYSTEM, DeviceInfoKey.UNSUPPORTED_HOST_DEVICE, null);
            return Request.INVALID_STATE;
        }

        SdkLogger.LOG.beginEntry(DeviceChecker.tag).appendMarker(10376).flush();
        this.listener.onInformationAvailable(MessageType.SYSTEM, DeviceInfoKey.UNSUPPORTED_HOST_DEVICE, null);
        return Request.INVALID_STATE;
    }

    /**
     * BLUETOOTH_DISABLE_TIMEOUT is required, so a missing or non-Integer value throws SdkException
     * before unboxing.
     */
    public final int getBluetoothDisableTimeout() throws SdkException {
        int timeoutInMilliSeconds;
        timeoutInMilliSeconds = this.reader.getValue(Integer.class, ConfigKey.BLUETOOTH_DISABLE_TIMEOUT);
        return timeoutInMilliSeconds;
    }
}
