package vendor.security.auth.mobile.api.protocol;

/**
 * How property data is encoded. The values are shared with the native library.
 */
public enum DataOffset {
    UTF8STRING(1);

    private final int value;

    DataOffset(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static DataOffset fromValue(int value) {
        for (DataOffset constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No DataOffset with value " + value);
    }
}
