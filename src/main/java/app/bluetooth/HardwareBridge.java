/*
 * Groups the connector's device operations into nested classes with one static method each, which
 * getNativeBindings describes for NativeLoader and initialize calls once in a fixed chain. Every
 * method reaches the connector through the static field set by the constructor, so a bridge must
 * be constructed before any call. Any Throwable, errors included, gives a fixed fallback: null for
 * byte or object arrays, -1 for connect, false for the connection check, and nothing for void
 * calls.
 */
package app.bluetooth;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import vendor.security.auth.mobile.api.protocol.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry points for the native layer. Each call is forwarded to the
 * {@link BluetoothConnector}; unchecked exceptions are logged and reported as an alert.
 */
public class HardwareBridge
{
    private final static String LOG_TAG = SdkLogger.tagOf(HardwareBridge.class);

    /**
     * Shared by every entry point and overwritten by each constructor call; a call made before any
     * construction throws a NullPointerException that the entry point's catch logs and alerts.
     */
    static BluetoothConnector connector;

    public HardwareBridge(BluetoothConnector connector) {
        HardwareBridge.connector = connector;
    }

    /**
     * Uses a fresh SdkInterface and always tags the alert with the MIDENTITY device type and the
     * JNI_BT_DEVICE component, so failures differ only in errorCode.
     */
    static void showAlert(int errorCode) {
        final SdkInterface intf = new SdkInterface();

        intf.doAlert(DeviceType.MIDENTITY.getValue(), ComponentId.JNI_BT_DEVICE.getId(), errorCode);
    }

    public static void initialize() {
        final SdkInterface intf = new SdkInterface();

        // Runs only when nb_15() returns -1; otherwise it returns at once without touching the
        // connector.
        if (intf.nb_15() != -1) {
            return;
        }

        intf.nb_12(0L);

        // calls every entry point once, passing each result on to the next call
        final Object[] detected = DetectHwDevices.detectHwDevices();
        // results[0] is a single reused slot; it is empty when detection failed or found nothing.
        // Each cast expects the type stored by the call just before it.
        final Object[] results = detected != null && detected.length > 0 ? detected : new Object[1];
        // The first detected entry is cast to String as the device id; with the fallback array
        // this passes null to connect.
        results[0] = ConnectHwDevice.connectHwDevice((String) results[0]);
        results[0] = GetDeviceName.getDeviceName();
        results[0] = GetFwVersion.getFwVersion();
        results[0] = GetBtFwVersion.getBtFwVersion();
        results[0] = GetSerialNumber.getSerialNumber();
        // The serial number bytes stored by the previous call are what gets sent to transceive.
        results[0] = SendAsmData.sendAsmData((byte[]) results[0]);

        // Disconnects before the connection check, so the value stored next reflects the state
        // after shutdown.
        Shutdown.shutdown();

        results[0] = IsBtDeviceConnected.isBtDeviceConnected();

        MeasureBattery.measureBattery();

        // The Boolean from the connection check is turned into text, so true becomes "true", and
        // passed as the new device name.
        SetDeviceName.setDeviceName(String.valueOf(results[0]));
    }

    /**
     * Builds one row per nested class in the same order initialize calls them, 11 rows in all;
     * each row is whatever NativeLoader.describeMethods returns for that class.
     */
    public static Object[][] getNativeBindings() {
        final List<Object[]> methods = new ArrayList<>();

        methods.add(NativeLoader.describeMethods(DetectHwDevices.class));
        methods.add(NativeLoader.describeMethods(ConnectHwDevice.class));
        methods.add(NativeLoader.describeMethods(GetDeviceName.class));
        methods.add(NativeLoader.describeMethods(GetFwVersion.class));
        methods.add(NativeLoader.describeMethods(GetBtFwVersion.class));
        methods.add(NativeLoader.describeMethods(GetSerialNumber.class));
        methods.add(NativeLoader.describeMethods(SendAsmData.class));
        methods.add(NativeLoader.describeMethods(Shutdown.class));
        methods.add(NativeLoader.describeMethods(IsBtDeviceConnected.class));
        methods.add(NativeLoader.describeMethods(MeasureBattery.class));
        methods.add(NativeLoader.describeMethods(SetDeviceName.class));

        final Object[][] methodDescriptions = new Object[methods.size()][];

        // The array is presized to the list length, so toArray fills this same array in list
        // order.
        methods.toArray(methodDescriptions);

        return methodDescriptions;
    }

