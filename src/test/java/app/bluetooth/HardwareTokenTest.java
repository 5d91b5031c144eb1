/*
 * Runs the hardware-token path against a simulated paired token under Robolectric. Setup pairs a
 * HardwareToken and starts the SDK with a proxy Callback that answers config queries and records
 * alerts, then initialises it. Each test calls entry points by name through call(). call() finds
 * each entry point in HardwareBridge.getNativeBindings() and runs it on one background thread
 * while idling the main looper. The tests then check the answers, the token's recorded state and
 * the alerts. Each alert is recorded as its three arguments joined by spaces.
 */
package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import app.sdk.bridge.SdkProvider;

import bluetoothtoken.HardwareToken;

import com.selrira.SelriraPlugin.PluginHarness;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import vendor.security.auth.mobile.api.Callback;
import vendor.security.auth.mobile.api.Connection;
import vendor.security.auth.mobile.api.protocol.CleanupMode;
import vendor.security.auth.mobile.api.protocol.ConfigKey;
import vendor.security.auth.mobile.api.protocol.Request;

/**
 * The hardware-token path: an app whose certificate policy is "hardware" starts the SDK, and the
 * test plays the native layer's part, calling the entry points that getNativeBindings() describes.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareTokenTest {

    private static final String NAME = "mIDentity 4711";

    /**
     * Alerts can be added on the native-layer thread while the test thread reads the list.
     */
    private final List<String> alerts = new CopyOnWriteArrayList<>();
    /**
     * A single thread runs the entry points one at a time and off the main thread.
     */
    private final ExecutorService nativeLayer = Executors.newSingleThreadExecutor();
    private HardwareToken token;
    private Connection sdk;

    /**
     * Answers getAppConfigParameter. The "hardware" certificate policy selects the token path, and
     * every key not listed gives null.
     */
    private static Object config(ConfigKey key) {
        switch (key) {
            case CERTIFICATE_POLICY:
                return "hardware";
            case BLUETOOTH_DISABLE_TIMEOUT:
                return 300;
            case ALLOWED_HOST_DEVICES:
                return ".*";
            default:
                return null;
        }
    }

    @Before
    public void startTheSdkWithAHardwareToken() throws Exception {
        // Clears pairings left by earlier tests, so detection finds only the token paired below.
        HardwareToken.unpairAll();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        token = HardwareToken.pair("00:11:22:33:44:55", NAME, "4711-0815", "FW V1.42 (2019)", "BT V2.05", 87);
        // The proxy handles only getAppConfigParameter and onAlert, and every callback method
        // returns null.
        Callback callback = (Callback) Proxy.newProxyInstance(Callback.class.getClassLoader(),
                new Class<?>[] {Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getAppConfigParameter")) {
                        return config((ConfigKey) args[0]);
                    } else if (method.getName().equals("onAlert")) {
                        alerts.add(args[0] + " " + args[1] + " " + args[2]);
                    }
                    return null;
                });
        sdk = SdkProvider.getInstance(RuntimeEnvironment.getApplication(), callback);
        PluginHarness.awaitSdkStartupChecks();
        // The SDK is exited once the startup checks end, and init on it must then answer OK.
        sdk.exit(0, CleanupMode.WITHOUT_COOKIE_CLEANING);
        assertEquals(Request.OK, sdk.init("APP-KEY", new byte[] {2, 1, 0, 0, 0, 7}, "SN-1",
                CleanupMode.WITHOUT_COOKIE_CLEANING));
    }

    @After
    public void shutDown() throws Exception {
        // Releases the token link through its entry point before the SDK is exited and the thread
        // is stopped.
        call("shutdown");
        sdk.exit(0, CleanupMode.WITHOUT_COOKIE_CLEANING);
        nativeLayer.shutdownNow();
    }

    /** Calls an entry point as the native layer does: found through its description, on its thread. */
    private Object call(String name, Object... args) throws Exception {
        // Scans every description. Element 0 is a class, and elements 1, 3, 5 and so on are
        // compared with the name. A public method of that class with the same name becomes the
        // entry, and for overloads the last one found wins. An unlisted name leaves entry null, so
        // the invoke fails and result.get() throws.
        Method entry = null;
        for (Object[] description : HardwareBridge.getNativeBindings()) {
            for (int i = 1; i < description.length; i += 2) {
                if (description[i].equals(name)) {
                    for (Method method : ((Class<?>) description[0]).getMethods()) {
                        if (method.getName().equals(name)) {
                            entry = method;
                        }
                    }
                }
            }
        }
        // Copies entry into a final local so the lambda can capture it.
        Method method = entry;
        // Invoked with a null receiver, so every entry point called here must be static.
        Future<Object> result = nativeLayer.submit(() -> method.invoke(null, args));
        // While the call runs, the main looper is idled every 5 ms so work the call posts to the
        // main thread can run. Without this, a call waiting on that work could wait forever.
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle runs anything posted just as the call finished.
        shadowOf(Looper.getMainLooper()).idle();
        // A failure inside the entry point comes back wrapped in an ExecutionException.
        return result.get();
    }

    private void connect() throws Exception {
        // 0 means connected, and the failure tests below expect -1.
        assertEquals(0, call("connectHwDevice", NAME));
    }

    /**
     * Byte answers are decoded as UTF-8, and the assertions show each ends in a NUL.
     */
    private static String text(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void detectingFindsTheBondedToken() throws Exception {
        assertArrayEquals(new Object[] {NAME}, (Object[]) call("detectHwDevices"));
    }

    @Test
    public void connectingOpensTheSocketAndTakesTheTokensChallenge() throws Exception {
        assertFalse((Boolean) call("isBtDeviceConnected"));
        connect();
        assertTrue((Boolean) call("isBtDeviceConnected"));
        // Connecting makes the token issue the 16-byte challenge that a CipherChannel needs.
        assertEquals(16, token.challenge().length);
        assertEquals(Arrays.asList(), alerts);
    }

    @Test
    public void theDeviceNameIsRead() throws Exception {
        connect();
        // startsWith, because the NUL after the name may be followed by more bytes.
        assertTrue(text(call("getDeviceName")).startsWith(NAME + "\0"));
    }

    @Test
    public void theFirmwareVersionsAreRead() throws Exception {
        connect();
        // Only the version numbers from the strings given at pairing come back, each ending in
        // NUL.
        assertEquals("V1.42\0", text(call("getFwVersion")));
        assertEquals("V2.05\0", text(call("getBtFwVersion")));
    }

    @Test
    public void theSerialNumberIsRead() throws Exception {
        connect();
        assertEquals("4711-0815\0", text(call("getSerialNumber")));
    }

    @Test
    public void theBatteryIsMeasured() throws Exception {
        connect();
        call("measureBattery");
        assertEquals(1, token.batteryChecks());
        assertEquals(Arrays.asList(), alerts);
    }

    @Test
    public void dataIsSentDecryptedAndItsAnswerReturnedEncrypted() throws Exception {
        connect();
        // Built from the same challenge, this channel encrypts commands the way the bridge
        // decrypts them and decrypts the answers it encrypts.
        CipherChannel nativeSide = new CipherChannel(ComponentId.HARDWARE_DEVICE, token.challenge());
        byte[] command = "00A4040007A0000002471001 select".getBytes(StandardCharsets.US_ASCII);
        byte[] answer = (byte[]) call("sendAsmData", nativeSide.encrypt(command));
        // token.answer gives the plaintext reply the token makes to the command.
        assertArrayEquals(token.answer(command), nativeSide.decrypt(answer));
    }

    @Test
    public void theNameIsSet() throws Exception {
        connect();
        call("setDeviceName", "mIDentity Anna");
        assertEquals("mIDentity Anna", token.name());
        assertTrue(text(call("getDeviceName")).startsWith("mIDentity Anna\0"));
    }

    @Test
    public void aNameTheTokenRejectsIsSentAgainThenReportedAndTheLinkStaysInStep() throws Exception {
        connect();
        // The token rejects this name. One vendor-request failure alert is reported, and the old
        // name stays.
        call("setDeviceName", "mIDentity of the family account, kitchen");
        assertEquals(Arrays.asList("MIDENTITY 35 " + DeviceErrorCode.BT_DEVICE_VENDOR_REQUEST_FAILURE.errorCode), alerts);
        // A following read still gets the right answer, so no frames were left out of step.
        assertTrue(text(call("getDeviceName")).startsWith(NAME + "\0"));
    }

    @Test
    public void aTokenOutOfRangeIsNotConnectedAndItsSocketIsClosed() throws Exception {
        // Going out of range before connecting makes the attempt fail with -1, and the socket
        // opened for the attempt must be closed.
        token.goOutOfRange();
        assertEquals(-1, call("connectHwDevice", NAME));
        assertTrue(token.socketsClosed());
    }

    @Test
    public void shuttingDownReleasesTheSocketAndTheReceivers() throws Exception {
        connect();
        call("shutdown");
        assertFalse((Boolean) call("isBtDeviceConnected"));
        // After shutdown, neither an AdapterStateReceiver nor a DeviceFoundReceiver may still be
        // registered.
        for (ShadowApplication.Wrapper receiver :
                shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver instanceof AdapterStateReceiver
                    || receiver.broadcastReceiver instanceof DeviceFoundReceiver);
        }
        // the token's link was closed: a new connection gets a new challenge
        byte[] first = token.challenge();
        connect();
        // The token issues a fresh challenge on each connection, so a different one proves the
        // link was reopened.
        assertFalse(Arrays.equals(first, token.challenge()));
    }

    @Test
    public void connectingToADeviceThatIsNotBondedAlertsTheListener() throws Exception {
        // This name is not bonded, so connecting fails with -1 and a socket-connect alert.
        assertEquals(-1, call("connectHwDevice", "mIDentity 9999"));
        assertTrue(alerts.toString(), alerts.contains("MIDENTITY 35 "
                + DeviceErrorCode.ERROR_BT_CONNECT_TO_SOCKET_FAILED.errorCode));
    }

    @Test
    public void aLostConnectionAlertsTheListenerOnTheNextCommand() throws Exception {
        connect();
        token.goOutOfRange();
        // Lets main-thread work caused by the lost link run before the next command.
        shadowOf(Looper.getMainLooper()).idle();
        // A command on the lost link answers null and alerts the unconnected state.
        assertNull(call("sendAsmData", new byte[] {1, 2, 3}));
        assertTrue(alerts.toString(), alerts.contains("MIDENTITY 35 "
                + DeviceErrorCode.ERROR_UNEXPECTED_COMMAND_STATE_UNCONNECTED.errorCode));
        // a read on the ended link fails at once
        assertNull(call("getSerialNumber"));
        assertTrue(alerts.toString(), alerts.contains("MIDENTITY 35 "
                + DeviceErrorCode.ERROR_BT_IO_ERROR_DURING_READ.errorCode));
    }
}
