/*
 * Stand-in for the Bluetooth hardware token (a "mIDentity" device), which can't be had. It sits
 * behind Robolectric's Bluetooth shadows (ShadowTokenAdapter, ShadowTokenDevice,
 * ShadowTokenSocket, named in src/test/resources/robolectric.properties): a token is a bonded
 * device of the default adapter, a discovery finds it while it is in range, and its RFCOMM
 * socket's streams lead to it. It answers the frames of app.bluetooth's transport as that code
 * expects them: each 64-byte chunk is acknowledged with 'w', SCSI-style vendor requests (challenge,
 * parameter lengths and reads, serial number, battery check, parameter writes, request sense) are
 * answered with their data and a status chunk, and any other command data with a framed answer.
 * Every answer comes from the token's own state: name, serial number, firmware and Bluetooth
 * versions, battery level, and the challenge of the connection. It holds a name of at most 32
 * bytes, and out of range its socket does not connect.
 */
package bluetoothtoken;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

public final class HardwareToken {

    private static final Map<String, HardwareToken> tokens = new ConcurrentHashMap<>();
    private static final byte[] STATUS = {0x55, 0x53, 0x42, 0x53, 0x50, 0x60, 0x70, (byte) 0x80, 0, 0, 0, 0, 0};
    private static final int CHUNK = 64;
    private static final int TAG_DEVICE_NAME = 0xDF31;
    private static final int TAG_FIRMWARE = 0x0003;
    private static final int TAG_BLUETOOTH = 0xDF09;
    private static final int NAME_SIZE = 32;

    private final BluetoothDevice device;
    private final String serial;
    private final String firmware;
    private final String bluetooth;
    private volatile String name;
    private volatile int battery;
    private volatile int batteryChecks;
    private volatile byte[] challenge;
    private volatile boolean inRange = true;
    private BytePipe toApp;
    private BytePipe fromApp;
    private final List<ShadowTokenSocket> sockets = new CopyOnWriteArrayList<>();

    private HardwareToken(BluetoothDevice device, String name, String serial, String firmware,
            String bluetooth, int battery) {
        this.device = device;
        this.name = name;
        this.serial = serial;
        this.firmware = firmware;
        this.bluetooth = bluetooth;
        this.battery = battery;
    }

