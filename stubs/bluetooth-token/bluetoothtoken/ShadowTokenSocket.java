/*
 * Part of the Bluetooth token stand-in (see HardwareToken): an RFCOMM socket whose streams lead to
 * a token.
 */
package bluetoothtoken;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowTokenSocket extends ShadowBluetoothSocket {
    private BytePipe toApp;
    private BytePipe fromApp;
    private volatile boolean closed;
    private volatile IOException connectFailure;

    void connectTo(BytePipe toApp, BytePipe fromApp) {
        this.toApp = toApp;
        this.fromApp = fromApp;
    }

    boolean isClosed() {
        return closed;
    }

    void failConnect(IOException failure) {
        connectFailure = failure;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        // Unlike Android's BluetoothSocket, which tries a real link, connect here only throws the
        // failure stored by failConnect, if any, and otherwise defers to Robolectric's shadow.
        if (connectFailure != null) {
            throw connectFailure;
        }
        super.connect();
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return toApp != null ? toApp.in : super.getInputStream();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return fromApp != null ? fromApp.out : super.getOutputStream();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        closed = true;
        if (fromApp != null) {
            fromApp.end();
            toApp.end();
        }
        super.close();
    }
}
