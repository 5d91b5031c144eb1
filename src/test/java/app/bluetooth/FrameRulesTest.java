/*
 * Tests the framing of the token link and its counter-mode cipher. ScsiPacketBuffer splits an
 * outgoing frame into 64-byte chunks, with a 10-byte header in front of the payload. Received
 * chunks are fed to it until the announced length has arrived, and then the payload or the status
 * is read. LibraryVerifier.ctrTransform is checked to undo itself and to step its 16-byte counter
 * big-endian. Two CipherChannels built from the same challenge must stay in step message by
 * message.
 */
package app.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the token link's frames and of its counter-mode cipher. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    /**
     * Builds a 64-byte received chunk with the header fields these tests read: the type at byte 1,
     * a big-endian 16-bit length at bytes 4 and 5, a status flag at byte 6 and a status at byte 7.
     * Every other byte is zero. For example, length 100 gives 0x00 at byte 4 and 0x64 at byte 5.
     */
    private static byte[] header(int type, int length, int statusFlag, int status) {
        byte[] chunk = new byte[64];
        chunk[1] = (byte) type;
        chunk[4] = (byte) (length >> 8);
        chunk[5] = (byte) length;
        chunk[6] = (byte) statusFlag;
        chunk[7] = (byte) status;
        return chunk;
    }

    @Test
    public void aFrameIsAHeaderAndItsPayloadInChunksOf64Bytes() {
        ScsiPacketBuffer buffer = new ScsiPacketBuffer(ComponentId.HARDWARE_DEVICE);
        byte[] payload = new byte[70];
        Arrays.fill(payload, (byte) 7);
        // 70 bytes don't fit in one chunk. The first chunk carries the 10-byte header and 54
        // payload bytes, and the second carries the remaining 16, so the second chunk is zero from
        // byte 16 on.
        buffer.enqueueFrame(MessageType.DATA, payload);

        byte[] first = buffer.pollChunk();
        byte[] second = buffer.pollChunk();
        // Once every chunk of the frame has been taken, pollChunk gives null.
        assertNull(buffer.pollChunk());
        // DATA appears as type 0x08 in byte 1, and the length 70 appears as 0, 70 in bytes 4 and
        // 5.
        assertArrayEquals(new byte[] {0, 0x08, 0, 0, 0, 70, 0, 0, 0, 0}, Arrays.copyOf(first, 10));
        assertEquals(7, first[63]);
        assertEquals(7, second[15]);
        assertEquals(0, second[16]);
    }

    @Test
    public void aReceivedFrameIsCompleteWhenItsPaddedLengthHasArrived() throws SdkException {
        ScsiPacketBuffer buffer = new ScsiPacketBuffer(ComponentId.HARDWARE_DEVICE);
        assertTrue(buffer.needsMoreInput());
        // 100 payload bytes need both chunks: 54 arrive at bytes 10 to 63 of the first chunk, and
        // the other 46 arrive at the start of the second.
        byte[] first = header(0x0B, 100, 0, 0);
        Arrays.fill(first, 10, 64, (byte) 1);
        buffer.feed(first);
        assertTrue(buffer.needsMoreInput());
        byte[] second = new byte[64];
        Arrays.fill(second, 0, 46, (byte) 2);
        buffer.feed(second);
        // The announced length is complete only once the second chunk is in, so nothing more is
        // needed.
        assertFalse(buffer.needsMoreInput());
        assertFalse(buffer.hasStatus());

        byte[] payload = buffer.takePayload();
        assertEquals(100, payload.length);
        // Payload index 53 is the last byte of the first chunk (offset 63), and index 54 is the
        // first byte of the second chunk.
        assertEquals(1, payload[53]);
        assertEquals(2, payload[54]);
    }

    @Test
    public void aStatusFrameCarriesItsStatusAndABadHeaderIsRejected() throws SdkException {
        ScsiPacketBuffer status = new ScsiPacketBuffer(ComponentId.HARDWARE_DEVICE);
        // Flag 0x04 marks a status frame. Its status byte 0xC8 is read unsigned, giving 200 and
        // not -56.
        status.feed(header(0x0B, 0, 0x04, 0xC8));
        assertTrue(status.hasStatus());
        assertEquals(Integer.valueOf(200), status.getStatus());

        try {
            // Type 0x0C is not accepted as a frame header, so feed throws an SdkException carrying
            // the parse error code.
            new ScsiPacketBuffer(ComponentId.HARDWARE_DEVICE).feed(header(0x0C, 0, 0, 0));
            fail("not a frame");
        } catch (SdkException e) {
            assertEquals(DeviceErrorCode.ERROR_BT_PARSE_RX_BYTES.errorCode, e.errorCode);
        }
    }

    @Test
    public void theCounterModeTransformIsItsOwnInverseAndCountsBlocksBigEndian() {
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        // The IV ends in 0xFF, so moving on to the second block must carry into byte 14.
        iv[15] = (byte) 0xFF;
        byte[] data = new byte[40];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // 40 bytes are two full 16-byte blocks plus an 8-byte partial block.
        byte[] encrypted = LibraryVerifier.ctrTransform(key, iv, data);
        // The same key and IV give the same keystream, and XOR-ing it twice restores the data.
        assertArrayEquals(data, LibraryVerifier.ctrTransform(key, iv, encrypted));
        // the second block uses the counter after ...00FF, which is ...0100
        byte[] next = new byte[16];
        next[14] = 1;
        // Block two encrypted on its own with the counter ...0100 must match bytes 16 to 31 of the
        // full run, which proves the counter is incremented big-endian.
        assertArrayEquals(Arrays.copyOfRange(encrypted, 16, 32),
                LibraryVerifier.ctrTransform(key, next, Arrays.copyOfRange(data, 16, 32)));
    }

    @Test
    public void theCipherChannelsCounterAdvancesWithEachMessage() throws Exception {
        byte[] challenge = new byte[16];
        challenge[0] = 42;
        // Two channels built from equal challenges stand for the token and the app.
        CipherChannel token = new CipherChannel(ComponentId.HARDWARE_DEVICE, challenge);
        CipherChannel app = new CipherChannel(ComponentId.HARDWARE_DEVICE, challenge.clone());
        byte[] message = "same text".getBytes("US-ASCII");
        byte[] first = token.encrypt(message);
        byte[] second = token.encrypt(message);
        // Equal plaintexts encrypt differently because each message advances the channel's
        // counter.
        assertFalse(Arrays.equals(first, second));
        // Decrypting in sending order keeps the app's counter in step with the token's.
        assertArrayEquals(message, app.decrypt(first));
        assertArrayEquals(message, app.decrypt(second));
        try {
            // A challenge must be 16 bytes long, so one of 8 bytes is refused with the IV-length
            // error.
            new CipherChannel(ComponentId.HARDWARE_DEVICE, new byte[8]);
            fail("an 8-byte IV");
        } catch (SdkException e) {
            assertEquals(DeviceErrorCode.ERROR_CRYPTOGUARD_INVALID_IV_LENGTH.errorCode, e.errorCode);
        }
    }
}
