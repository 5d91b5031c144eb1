/*
 * Turns Bluetooth adapter broadcasts into wake-ups for threads waiting on the connector's locks
 * and conditions. Each broadcast is logged, then dropped unless its action is in
 * BluetoothConnector.getAdapterActions(). Discovery start and finish wake threads on the
 * connector's own signal and discovery conditions. Adapter on and off wake the static enable and
 * disable conditions that BluetoothController waits on after asking the adapter to change state.
 * The other listed actions are accepted but change nothing.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AdapterStateReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; its locks, conditions, found-device set and session are shared
     * with the threads this receiver wakes.
     */
    private BluetoothConnector connector;

    AdapterStateReceiver(final BluetoothConnector connector) {
        super();
        this.connector = connector;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        SdkLogger.LOG.beginEntry(BluetoothConnector.logTag)
            .appendMarker(10489)
            .appendString(action)
            .flush();
        // An action outside the connector's adapter action set is logged above but changes no
        // state.
        if (!BluetoothConnector.getAdapterActions().contains(action))
            return;
        switch (action) {
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                try {
                    // The found-device set is cleared under the same lock as the signal, so each
                    // discovery run counts from zero; DeviceFoundReceiver compares that count with
                    // the bonded device count.
                    connector.signalLock.lock();
                    connector.signalCondition.signal();
                    connector.foundDevices.clear();
                }
                finally {
                    connector.signalLock.unlock();
                }
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing state extra yields BluetoothAdapter.ERROR, which matches no case, so
                // nothing is signalled.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        SdkLogger.LOG.beginEntry(BluetoothConnector.logTag)
                            .appendMarker(10493)
                            .flush();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        SdkLogger.LOG.beginEntry(BluetoothConnector.logTag)
                            .appendMarker(10492)
                            .flush();
                        try {
                            // Wakes one thread waiting in BluetoothController.enableAdapter; the
                            // condition is signalled only while its lock is held.
                            BluetoothConnector.enableLock.lock();
                            BluetoothConnector.enableCondition.signal();
                        }
                        finally {
                            BluetoothConnector.enableLock.unlock();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        SdkLogger.LOG.beginEntry(BluetoothConnector.logTag)
                        .appendMarker(10491)
                        .flush();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        SdkLogger.LOG.beginEntry(BluetoothConnector.logTag)
                            .appendMarker(10490)
                            .flush();
                        // Auto-disable is cleared as soon as the adapter reports off, before the
                        // waiter in disableAdapter is woken.
                        connector.session.setAutoDisable(false);
                        try {
                            BluetoothConnector.disableLock.lock();
                            BluetoothConnector.disableCondition.signal();
                        }
                        finally {
                            BluetoothConnector.disableLock.unlock();
                        }
                        break;
                    default:
                        break;
                } // switch state
                break;
            case BluetoothAdapter.ACTION_REQUEST_ENABLE:
                break;
            case BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE:
                break;
            case BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED:
                break;
            case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED:
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                try {
                    // Wakes one thread waiting on the connector's discovery condition for the scan
                    // to end.
                    connector.discoveryLock.lock();
                    connector.discoveryCondition.signal();
                }
                finally {
                    connector.discoveryLock.unlock();
                }
                break;
        } // switch action
    }
}
