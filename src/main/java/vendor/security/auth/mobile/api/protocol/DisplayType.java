package vendor.security.auth.mobile.api.protocol;

/**
 * How a message from the native layer is to be shown. The values are shared with the native
 * library.
 */
public enum DisplayType {
    ;

    private final int value;

    DisplayType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static DisplayType fromValue(int value) {
        for (DisplayType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No DisplayType with value " + value);
    }
}
