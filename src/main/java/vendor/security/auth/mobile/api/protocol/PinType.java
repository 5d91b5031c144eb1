package vendor.security.auth.mobile.api.protocol;

/**
 * Why a PIN is asked for. The values are shared with the native library.
 */
public enum PinType {
    TRANSACTION(1);

    private final int value;

    PinType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static PinType fromValue(int value) {
        for (PinType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No PinType with value " + value);
    }
}
