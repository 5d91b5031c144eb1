package vendor.security.auth.mobile.api.protocol;

/**
 * Connection states of the server and device connections. The values are shared with the native
 * library.
 */
public enum ConnectionState {
    ;

    private final int value;

    ConnectionState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static ConnectionState fromValue(int value) {
        for (ConnectionState constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No ConnectionState with value " + value);
    }
}
