package vendor.security.auth.mobile.api.protocol;

/**
 * Levels of the native layer's log messages. The values are shared with the native library.
 */
public enum LogLevel {
    ;

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static LogLevel fromValue(int value) {
        for (LogLevel constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No LogLevel with value " + value);
    }
}
