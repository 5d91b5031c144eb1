/*
 * Handles per-device Bluetooth broadcasts for the connector, acting only on devices
 * BluetoothConnector.isMidentityDevice accepts. An ACL disconnect moves the connector to
 * UNCONNECTED, and each ACTION_FOUND for a bonded device adds its name to connector.foundDevices.
 * Once that collection is as large as the number of accepted bonded devices, discovery is
 * cancelled early; AdapterStateReceiver empties it when discovery starts.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

final class DeviceFoundReceiver extends BroadcastReceiver {
    private BluetoothConnector connector;

    DeviceFoundReceiver(final BluetoothConnector connector) {
        super();
        this.connector = connector;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        final String description = String.format("BtDeviceReceiver action: %s", action);
        SdkLogger.LOG.beginEntry(BluetoothConnector.logTag)
            .appendText(description)
            .flush();
        if (!BluetoothConnector.getDeviceActions().contains(action))
            return;
        BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (!BluetoothConnector.isMidentityDevice(d))
            return;
        final String addr;
        final String name;
        // Reading address or name can throw; any exception aborts the connector with
        // DEVICE_ERROR_GENERAL_EXCEPTION and drops the broadcast.
        try {
            addr = d.getAddress();
            name = d.getName();
        }
        catch (Exception e) {
            connector.abort(DeviceErrorCode.DEVICE_ERROR_GENERAL_EXCEPTION.errorCode);
            return;
        }
        switch (action){
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                SdkLogger.LOG.beginEntry(BluetoothConnector.logTag)
                    .appendMarker(10494)
                    .flush();
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                SdkLogger.LOG.beginEntry(BluetoothConnector.logTag)
                    .appendMarker(10495)
                    .flush();
                connector.setState(ConnectionState.UNCONNECTED);
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                break;
            case BluetoothDevice.ACTION_CLASS_CHANGED:
                break;
            case BluetoothDevice.ACTION_FOUND:
                // A found device counts only when its address matches a bonded device; its name,
                // not its address, is stored.
                final Set<BluetoothDevice> bonded = BluetoothConnector.adapter.getBondedDevices();
                for (BluetoothDevice pd : bonded) {
                    if (pd.getAddress().equals(addr)) {
                        connector.foundDevices.add(name);
                        SdkLogger.LOG.beginEntry(BluetoothConnector.logTag)
                            .appendMarker(10496)
                            .appendString(name)
                            .flush();
                    }
                }
                // Counts bonded devices the filter accepts; for example 2 accepted bonded devices
                // and 2 found names cancel discovery, while 1 found name lets the scan continue.
                Set<BluetoothDevice> mtaDevices = new HashSet<>();
                for (BluetoothDevice pd : bonded) {
                    if (BluetoothConnector.isMidentityDevice(pd))
                        mtaDevices.add(pd);
                }
                // all bonded devices have been found, so discovery can stop
                if (mtaDevices.size() == connector.foundDevices.size())
                    BluetoothConnector.adapter.cancelDiscovery();
                break;
            default:
                break;
        } // switch action
    } // onReceive
}
