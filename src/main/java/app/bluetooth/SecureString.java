package app.bluetooth;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

public class SecureString {

    private static final String logTag = SdkLogger.tagOf(SecureString.class);

    private char[] chars;
    private boolean active = true;

    public SecureString(char[] chars) {
        if (chars == null) {
            this.chars = null;
            return;
        }

        this.chars = Arrays.copyOf(chars, chars.length);
        Arrays.fill(chars, '\u0000');
    }

    public static void wipe(SecureString secureString) {
        secureString.destroy();
    }

    private synchronized byte[] getBytes(String charsetName) throws CharacterCodingException {
        if (!active) {
            SdkLogger log = SdkLogger.LOG;
            log.tag(logTag);
            log.message(10008);
            log.log();
            Utils.logStackTrace();
        }

        if (chars == null) {
            return null;
        }

        return Utils.appendNullTerminator(encode(charsetName));
    }

    private synchronized byte[] encode(String charsetName) throws CharacterCodingException {
        if (!active) {
            SdkLogger log = SdkLogger.LOG;
            log.tag(logTag);
            log.message(10009);
            log.log();
            Utils.logStackTrace();
        }

        if (chars == null) {
            return null;
        }

        CharsetEncoder encoder = Charset.forName(charsetName).newEncoder();
        encoder.onMalformedInput(CodingErrorAction.REPORT);
        encoder.onUnmappableCharacter(CodingErrorAction.REPORT);

        ByteBuffer buffer = encoder.encode(CharBuffer.wrap(chars));

        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);

        return bytes;
    }

    private synchronized void destroy() {
        active = false;
        if (chars != null) {
            Arrays.fill(chars, '\u0000');
            chars = null;
        }
    }

    public final synchronized char[] getChars() {

        if (!active) {
            SdkLogger log = SdkLogger.LOG;
            log.tag(logTag);
            log.message(10007);
            log.log();
            Utils.logStackTrace();
        }
        return chars;
    }

    public final synchronized byte[] toUtf8Bytes() throws SdkException {
        try {
            return getBytes("UTF-8");
        } catch (CharacterCodingException ignored) {
            throw new SdkException(ComponentId.ROUTER,
                    SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        }
    }

    public final synchronized byte[] toLatin1Bytes() throws SdkException {
        try {
            return getBytes("ISO-8859-1");
        } catch (CharacterCodingException e) {
            throw new SdkException(ComponentId.ROUTER,
                    SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SecureString)) {
            return false;
        }

        SecureString secStr = (SecureString) obj;
        return Arrays.equals(chars, secStr.chars);
    }

    @Override
    protected void finalize() throws Throwable {
        // Code to reset the data
        if (chars != null) {
            Arrays.fill(chars, '\u0000');
        }

        super.finalize();
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(chars);
    }
}
