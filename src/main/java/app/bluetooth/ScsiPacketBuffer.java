/*
 * Frames outgoing requests and parses incoming frame headers for the command protocol used over
 * the Bluetooth link. Outgoing data is built as a byte queue: a 10-byte header holding a type byte
 * and a big-endian payload length, then the payload, zero-padded to a multiple of 64. pollChunk
 * hands that queue out 64 bytes at a time. Static helpers build the 23-byte command block, check
 * the fixed prefix of a response block and read a big-endian 16-bit value. Incoming bytes go to
 * feed, which validates and strips the header once; after that, needsMoreInput and takePayload
 * track and return the payload.
 */
package app.bluetooth;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScsiPacketBuffer {
    /**
     * Shared by all instances: enqueueFrame sets its byte 1 to the message type on each call, and
     * the value stays set for later frames. Arrays.asList gives a fixed-size list, so set works
     * but add or remove would throw.
     */
    private static final List<Byte> headerTemplate;
    private static final byte[] commandTemplate;
    private static final String loggerTag;

    /**
     * Holds one frame at a time, since enqueueFrame clears it first, and its size is kept a
     * multiple of 64 for pollChunk. DeviceParameterAccess also fills and restores it directly.
     */
    ArrayList<Byte> outQueue = new ArrayList<>();
    private ComponentId device;
    private ArrayList<Byte> inBuffer = new ArrayList<>(); // byte array for incoming message data
    private byte[] payload = null; // array for actual incoming message data
    private int payloadLength = 0; // expected length of incoming message
    private boolean headerParsed = false; // indicates if header of response has been parsed and validated
    private int statusCode = 0;
    private boolean statusValid = false; // indicates if statusCode is valid
    /**
     * Total incoming frame length, header included, rounded up to 64; it is Integer.MAX_VALUE
     * until a header is parsed.
     */
    private int paddedLimit;

    static {
        commandTemplate = new byte[]{
                0x55, 0x53, 0x42, 0x43, // 0 signature
                0x50, 0x60, 0x70, (byte) 0x80, // 4 tag
                0x00, 0x00, 0x00, 0x00, // 8 transferlen
                0x00, 0x00, 0x00, 0x00, // 12 direction flag
                0x00, 0x00, 0x00, 0x00, // 16 UDR
                0x00, 0x00, 0x00}; // 20 UDR

        Byte[] headerValues = new Byte[]{0x00, 0x0B, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        headerTemplate = Arrays.asList(headerValues);

        loggerTag = "HW/" + SdkLogger.tagOf(ScsiPacketBuffer.class);
    }

    protected ScsiPacketBuffer(ComponentId device) {
        this.device = device;
        paddedLimit = Integer.MAX_VALUE;
    }

    /**
     * The payload length goes low byte first into bytes 8 and 9 (only when positive) and high byte
     * first into bytes 19 and 20. For 300 (0x012C) that gives 0x2C, 0x01 at bytes 8 and 9 and
     * 0x01, 0x2C at bytes 19 and 20; only the low 16 bits are kept. Byte 12 gets 0x80 only for an
     * IN request with a positive length, and a zero sub-command leaves bytes 21 and 22 at zero.
     */
    protected static byte[] buildCommand(ScsiRequestCode requestCode, VendorRequest vendorRequest, int payloadByteCount, int constantSubCommand) {
        byte[] scsiCommand = Arrays.copyOf(commandTemplate, 23);

        if (payloadByteCount > 0) {
            scsiCommand[8] = (byte) payloadByteCount; // LSB
            scsiCommand[9] = (byte) (payloadByteCount >> 8);
            // direction flag (bit 7)
            if (requestCode == ScsiRequestCode.SCSI_VR_REQUEST_IN)
                scsiCommand[12] = (byte) 0x80;
        }

        // command
        scsiCommand[14] = (byte) 0x10;
        scsiCommand[15] = (byte) requestCode.code;

        // type
        if (vendorRequest != null)
            scsiCommand[18] = (byte) vendorRequest.code;

        // length
        scsiCommand[19] = (byte) (payloadByteCount >> 8);
        scsiCommand[20] = (byte) payloadByteCount; // LSB

        // sub-command
        if (constantSubCommand != 0) {
            scsiCommand[21] = (byte) (constantSubCommand >> 8); // swapped sub commands.. doing other endian here!
            scsiCommand[22] = (byte) constantSubCommand;
        }

        return scsiCommand;
    }

    /**
     * Combines the first two bytes high byte first, so {0x01, 0x2C} gives 300. Results of 0x8000
     * or more come out negative through the short cast, and arrays shorter than two bytes throw.
     */
    static short readShort(byte[] value) {
        int number1 = value[0] & 0xFF;
        int number2 = value[1] & 0xFF;
        number1 = number1 << 8;
        int value16bit = number1 | number2;

        return (short) value16bit;
    }

    /**
     * Compares only the first 13 bytes, so longer arrays match on that prefix alone and shorter
     * ones never match. The prefix differs from the command template at byte 3 and requires bytes
     * 8 to 12 to be zero.
     */
    static boolean isResponseHeader(byte[] value) {
        byte[] responseHeader = new byte[]{0x55, 0x53, 0x42, 0x53, 0x50, 0x60, 0x70,
                (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00};

        if (value.length < responseHeader.length)
            return false;

        for (int i = 0; i < responseHeader.length; i++)
            if (value[i] != responseHeader[i])
                return false;

        return true;
    }

    /**
     * A 23-byte command makes a 33-byte frame, padded to one 64-byte chunk; a 60-byte payload
     * makes 70 bytes, padded to 128. Clearing first means each call replaces any frame still
     * queued, and any other message type leaves byte 1 as the last call set it.
     */
    protected final void enqueueFrame(int messageType, byte[] payload) {
        outQueue.clear();

        // set messageType in header
        switch (messageType) {
            case MessageType.COMMAND:
                headerTemplate.set(1, (byte) 0x0B);
                break;

            case MessageType.DATA:
                headerTemplate.set(1, (byte) 0x08);
                break;
        }

        // #0 #1 ........................
        outQueue.addAll(headerTemplate.subList(0, 2));

        // #2 #3 #4 #5 ........................
        int payloadSize = payload.length;
        // The length is written high byte first. Bytes 6 to 9 then come from the template and are
        // zero, since this class only ever changes byte 1.
        byte[] payloadSizeBytes = new byte[]{
                (byte) (payloadSize >>> 24),
                (byte) (payloadSize >>> 16),
                (byte) (payloadSize >>> 8),
                (byte) payloadSize};
        for (int i = 0; i < 4; i++)
            outQueue.add(payloadSizeBytes[i]);

        // header 6, 7, 8, 9
        outQueue.addAll(headerTemplate.subList(6, 10));

        // add payload
        for (byte b : payload)
            outQueue.add(b);

        // alignment
        while (outQueue.size() % 64 != 0)
            outQueue.add((byte) 0x00);
    }

    /**
     * Appends the input and, on the first call that leaves at least 10 bytes held, validates and
     * strips the header; later calls only append payload bytes. Payload bytes arriving in the same
     * call as the header stay behind the removed header bytes.
     */
    protected final void feed(byte[] input) throws SdkException {
        // add input to internal buffer
        for (byte b : input)
            inBuffer.add(b);

        // not enough data for decoding header/length
        if (inBuffer.size() < 10) {
            return;
        }

        // not decoded yet?
        if (!headerParsed) {
            // Rejects a header whose bytes 0, 2, 3, 8 or 9 are non-zero, whose type byte is
            // neither 0x0B nor 0x08, or whose byte 6 exceeds 4. Since bytes 2 and 3 must be zero,
            // any accepted length is below 65536.
            if (inBuffer.get(0) != 0 ||
                    (inBuffer.get(1) != 0x0B && inBuffer.get(1) != 0x08) ||
                    inBuffer.get(2) != 0 ||
                    inBuffer.get(3) != 0 ||
                    inBuffer.get(6) > 4 ||
                    inBuffer.get(8) != 0 ||
                    inBuffer.get(9) != 0) {
                SdkLogger.LOG.beginEntry(loggerTag).appendString(DeviceErrorCode.ERROR_BT_PARSE_RX_BYTES.toString()).flush();
                throw new SdkException(device, DeviceErrorCode.ERROR_BT_PARSE_RX_BYTES.errorCode);
            }

            // decode length
            List<Byte> subList = inBuffer.subList(2, 6);
            byte[] bytes = new byte[subList.size()];
            for (int i = 0; i < subList.size(); i++) {
                bytes[i] = subList.get(i);
            }

            // The padded limit adds the 10 header bytes to this length and rounds up to 64, so a
            // 100-byte payload gives 110 and then 128.
            payloadLength = (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);

            // calculate the number of bytes that need to be read before transfer is
            // complete == payload size plus header size
            paddedLimit = payloadLength + headerTemplate.size();

            // aligned buffer size to 64 bytes
            while (paddedLimit % 64 != 0)
                paddedLimit++;

            // check status code
            if (inBuffer.get(6) == 0x04) {
                SdkLogger.LOG.beginEntry(loggerTag).appendMarker(10501).flush();
                // Byte 6 equal to 4 marks a status header. Byte 7 is read as signed and shifted
                // into the range 0 to 255, so 0xFF gives 255.
                statusCode = inBuffer.get(7);
                if (statusCode < 0) {
                    statusCode += 256; // convert it to unsigned byte
                }
                statusValid = true;
            }

            // delete header data from buffer
            inBuffer.subList(0, 10).clear();
            headerParsed = true;
            SdkLogger.LOG.beginEntry(loggerTag).appendMarker(10502).appendInt((payloadLength)).flush();
        }
    }

    protected final byte[] pollChunk() {
        if (outQueue.isEmpty()) {
            return null;
        }

        // Takes exactly 64 bytes from the front, so the queue size must be a multiple of 64 or
        // remove throws IndexOutOfBoundsException.
        byte[] sendData = new byte[64];
        for (int i = 0; i < 64; i++) {
            sendData[i] = outQueue.remove(0);
        }

        return sendData;
    }

    protected final boolean needsMoreInput() {
        // be ready to read new header length or append payload
        if (!headerParsed) {
            return true; // need at least 10 bytes
        }

        // check if payload has not all data received
        int missingBytes = paddedLimit - 10 - inBuffer.size();
        return missingBytes > 0;
    }

    /**
     * Pads the held bytes with zeros to a multiple of 64, then copies the first payloadLength of
     * them. Before a header is parsed payloadLength is zero, which gives an empty array.
     */
    protected final byte[] takePayload() {
        // alignment
        while (inBuffer.size() % 64 != 0)
            inBuffer.add((byte) 0x00);

        payload = new byte[payloadLength];
        for (int i = 0; i < payloadLength; ++i)
            payload[i] = inBuffer.get(i);

        return payload;
    }

    protected final boolean hasStatus() {
        return statusValid;
    }

    /**
     * A null result means no status header has been seen.
     */
    protected final Integer getStatus() {
        if (statusValid)
            return statusCode;
        else
            return null;
    }
}
// class ScsiPacketBuffer
