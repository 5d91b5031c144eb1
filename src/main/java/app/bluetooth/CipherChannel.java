package app.bluetooth;

import java.util.Arrays;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

/**
 * Frame-based cipher channel for the device communication.
 */

public class CipherChannel {
	private static final String logTag = "HW/" + SdkLogger.tagOf(CipherChannel.class);

	/**
	 * 16 byte Initialisierungsvektor.
	 */
	private byte[] iv;

	/**
	 * 32 byte secret key.
	 */
	private static final byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };

	private ComponentId component;

	/**
	 * Ctr.
	 * 
	 * @param iv
	 *            16 byte initialization vector
	 * @throws SdkException
	 *            if the initialization vector has an invalid length
	 */
	public CipherChannel(ComponentId component, byte[] iv) throws SdkException {
		if (iv.length == 16) {
			this.component = component;
			this.iv = iv;
		} else {
			SdkLogger.LOG.beginEntry(logTag)
					.appendString(DeviceErrorCode.ERROR_CRYPTOGUARD_INVALID_IV_LENGTH.toString())
					.appendMarker(10506).appendInt(iv.length).flush();
			throw new SdkException(component, DeviceErrorCode.ERROR_CRYPTOGUARD_INVALID_IV_LENGTH.errorCode);
		}
	}

	/**
	 * Moves the internal counter the number of blocks reflected by the given
	 * size.
	 * 
	 * @param bytes
	 *            an amount of bytes
	 */
	private void advanceCounter(int bytes) {
		int blocks;
		if (bytes % 16 == 0) {
			blocks = bytes / 16;
		} else {
			blocks = bytes / 16 + 1;
		}
		for (int i = 0; i < blocks; i++) {
			iv = incrementCounter(iv);
		}
	}

	/**
	 * Returns a command vector used to fetch a challenge from the device.
	 * 
	 * @return command bytes
	 */
	protected static byte[] requestChallenge() {
		return ScsiPacketBuffer.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN,
				VendorRequest.VR_GET_CHALLENGE, 16, 3);
	}

	/**
	 * Returns a big-endian incremented copy of the given counter.
	 * 
	 * @param counter
	 *            initial counter
	 * @return counter value + 1
	 */
	private static byte[] incrementCounter(byte[] counter) {
		byte[] result = counter.clone();
		for (int i = counter.length - 1; i >= 0; i--) {
			int range = counter[i];
			if (range == -1)
				continue;
			result[i] = (byte) (range + 1);
			Arrays.fill(result, i + 1, counter.length, (byte) 0);
			return result;
		}

		throw new IllegalArgumentException(Arrays.toString(counter));
	}

	/**
	 * Encrypts data with the key and current counter. The counter will be
	 * adjusted accordingly.
	 */
	protected final byte[] encrypt(byte[] data) {
		byte[] enc = LibraryVerifier.ctrTransform(key, iv, data);
		advanceCounter(data.length);
		return enc;
	}

	/**
	 * Decrypts data with the key and current counter. The counter will be
	 * adjusted accordingly.
	 */
	protected final byte[] decrypt(byte[] data) throws SdkException {
		byte[] dec = LibraryVerifier.crypt(key, iv, data);
		advanceCounter(data.length);
		return dec;
	}
}
