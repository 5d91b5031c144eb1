/*
 * Turns the default Bluetooth adapter on and off through one shared instance, and can switch it
 * back off after a delay. enableAdapter, under the object lock, cancels any pending timer, enables
 * the adapter (retrying once after a pause) and waits on BluetoothConnector's enable condition;
 * only if this call turned the adapter on does it arm auto-disable. scheduleAutoDisable starts a
 * Timer whose DisableTask calls autoDisableAdapter, which disables the adapter only while
 * auto-disable is set. enableAdapter expects getAdapter to have filled the adapter field first.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class BluetoothController {
    private final String tag = "BtAdapterController";

    /**
     * Filled by getAdapter; enableAdapter uses it directly, while disableAdapter checks it for
     * null.
     */
    private BluetoothAdapter adapter;
    /**
     * Monitor shared by enableAdapter, autoDisableAdapter and cancelTimer, so a timed disable
     * cannot run in the middle of an enable.
     */
    private final Object lock = new Object();
    /**
     * enableAdapter sets it only when it turned the adapter on itself; autoDisableAdapter disables
     * the adapter only while it is true.
     */
    private boolean autoDisable = false;
    /**
     * True from the start of enableAdapter until the next autoDisableAdapter; read through
     * isEnableRequested.
     */
    private boolean enableRequested = false;

    /**
     * Pause before the single retry of adapter.enable().
     */
    private int enableWaitMillis = 5*1000;
    /**
     * How long enableAdapter waits for the STATE_ON signal; after a timeout it still checks
     * isEnabled() before deciding.
     */
    private int connectWaitSeconds = 20;
    /**
     * How long disableAdapter waits for STATE_OFF before reporting failure.
     */
    private int disableWaitSeconds = 10;
    /**
     * Pending auto-disable timer or null; DisableTask sets it back to null after running.
     */
    Timer timer;

    private static BluetoothController instance = new BluetoothController();
    /**
     * Component put into each SdkException this class throws; replaced on each getInstance call.
     */
    private static ComponentId component = ComponentId.HARDWARE_DEVICE;
    private static int timeoutSeconds = 30;

    /**
     * Every call overwrites the static timeout and component for all users, then returns the
     * one shared instance.
     */
    public static BluetoothController getInstance(final DeviceChecker deviceChecker, final ComponentId component) throws SdkException {
        timeoutSeconds = deviceChecker.getBluetoothDisableTimeout();
        BluetoothController.component = component;
        return BluetoothController.instance;
    }

    /**
     * Returns true when the adapter reached STATE_OFF within disableWaitSeconds or the wait was
     * interrupted, and false with no adapter or on timeout; only a true result cancels the pending
     * timer.
     */
    private boolean disableAdapter() {
        if (adapter == null) {
            SdkLogger.LOG.appendMarker(10408)
                    .flush();
            return false;
        }
        else {
            // disable() only starts the change; completion arrives as a broadcast, hence the wait
            // below.
            adapter.disable();
            // wait for disable
            try {
                BluetoothConnector.disableLock.lock();
                SdkLogger.LOG.beginEntry(tag)
                    .appendMarker(10405)
                    .flush();
                // disableCondition is signalled by AdapterStateReceiver on STATE_OFF, which may have
                // come before the lock was taken.
                if (adapter.getState() != BluetoothAdapter.STATE_OFF
                    && !BluetoothConnector.disableCondition.await(disableWaitSeconds,
                    TimeUnit.SECONDS)) {
                    SdkLogger.LOG.beginEntry(tag)
                    .appendMarker(10406)
                    .flush();
                    return false;
                }
            } catch (InterruptedException interrupted) {
                SdkLogger.LOG.beginEntry(tag)
                .appendMarker(10407)
                .appendThrowable(interrupted)
                .flush();
            } finally {
                BluetoothConnector.disableLock.unlock();
            }
            cancelTimer();
            return true;
        }
    }

    /**
     * Each call replaces any pending timer, so the countdown restarts from the full delay.
     */
    protected final void scheduleAutoDisable() {
        cancelTimer();
        timer = new Timer();
        final TimerTask disableTask = new DisableTask(this);
        SdkLogger.LOG.appendMarker(10386)
            .appendInt(timeoutSeconds)
            .appendMarker(10387)
            .flush();
        // The delay is in milliseconds: the default 30 s becomes 30000 ms.
        timer.schedule(disableTask, timeoutSeconds * 1000);
    }

    /**
     * Only logs and stores the flag; it neither starts nor cancels a timer.
     */
    public final void setAutoDisable(boolean value) {
        SdkLogger.LOG.beginEntry(tag)
            .appendMarker(10409)
            .flush();
        autoDisable = value;
    }

    /**
     * Cancels the timer and purges its queued DisableTask; with no timer it does nothing. Being
     * called inside enableAdapter and autoDisableAdapter, which already hold lock, works because
     * Java monitors are reentrant.
     */
    protected final void cancelTimer() {
        synchronized (lock) {
            if (timer != null) {
                SdkLogger.LOG.appendMarker(10388)
                    .flush();
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Refreshes the adapter field from the platform default on each call and throws
     * ERROR_BT_NO_BLUETOOTH_ADAPTER_DETECTED when there is none, so a normal return means the
     * field is set.
     */
    final BluetoothAdapter getAdapter() throws SdkException {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null)
            return adapter;
        else {
            SdkLogger.LOG.beginEntry(tag)
            .appendMarker(10389)
            .flush();
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_NO_BLUETOOTH_ADAPTER_DETECTED.errorCode);
        }
    }

    protected final void enableAdapter() throws SdkException {
        synchronized (lock) {
            // Marking the request and cancelling the timer first means no auto-disable can fire
            // during or right after this enable; an adapter already on is left as is with
            // autoDisable unchanged.
            enableRequested = true;
            cancelTimer();
            SdkLogger.LOG.beginEntry(tag)
            .appendMarker(10390)
            .flush();
            if (adapter.isEnabled()) {
                SdkLogger.LOG.beginEntry(tag)
                .appendMarker(10391)
                .flush();
            }

            else {
                // enable adapter and wait until it is turned on
                try {
                    SdkLogger.LOG.beginEntry(tag)
                    .appendMarker(10392)
                    .flush();
                    // A false return means the request was not started; it is tried once more
                    // after enableWaitMillis, and a second false ends in BT_ENABLE_ADAPTER_FAILED.
                    if (!adapter.enable()) {
                        try {
                            SdkLogger.LOG.beginEntry(tag)
                            .appendMarker(10393)
                            .flush();
                            // wait, then try to enable once more
                            Thread.sleep(enableWaitMillis);
                        }
                        catch (InterruptedException e) {
                            // enable() is retried in the finally block
                        }
                        finally {
                            if (!adapter.enable()) {
                                SdkLogger.LOG.beginEntry(tag)
                                .appendMarker(10394)
                                .flush();
                                SdkLogger.LOG.beginEntry(tag)
                                .appendString(DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.toString())
                                .flush();
                                throw new SdkException(component, DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.errorCode);
                            }
                        }
                    }
                    try {
                        BluetoothConnector.enableLock.lock();
                        SdkLogger.LOG.beginEntry(tag)
                        .appendMarker(10395)
                        .flush();
                        // enableCondition is signalled by AdapterStateReceiver on STATE_ON. A signal
                        // sent before this await is lost.
                        if (!BluetoothConnector.enableCondition.await(connectWaitSeconds, TimeUnit.SECONDS)) {
                            SdkLogger.LOG.beginEntry(tag)
                            .appendMarker(10396)
                            .flush();
                        }
                    }
                    catch (InterruptedException interrupted) {
                        SdkLogger.LOG.beginEntry(tag)
                        .appendMarker(10397)
                        .appendThrowable(interrupted)
                        .flush();
                    }
                    finally {
                        BluetoothConnector.enableLock.unlock();
                    }
                }
                catch (SecurityException ex) {
                    // A SecurityException from enable() or the wait is reported as
                    // BT_DEVICE_PERMISSIONS instead of a generic failure.
                    SdkLogger.LOG.beginEntry(tag)
                        .appendString(DeviceErrorCode.BT_DEVICE_PERMISSIONS.toString())
                        .appendThrowable(ex)
                        .flush();
                    throw new SdkException(component, DeviceErrorCode.BT_DEVICE_PERMISSIONS.errorCode);
                }
                // The final state decides the outcome, not the wait: after a timeout or interrupt
                // the call still succeeds if the adapter is on by now, and only then is
                // auto-disable armed.
                if (adapter.isEnabled()) {
                    setAutoDisable(true);
                    SdkLogger.LOG.beginEntry(tag)
                    .appendMarker(10398)
                    .flush();
                }
                else {
                    SdkLogger.LOG.beginEntry(tag)
                        .appendMarker(10399)
                        .flush();
                    SdkLogger.LOG.beginEntry(tag)
                        .appendString(DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.toString())
                        .flush();
                    throw new SdkException(component, DeviceErrorCode.BT_ENABLE_ADAPTER_FAILED.errorCode);
                }
            }
        }
    }

    /**
     * Runs on the timer thread via DisableTask; clears enableRequested whether or not it disables
     * anything.
     */
    protected final void autoDisableAdapter() {
        synchronized (lock) {
            enableRequested = false;
            SdkLogger.LOG.appendMarker(10400)
                .flush();
            if (autoDisable) {
                SdkLogger.LOG.appendMarker(10401)
                    .flush();
                if (disableAdapter())
                    SdkLogger.LOG.appendMarker(10402);
                else
                    SdkLogger.LOG.appendMarker(10403);
            }
            else
                SdkLogger.LOG.appendMarker(10404);
            // The outcome marker appended in either branch is written out by this one flush.
            SdkLogger.LOG.flush();
        }
    }

    /**
     * Private, so the static instance returned by getInstance is the only one.
     */
    private BluetoothController() {
    }

    public final boolean isEnableRequested() {
        return enableRequested;
    }
}
