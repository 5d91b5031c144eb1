package vendor.security.auth.mobile.api.protocol;

/**
 * The source of an information message. The values are shared with the native library.
 */
public enum MessageType {
    SYSTEM(0);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static MessageType fromValue(int value) {
        for (MessageType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No MessageType with value " + value);
    }
}
