package vendor.security.auth.mobile.api.protocol;

/**
 * Owners of a property. The values are shared with the native library.
 */
public enum PropertyType {
    OWNER_DEVICE(1);

    private final int value;

    PropertyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static PropertyType fromValue(int value) {
        for (PropertyType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No PropertyType with value " + value);
    }
}