    /**
     * A token bonded to the default adapter. The versions are the texts that the token reports,
     * e.g. "FW V1.42 (2019)".
     */
    public static HardwareToken pair(String address, String name, String serial, String firmware,
            String bluetooth, int battery) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(bonded);
        HardwareToken token = new HardwareToken(device, name, serial, firmware, bluetooth, battery);
        tokens.put(address, token);
        return token;
    }

    /** Forgets every token. */
    public static void unpairAll() {
        tokens.clear();
    }

    static HardwareToken at(String address) {
        return tokens.get(address);
    }

    /** Reports a discovery's events: the tokens in range are found. */
    static void announceInRange() {
        Context app = RuntimeEnvironment.getApplication();
        Thread radio = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            for (HardwareToken token : tokens.values()) {
                if (token.inRange) {
                    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, token.device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, token.name));
                }
            }
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        });
        radio.start();
    }

    /** The token leaves the radio's range: its link ends and the system reports it. */
    public void goOutOfRange() {
        inRange = false;
        if (fromApp != null) {
            fromApp.end();
            toApp.end();
        }
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    public String name() {
        return name;
    }

    /** Whether every socket made for the token was closed again. */
    public boolean socketsClosed() {
        return sockets.stream().allMatch(ShadowTokenSocket::isClosed);
    }

    public int batteryChecks() {
        return batteryChecks;
    }

    /** The challenge of the current connection. */
    public byte[] challenge() {
        return challenge;
    }

    /** The token's answer to command data: SHA-256 of serial, challenge and data, and 90 00. */
    public byte[] answer(byte[] command) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(serial.getBytes(StandardCharsets.UTF_8));
            digest.update(challenge);
            byte[] result = Arrays.copyOf(digest.digest(command), 34);
            result[32] = (byte) 0x90;
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void attach(ShadowTokenSocket socket) {
        sockets.add(socket);
        if (!inRange) {
            socket.failConnect(new IOException("the token is out of range"));
            return;
        }
        toApp = new BytePipe();
        fromApp = new BytePipe();
        socket.connectTo(toApp, fromApp);
        Thread link = new Thread(this::serve, "token " + name);
        link.setDaemon(true);
        link.start();
    }

    private void serve() {
        InputStream in = fromApp.in;
        OutputStream out = toApp.out;
        try {
            for (byte[] payload; (payload = receiveFrame(in, out)) != null; ) {
                if (payload.length == 23 && payload[0] == 0x55 && payload[1] == 0x53 && payload[2] == 0x42
                        && payload[3] == 0x43) {
                    handleRequest(payload, in, out);
                } else {
                    byte[] answer = answer(payload);
                    byte[] frame = new byte[10 + answer.length];
                    frame[1] = 0x08;
                    frame[4] = (byte) (answer.length >> 8);
                    frame[5] = (byte) answer.length;
                    System.arraycopy(answer, 0, frame, 10, answer.length);
                    send(frame, in, out);
                }
            }
        } catch (IOException e) {
            // the link ended
        }
    }

    /** A vendor request: its data (for IN) or the data that follows it (for OUT), then a status. */
    private void handleRequest(byte[] request, InputStream in, OutputStream out) throws IOException {
        int code = request[15] & 0xFF;
        int vendor = request[18] & 0xFF;
        int length = (request[8] & 0xFF) | (request[9] & 0xFF) << 8;
        int tag = (request[21] & 0xFF) << 8 | (request[22] & 0xFF);
        boolean ok;
        if (code == 0xC1) {
            byte[] data = new byte[0];
            for (int read = 0; read < Math.max(length, 1); read += CHUNK) {
                data = concat(data, receiveChunk(in, out));
            }
            ok = vendor == 0x5D && setParameter(data);
        } else {
            byte[] data = code == 0x03 ? new byte[] {0x70, 0, 0x05} : read(vendor, tag);
            ok = data != null;
            send(data == null ? new byte[0] : data, in, out);
        }
        byte[] status = Arrays.copyOf(STATUS, CHUNK);
        status[12] = (byte) (ok ? 0 : 1);
        send(status, in, out);
    }

    private byte[] read(int vendor, int tag) {
        switch (vendor) {
            case 0x5B: // challenge
                challenge = new byte[16];
                new SecureRandom().nextBytes(challenge);
                return challenge;
            case 0x5F: // parameter length
                byte[] parameter = parameter(tag);
                return parameter == null ? null : new byte[] {(byte) (parameter.length >> 8), (byte) parameter.length};
            case 0x5E: // parameter
                return parameter(tag);
            case 0x00: // serial number, as UTF-16LE
                return serial.getBytes(StandardCharsets.UTF_16LE);
            case 0x77: // battery check
                batteryChecks++;
                return new byte[] {(byte) battery};
            default:
                return null;
        }
    }

    private byte[] parameter(int tag) {
        switch (tag) {
            case TAG_DEVICE_NAME:
                return name.getBytes(StandardCharsets.UTF_8);
            case TAG_FIRMWARE:
                return firmware.getBytes(StandardCharsets.UTF_8);
            case TAG_BLUETOOTH:
                return bluetooth.getBytes(StandardCharsets.UTF_8);
            default:
                return null;
        }
    }

    /** A parameter write: tag (2 bytes), length, value. Only the device name can be written. */
    private boolean setParameter(byte[] data) {
        int tag = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
        if (tag != TAG_DEVICE_NAME || (data[2] & 0xFF) > NAME_SIZE) {
            return false;
        }
        name = new String(data, 3, data[2] & 0xFF, StandardCharsets.UTF_8);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        return true;
    }

    /** A frame's payload, from its chunks; null at the end of the link. */
    private static byte[] receiveFrame(InputStream in, OutputStream out) throws IOException {
        byte[] frame = receiveChunk(in, out);
        int length = (frame[2] & 0xFF) << 24 | (frame[3] & 0xFF) << 16 | (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF);
        while (frame.length < 10 + length) {
            frame = concat(frame, receiveChunk(in, out));
        }
        return Arrays.copyOfRange(frame, 10, 10 + length);
    }

    /** One chunk, acknowledged with 'w'. */
    private static byte[] receiveChunk(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[CHUNK];
        for (int read = 0; read < CHUNK; ) {
            int count = in.read(chunk, read, CHUNK - read);
            if (count < 0) {
                throw new IOException("link closed");
            }
            read += count;
        }
        out.write('w');
        return chunk;
    }

    /** Sends data in chunks of 64 bytes, at least one; the app acknowledges each with 'w'. */
    private static void send(byte[] data, InputStream in, OutputStream out) throws IOException {
        byte[] padded = Arrays.copyOf(data, Math.max(CHUNK, (data.length + CHUNK - 1) / CHUNK * CHUNK));
        for (int offset = 0; offset < padded.length; offset += CHUNK) {
            out.write(padded, offset, CHUNK);
            if (in.read() != 'w') {
                throw new IOException("no acknowledgement");
            }
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
