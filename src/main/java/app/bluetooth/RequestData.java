package app.bluetooth;

/**
 * The device information that the native layer reports in one event: a number, a text and bytes.
 */
public final class RequestData {

    private int number;
    private String text;
    private byte[] bytes;

    public void setNumber(int number) {
        this.number = number;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
