package vendor.security.auth.mobile.api.protocol;

/**
 * Whether the web view cookies are cleared on init and exit. The values are shared with the native
 * library.
 */
public enum CleanupMode {
    WITHOUT_COOKIE_CLEANING(0), WITH_COOKIE_CLEANING(1);

    private final int value;

    CleanupMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static CleanupMode fromValue(int value) {
        for (CleanupMode constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No CleanupMode with value " + value);
    }
}