    public static class DetectHwDevices
    {
        /**
         * Returns the discoverDevices result or null after a failure; initialize treats null and
         * an empty array alike.
         */
        public static Object[] detectHwDevices()
        {
            try {

                    return connector.discoverDevices();

            } catch (final Throwable throwable) {

                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10422)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_START_DETECT_HW_DEVICES.code);
            }

            return null;
        }
    }

    public static class ConnectHwDevice
    {
        /**
         * Returns connect's result or -1 after a failure, so a caller cannot tell a thrown failure
         * from a connect result of -1.
         */
        public static int connectHwDevice(final String hwUniqueID)
        {
            try {

                    return connector.connect( hwUniqueID );

            } catch (final Throwable throwable) {

                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10423)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_START_CONNECT_HW_DEVICE.code);
            }

            return -1;
        }
    }

    public static class GetDeviceName
    {
        /**
         * Returns the readDeviceName bytes unchanged.
         */
        public static byte[] getDeviceName()
        {
            try {

                    return connector.readDeviceName();

            } catch (final Throwable throwable) {

                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10424)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_GET_DEVICE_NAME.code);
            }

            return null;
        }
    }

    public static class GetFwVersion
    {
        public static byte[] getFwVersion()
        {
            try {

                    return connector.readFirmwareVersion();

            } catch (final Throwable throwable) {

                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10425)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_GET_FW_VERSION.code);
            }

            return null;
        }
    }

    public static class GetBtFwVersion
    {
        public static byte[] getBtFwVersion()
        {
            try {

                    return connector.readBluetoothVersion();

            } catch (final Throwable throwable) {

                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10426)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_GET_BT_FW_VERSION.code);
            }

            return null;
        }
    }

    public static class GetSerialNumber
    {
        public static byte[] getSerialNumber()
        {
            try {
                    return connector.readSerialNumber();

            }
            catch (final Throwable throwable) {
                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10427)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_GET_SERIAL_NUMBER.code);
            }

            return null;
        }
    }

    public static class SendAsmData
    {
        /**
         * rapdu goes to transceive unchanged and its reply is returned; null comes back both after
         * a failure and when transceive itself returns null.
         */
        public static byte[] sendAsmData(final byte[] rapdu)
        {
            try {

                    return connector.transceive(rapdu);

            } catch (final Throwable throwable) {

                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10428)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_SEND_ASM_DATA_TO_DEVICE.code);
            }

            return null;
        }
    }

    public static class Shutdown
    {
        /**
         * A failed disconnect is only logged and alerted; the caller gets no result to check.
         */
        public static void shutdown()
        {
            try {

                    connector.disconnect();

            } catch (final Throwable throwable) {

                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10429)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_SHUTDOWN.code);
            }
        }
    }

    public static class IsBtDeviceConnected
    {
        /**
         * false covers both a device that is not connected and a check that threw.
         */
        public static boolean isBtDeviceConnected()
        {
            try {

                    return connector.isConnected();

            } catch (final Throwable throwable) {
                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10430)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_IS_BT_DEVICE_CONNECTED.code);
            }

            return false;
        }
    }

    public static class MeasureBattery
    {
        /**
         * With no return value, the alert is the only sign of a failed measurement.
         */
        public static void measureBattery()
        {
            try {
                    connector.measureBattery();

            } catch (final Throwable throwable) {
                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10431)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_DO_BATTERY_MEASUREMENT.code);
            }
        }
    }

    public static class SetDeviceName
    {
        /**
         * The name is forwarded unchanged; from initialize it is the text of the connection check.
         */
        public static void setDeviceName(final String newDeviceName)
        {
            try {

                    connector.setDeviceName( newDeviceName );

            } catch (final Throwable throwable) {

                SdkLogger.LOG.beginEntry(LOG_TAG)
                        .appendMarker(10432)
                        .appendThrowable(throwable)
                        .flush();

                HardwareBridge.showAlert(DeviceOperation.UNCHECKED_EXCEPTION_DO_SET_DEVICE_NAME.code);
            }
        }
    }
}
