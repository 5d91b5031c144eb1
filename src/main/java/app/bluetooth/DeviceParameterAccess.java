/*
 * Reads and writes device parameters by exchanging command frames with the device over a
 * BluetoothTransport. Each request is framed by ScsiPacketBuffer and written in 64-byte chunks,
 * with a one-byte acknowledge check after each chunk. Answers come back as 64-byte blocks read
 * through readResponse: for reads, a data block, then a status block that must start with the
 * response header. A failed status leads to a sense-data request and a retry, up to three
 * attempts. getParameter also queries the length of the device name first, and trims or reorders
 * the raw answer for each parameter.
 */
package app.bluetooth;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceParameterAccess {
    private final ComponentId component;
    private final BluetoothTransport link;
    /**
     * Per-block timeout in milliseconds, passed to every acknowledge check and response read; a
     * timeout there closes the link and throws.
     */
    private final int timeoutMs;
    private String logTag = "HW/" + SdkLogger.tagOf(DeviceParameterAccess.class);

    public DeviceParameterAccess(ComponentId component, BluetoothTransport link, int timeoutMs) {
        this.component = component;
        this.link = link;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Sends a request-sense command and reads two 64-byte blocks: the first is the sense data
     * returned, the second is a status block that is read but never checked. Callers in this class
     * discard the returned data.
     */
    private byte[] fetchSenseData() throws SdkException {
        ScsiPacketBuffer request = new ScsiPacketBuffer(component);

        request.enqueueFrame(MessageType.COMMAND, ScsiPacketBuffer.buildCommand(ScsiRequestCode.HID_SCSI_COMMAND_REQUEST_SENSE, null, 0, 0));

        drainFrames(request);

        byte[] buff = link.readResponse(timeoutMs);

        // read status
        link.readResponse(timeoutMs);

        return buff;
    }

    /**
     * Sends every 64-byte chunk of the buffer's queue and waits for the single 'w' acknowledge
     * byte after each one. If a write or acknowledge check throws, the queue is left partly
     * consumed and not restored.
     */
    private void drainFrames(ScsiPacketBuffer buffer) throws SdkException {
        // the frames stay queued, so that a retry sends them again
        ArrayList<Byte> frames = new ArrayList<>(buffer.outQueue);
        for (byte[] bytes = buffer.pollChunk(); bytes != null; bytes = buffer.pollChunk()) {
            link.writeBytes(bytes);
            link.verifyAck(timeoutMs);
        }
        // pollChunk removes each chunk it returns, so without this restore from the earlier copy
        // the retry loops would send nothing on their second attempt.
        buffer.outQueue.addAll(frames);
    }

    /*
      Little helper methods
     */
    private static byte[] decodeUtf16Text(byte[] bytes) {
        // takes every second byte until a zero byte is found

        StringBuilder sb = new StringBuilder();
        // Only even indexes are read, so each two-byte unit gives its first byte: for {0x41, 0x00,
        // 0x42, 0x00, 0x00, 0x00} the loop stops at index 4 and yields "AB". A zero at an odd
        // index does not end the text.
        for (int i = 0; i < bytes.length; i += 2) {
            if (bytes[i] == 0x00)
                break;
            sb.append((char) bytes[i]);
        }

        // The collected characters are turned back into bytes with the platform default charset;
        // with no zero byte at an even index the whole array is scanned.
        return sb.toString().getBytes();
    }

    /**
     * Sets a device parameter
     *
     * @param buffer Buffer with payload
     * @throws SdkException
     */
    final void sendSetParameter(byte[] buffer) throws SdkException {
        // The command announces buffer.length payload bytes. The payload itself goes into a second
        // queue as raw bytes, with no frame header, padded with zeros to a multiple of 64 so
        // pollChunk can take whole chunks: a 70-byte buffer becomes 128 bytes, sent as two chunks.
        ScsiPacketBuffer request = new ScsiPacketBuffer(component);
        int command_attempts = 0;
        byte[] message;

        // build command
        message = ScsiPacketBuffer.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_OUT, VendorRequest.VR_SET_PARAMETER, buffer.length, 0);
        request.enqueueFrame(MessageType.COMMAND, message);

        // build payload
        ScsiPacketBuffer commandData = new ScsiPacketBuffer(component);
        commandData.outQueue.clear();

        // An empty buffer adds nothing and needs no padding, so only the command frame is sent.
        for (byte b : buffer)
            commandData.outQueue.add(b);

        // alignment
        while (commandData.outQueue.size() % 64 != 0) {
            commandData.outQueue.add((byte) 0x00);
        }


        byte[] headerBuf;

        // Each attempt resends command and payload, then reads one 64-byte block and accepts it if
        // it starts with the response header. Otherwise the sense data is read and the next
        // attempt starts; three failed attempts end in the exception below.
        do {
            // send command
            drainFrames(request);
            drainFrames(commandData);

            // read acknowledge
            headerBuf = link.readResponse(timeoutMs);

            // valid acknowledge?
            if (ScsiPacketBuffer.isResponseHeader(headerBuf))
                return;

            // check sense data
            SdkLogger.LOG.beginEntry(logTag).appendMarker(10499).flush();
            fetchSenseData();

        } while (++command_attempts < 3);

        throw new SdkException(component, DeviceErrorCode.BT_DEVICE_VENDOR_REQUEST_FAILURE.errorCode);
    }

    /**
     * Collection of parameter identifiers
     */
    enum ParameterId {
        BLUETOOTH_VERSION,
        DEVICE_NAME,
        FIRMWARE_VERSION,
        PRODUCT_ID,
        SERIAL_NUMBER,
        BATTERY_CHECK
    }

    /**
     * collection of query tags (for vendor requests)
     */
    enum DeviceTag {
        /**
         * Tag values are written into the command's sub-command bytes high byte first, so
         * TagDeviceName puts 0xDF then 0x31 into bytes 21 and 22, and TagFirmwareVersion puts 0x00
         * then 0x03.
         */
        TagBluetoothVersion(0xDF09),
        TagDeviceName(0xDF31),
        TagFirmwareVersion(0x3);

        int tagValue;

        DeviceTag(int value) {
            this.tagValue = value;
        }
    }

    /**
     * Entry point for Parameter Read operations
     * handles the given parameter (see ParameterId)
     *
     * @return Result buffer
     */
    final byte[] getParameter(ParameterId param) throws SdkException {
        byte[] buffer = null;
        // Expected answer length written into the command. It stays 64 for the two version reads,
        // is replaced by the queried length for the device name, and becomes 0 when that query
        // fails, which skips the fetch.
        int readBufflen = 64;
        int command_attempts = 0;
        byte[] getParamcommand = null;
        byte[] inputBuffer;
        ScsiPacketBuffer request = new ScsiPacketBuffer(component);

        DeviceTag tag = null;

        if (param == ParameterId.DEVICE_NAME)
            tag = DeviceTag.TagDeviceName;

        // fetch parameter length (only queried for the device name)
        switch (param) {
            case DEVICE_NAME:
                // Asks for a two-byte length, then reads the data block and the status block; the
                // length is taken from the data block only when the status block starts with the
                // response header.
                while (true) {
                    // get parameter length
                    request = new ScsiPacketBuffer(component);
                    request.enqueueFrame(MessageType.COMMAND, ScsiPacketBuffer.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER_LENGTH, 2, tag.tagValue));

                    // send command
                    drainFrames(request);

                    // read answer
                    buffer = link.readResponse(timeoutMs);

                    // read status
                    inputBuffer = link.readResponse(timeoutMs);

                    // valid acknowledge?
                    if (ScsiPacketBuffer.isResponseHeader(inputBuffer)) {
                        // query parameter length
                        readBufflen = ScsiPacketBuffer.readShort(buffer);
                        // The length is read high byte first, so an answer starting 0x00, 0x20
                        // gives 32.
                        SdkLogger.LOG.beginEntry(logTag).appendMarker(10498).appendInt(readBufflen).flush();
                        break;
                    } else {
                        // check sense data
                        SdkLogger.LOG.beginEntry(logTag).appendMarker(10497).flush();
                        fetchSenseData();

                        // After three failed length queries the name is treated as unset without
                        // throwing: readBufflen 0 skips the fetch, and post-processing returns a
                        // single zero byte.
                        if (++command_attempts >= 3) {
                            readBufflen = 0;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        // build command
        switch (param) {
            case BLUETOOTH_VERSION:
                getParamcommand = ScsiPacketBuffer.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER, readBufflen, DeviceTag.TagBluetoothVersion.tagValue);
                break;

            case DEVICE_NAME:
                getParamcommand = ScsiPacketBuffer.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER, readBufflen, DeviceTag.TagDeviceName.tagValue);
                break;

            case FIRMWARE_VERSION:
                getParamcommand = ScsiPacketBuffer.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER, readBufflen, DeviceTag.TagFirmwareVersion.tagValue);
                break;

            case PRODUCT_ID:
                // Product ID and serial number ask for a fixed length of 2 regardless of
                // readBufflen; the battery check asks for none.
                getParamcommand = ScsiPacketBuffer.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PRODUCT_ID, 2, 0);
                break;

            case SERIAL_NUMBER:
                getParamcommand = ScsiPacketBuffer.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_SERIAL_NUMBER, 2, 8);
                break;

            case BATTERY_CHECK:
                getParamcommand = ScsiPacketBuffer.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_CHECK_BATTERY, 0, 0);
                break;

            default:
                return null;
        }

        // fetch parameter from device
        if (readBufflen != 0) {
            // send command buffer
            request = new ScsiPacketBuffer(component);
            request.enqueueFrame(MessageType.COMMAND, getParamcommand);
            // Attempts are counted afresh for the fetch; unlike the length query, three failures
            // here throw.
            command_attempts = 0;

            inputBuffer = null;
            while (true) {
                // send command
                drainFrames(request);

                // read answer
                buffer = link.readResponse(timeoutMs);

                // read status
                inputBuffer = link.readResponse(timeoutMs);

                // valid acknowledge?
                if (ScsiPacketBuffer.isResponseHeader(inputBuffer)) {
                    break;
                } else {
                    // check sense data
                    SdkLogger.LOG.beginEntry(logTag).appendMarker(10500).flush();
                    fetchSenseData();

                    if (++command_attempts >= 3)
                        throw new SdkException(component, DeviceErrorCode.BT_DEVICE_VENDOR_REQUEST_FAILURE.errorCode);
                }
            }
        }
	/*
		Parameter specific post-processing
	*/
        switch (param) {
            // bluetooth / firmware version => only get digits after pattern 'v'/'V'
            // <0x?????><V><number><.><number><number>...
            // discard anything after that, as well as anything before!
            // no such pattern => null
            case BLUETOOTH_VERSION:
            case FIRMWARE_VERSION:
                var splitIndex = -1;

                // The first match wins, and the bound i + 4 < length keeps every index read inside
                // the array. In "fwV1.23b" the match starts at index 2 and the result is the five
                // bytes "V1.23"; a third digit after the dot is dropped.
                for (int i = 0; i + 4 < buffer.length; i++)
                    if ((buffer[i] == 0x56 || buffer[i] == 0x76) &&
                            Character.isDigit((char) buffer[i + 1]) && buffer[i + 2] == 0x2E &&
                            Character.isDigit((char) buffer[i + 3]) && Character.isDigit((char) buffer[i + 4])) {
                        splitIndex = i;
                        break;
                    }

                if (splitIndex < 0)
                    buffer = null;
                else
                    buffer = new String(buffer).substring(splitIndex, splitIndex + 5).getBytes();
                break;
            // DEVICE_NAME: no name set
            case DEVICE_NAME:
                // Otherwise the name is the whole 64-byte block returned by readResponse, not cut
                // down to readBufflen.
                if (readBufflen == 0)
                    buffer = new byte[]{0x00};
                break;
            case PRODUCT_ID:
                // Swaps the first two bytes of the answer, so {0x12, 0x34, ...} becomes {0x34,
                // 0x12}; the rest of the block is dropped.
                buffer = new byte[]{buffer[1], buffer[0]};
                break;
            case SERIAL_NUMBER:
                buffer = decodeUtf16Text(buffer);
                break;
            case BATTERY_CHECK:
                break;
            default:
                break;
        }

        // return processed buffer
        return (buffer == null) ? null : Arrays.copyOf(buffer, buffer.length);
    } // getParameter
}
