package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothTransport {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // SerialPortService ID
    protected final String logTag = "HW/" + SdkLogger.tagOf(BluetoothTransport.class); // Log Tag
    private final ComponentId component;
    private final BluetoothConnector connector;

    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private int retryCount = 5;

    protected BluetoothTransport(ComponentId component, BluetoothConnector connector) {
        this.component = component;
        this.connector = connector;
    }

    private byte[] readWithTimeout(int size, int ms) throws SdkException {
        /**
         * Reads the expected number of bytes from the input stream and interrupts the caller
         * once done or on error, while the caller still waits for it.
         */
        final class ReadThread extends Thread {
            byte[] buffer = null;
            boolean waiting = true;
            private final Thread caller;
            private final int expectedLength;
            private BluetoothTransport owner;

            public ReadThread(int length, Thread caller) {
                this.owner = BluetoothTransport.this;
                this.caller = caller;
                expectedLength = length;
                buffer = new byte[this.expectedLength];
            }

            public final void run() {
                try {
                    int offset = 0; // number of bytes already read
                    int count; // bytes returned by the last read
                    try {
                        // we only leave this loop after all bytes requested have been read.
                        while (offset < expectedLength) {
                            count = owner.inputStream.read(buffer, offset, expectedLength - offset);
                            if (count < 0) {
                                throw new IOException("end of stream");
                            }
                            offset += count; // how much had been read?.
                        }
                    } catch (Throwable t) {
                        SdkLogger.LOG.beginEntry(owner.logTag).appendMarker(10410).appendThrowable(t).flush();
                        buffer = null; // marks the read as failed
                    }
                } finally {
                    synchronized (this) {
                        if (waiting) {
                            caller.interrupt(); // send InterruptedException to caller.
                        }
                    }
                }
            }
        }

        // create and start the reading thread
        ReadThread readThread = new ReadThread(size, Thread.currentThread());
        try {
            readThread.start();
            Thread.sleep(ms);
            Thread.yield();
        } catch (InterruptedException e1) {
            byte[] buffer = readThread.buffer;
            if (buffer == null) {
                throw new SdkException(component, DeviceErrorCode.ERROR_BT_IO_ERROR_DURING_READ.errorCode);
            } else {
                return buffer;
            }
        }
        // Timed out: the reader no longer interrupts this thread (an interrupt it sent just now is
        // cleared), and closing the link ends its read, so that it takes no bytes of a later answer.
        synchronized (readThread) {
            readThread.waiting = false;
            Thread.interrupted();
        }
        closeStreams();
        connector.setState(ConnectionState.UNCONNECTED);
        SdkLogger.LOG.beginEntry(logTag).appendMarker(10417).flush();
        throw new SdkException(component, DeviceErrorCode.ERROR_BT_ACKNOWLEDGE_TIMEOUT.errorCode);
    }

    private BluetoothSocket connectWithRetry(BluetoothDevice btServer) throws SdkException, InterruptedException {
        // Create the rfcomm socket
        BluetoothSocket btSocket = createRfcommSocket(btServer);

        // try to connect for default retry time
        for (int i = 0; i < retryCount; i++) {

            try {

                // check if any other thread is waiting for the lock
                // and if so cancel this connect
                if (connector.commandLock.hasQueuedThreads()) {
                    closeSocket(btSocket);
                    return null;
                }
                btSocket.connect();
                // break loop
                break;
            } catch (IOException e) {
                // close already opened streams+socket
                String m = String.format("btSocket.connect() retry (%s), exception (%s)", i, e.getMessage());
                SdkLogger.LOG.beginEntry(logTag).appendText(m).flush();
                this.closeStreams();

                // if number of retries reached
                if (i == (retryCount - 1)) {
                    String mes = String.format("btSocket.connect() failed (%s)", e.getMessage());
                    SdkLogger.LOG.beginEntry(logTag).appendText(mes).flush();
                    // give up and return null
                    closeSocket(btSocket);
                    return null;
                }
                // wait a second
                java.lang.Thread.sleep(1000);
            }
        }

        return btSocket;
    }

    private BluetoothSocket createRfcommSocket(BluetoothDevice btServer) throws SdkException {
        // Get a BluetoothSocket to connect with the given BluetoothDevice
        BluetoothSocket btSocket;

        // insecure RFCOMM socket, created via reflection
        try {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10411).flush();
            Class<?> btClass = btServer.getClass();
            Class<?>[] paramsTypeArr = new Class[1];
            paramsTypeArr[0] = UUID.class;
            Method methodInsecure = btClass.getMethod("createInsecureRfcommSocketToServiceRecord", paramsTypeArr);
            Object[] paramsObjArr = new Object[1];
            paramsObjArr[0] = SPP_UUID;
            btSocket = (BluetoothSocket) methodInsecure.invoke(btServer, paramsObjArr);
        } catch (Exception e) // catch any kind of problem and throw our own exception
        {
            SdkLogger.LOG.beginEntry(logTag).appendString(DeviceErrorCode.ERROR_BT_CREATE_RFCOMM_SOCKET_FAILED.toString()).flush();
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_CREATE_RFCOMM_SOCKET_FAILED.errorCode);
        }
        return btSocket;
    }

    /**
     * Closes a socket that was not kept
     */
    private void closeSocket(BluetoothSocket btSocket) {
        try {
            btSocket.close();
        } catch (IOException e) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10412).appendThrowable(e).flush();
        }
    }

    /**
     * Closes streams and socket
     */
    final void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e1) {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10412).appendThrowable(e1).flush();
        }
    }

    final void writeBytes(byte[] sendData) throws SdkException {
        /**
         * NOTE: This method only sends the requested amount of data and does not wait for any data
         * to be read back!
         */

        try {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10418).appendInt(sendData.length).appendMarker(10419).flush();

            // Write requested amount of bytes out to stream
            outputStream.write(sendData);

        } catch (IOException e) {
            // Exception occurred => tell client side
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10420).flush();
            throw new SdkException(e, component, DeviceErrorCode.ERROR_BT_WRITE_IO_EXCEPTION.errorCode);
        }
    }

    final boolean openConnection(BluetoothDevice bluetoothDevice) throws SdkException {
        if (bluetoothDevice == null) return false;

        // Open connection
        try {
            socket = connectWithRetry(bluetoothDevice);
        } catch (InterruptedException e) {
        }
        if (socket == null) return false;

        // get output and input stream
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            SdkLogger.LOG.beginEntry(logTag).appendString(DeviceErrorCode.ERROR_BT_CANNOT_GET_IOSTREAM.toString()).appendThrowable(e).flush();
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_CANNOT_GET_IOSTREAM.errorCode);
        }
        return true;
    }

    final byte[] readResponse(int timeout_ms) throws SdkException {
        int payload_length = 64;
        // get bytes from socket
        byte[] inputData = readWithTimeout(payload_length, timeout_ms);

        // now try to send the acknowledgement (w, wait)
        try {
            byte[] ok = "w".getBytes();
            outputStream.write(ok);
            outputStream.flush();
        } catch (IOException e) {
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_TRANSFER_DATA.errorCode);
        }

        return inputData;
    }

    final void verifyAck(int timeout_ms) throws SdkException {
        // was an acknowledge?
        byte[] acknowledge = readWithTimeout(1, timeout_ms);

        if (acknowledge.length != 1 || acknowledge[0] != 'w') {
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10421).appendString(Utils.toHex(acknowledge)).flush();
            throw new SdkException(component, DeviceErrorCode.ERROR_BT_ACKNOWLEDGE_MISMATCH.errorCode);
        }
    }

} // class BluetoothTransport
