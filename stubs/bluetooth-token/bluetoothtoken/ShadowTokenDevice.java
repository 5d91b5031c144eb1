/*
 * Part of the Bluetooth token stand-in (see HardwareToken): the bonded device's RFCOMM socket
 * leads to the token at its address.
 */
package bluetoothtoken;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowTokenDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        HardwareToken token = HardwareToken.at(device.getAddress());
        if (token != null) {
            token.attach(Shadow.extract(socket));
        }
        return socket;
    }
}
