/*
 * Part of the Bluetooth token stand-in (see HardwareToken): a discovery finds the tokens in
 * range, as the radio reports them.
 */
package bluetoothtoken;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowTokenAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        if (started) {
            HardwareToken.announceInRange();
        }
        return started;
    }
}
