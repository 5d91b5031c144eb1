package vendor.security.auth.mobile.api.protocol;

/**
 * Indexes of synchronized properties. The values are shared with the native library.
 */
public enum PropertyIndex {
    ;

    private final int value;

    PropertyIndex(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static PropertyIndex fromValue(int value) {
        for (PropertyIndex constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No PropertyIndex with value " + value);
    }
}
