package app.bluetooth;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public class Utils {

    static {
        SdkLogger.tagOf(Utils.class);
    }

    public static String toHex(final byte[] bytes) {
        if (bytes == null) return "";
        return toHexLimit(bytes, bytes.length);
    }

    public static String toHexLimit(final byte[] bytes, final int limit) {

        if (bytes == null) return "";
        final String hexVals = "0123456789ABCDEF";

        int numBytes = Math.min(bytes.length, limit);
        // two hex digits per byte
        final StringBuffer hexBuff = new StringBuffer(numBytes * 2);
        int value;
        for (int i = 0; i < numBytes; i++) {
            value = bytes[i];
            hexBuff.append(hexVals.charAt((value >> 4) & 0x0F));
            hexBuff.append(hexVals.charAt(value & 0x0F));
        }
        return hexBuff.toString();
    }

    public static void logStackTrace() {
        StackTraceElement[] stackElements = new Exception().getStackTrace();

        // First element is always the entry logStackTrace(), so we skip it
        for (int idx = 1; idx < stackElements.length; idx++) {
            SdkLogger log = SdkLogger.LOG;
            log.message(10000);
            log.append(stackElements[idx].toString());
            log.log();
        }
    }

    public static byte[] toNullTerminatedBytes(String text) {
        if (text == null) {
            return null;
        }

        byte[] inputArray = text.getBytes(Charset.defaultCharset());

        return appendNullTerminator(inputArray);
    }

    public static byte[] appendNullTerminator(byte[] bytes) {
        byte[] nullTerminatedArray = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, nullTerminatedArray, 0, bytes.length);
        nullTerminatedArray[nullTerminatedArray.length - 1] = '\u0000';

        return nullTerminatedArray;
    }

    public static String originOf(String url) {
        try {
            URL urlObj = new URL(url);
            String origin = urlObj.getProtocol() + "://" + urlObj.getHost();

            if (urlObj.getPort() != -1) {
                origin = origin + ":" + urlObj.getPort();
            }
            origin = origin + urlObj.getPath();

            return origin;
        } catch (MalformedURLException ignore) {
        }
        return url;
    }
}
