/*
 * Checks Version's byte parsing and its argument checks. assertRejected runs a check and requires
 * an SdkException with both the expected Request status and the expected SdkErrorCode detail.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;

import org.junit.Test;

import vendor.security.auth.mobile.api.protocol.Request;

public class VersionTest {

    @Test
    public void parseNeedsSixBytesAndReadsAnUnsignedBigEndianBuild() {
        assertNull(Version.parse(new byte[5]));
        // Bytes 0 and 1 give 1.2, and the build is read from bytes 2 to 5 big-endian: 0x00000102 =
        // 258. The seventh byte is not used.
        assertEquals("1.2.258", Version.parse(new byte[] {1, 2, 0, 0, 1, 2, 9}).toString());
    }

    @Test
    public void textOutsideLatin1IsRejectedAsNotIa5() throws Exception {
        // Null and Latin-1 text such as "Grüße" pass. The euro sign and Cyrillic letters fall
        // outside Latin-1 and are rejected.
        Version.checkIa5String(null);
        Version.checkIa5String("Grüße");
        Version.checkIa5Payload(new SecureString("abc".toCharArray()));
        assertRejected(() -> Version.checkIa5String("20 €"), Request.INVALID_PARAMETER,
                SdkErrorCode.STRING_IS_NOT_IA5_ENCODED);
        assertRejected(() -> Version.checkIa5Payload(new SecureString("ключ".toCharArray())),
                Request.INVALID_PARAMETER, SdkErrorCode.STRING_IS_NOT_IA5_ENCODED);
    }

    @Test
    public void missingDeviceConfirmationAndOwnerAreRejected() {
        assertRejected(() -> Version.checkDevice(null), Request.INVALID_DEVICE,
                SdkErrorCode.INVALID_DEVICE_TYPE);
        assertRejected(() -> Version.checkConfirmationType(null), Request.INVALID_PARAMETER,
                SdkErrorCode.PARAM_SDK_CONFIRMATION_TYPE_IS_NULL);
        assertRejected(() -> Version.checkPropertyOwner(null), Request.INVALID_PARAMETER,
                SdkErrorCode.PARAM_PROPERTY_OWNER_IS_NULL);
    }

    /**
     * Works like Runnable but may throw SdkException.
     */
    private interface Check {
        void run() throws SdkException;
    }

    /**
     * If the check throws nothing, fail raises an AssertionError. That error is not an
     * SdkException, so it passes through the catch.
     */
    private static void assertRejected(Check check, Request status, SdkErrorCode detail) {
        try {
            check.run();
            fail("not rejected");
        } catch (SdkException e) {
            assertEquals(status, e.getErrorCode());
            assertEquals(detail, e.getDetail());
        }
    }
}
