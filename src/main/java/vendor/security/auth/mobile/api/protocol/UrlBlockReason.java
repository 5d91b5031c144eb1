package vendor.security.auth.mobile.api.protocol;

/**
 * Why a URL was blocked. The values are shared with the native library.
 */
public enum UrlBlockReason {
    ;

    private final int value;

    UrlBlockReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static UrlBlockReason fromValue(int value) {
        for (UrlBlockReason constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No UrlBlockReason with value " + value);
    }
}
