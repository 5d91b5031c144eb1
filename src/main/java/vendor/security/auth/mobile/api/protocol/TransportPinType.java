package vendor.security.auth.mobile.api.protocol;

/**
 * Kinds of transport PIN. The values are shared with the native library.
 */
public enum TransportPinType {
    ;

    private final int value;

    TransportPinType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static TransportPinType fromValue(int value) {
        for (TransportPinType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No TransportPinType with value " + value);
    }
}
