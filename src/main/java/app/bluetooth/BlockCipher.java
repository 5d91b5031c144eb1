package app.bluetooth;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One AES block at a time, for the counter mode of {@link LibraryVerifier#ctrTransform}.
 */
final class BlockCipher {

    private Cipher cipher;

    void setKey(byte[] key) {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypts the 16 bytes of in into out. */
    void encryptBlock(byte[] in, byte[] out) {
        try {
            cipher.doFinal(in, 0, 16, out, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
