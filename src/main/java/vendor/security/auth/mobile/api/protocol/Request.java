package vendor.security.auth.mobile.api.protocol;

/**
 * Status and result codes of the SDK's requests and events. The values are shared with the native
 * library.
 */
public enum Request {
    OK(0), APP_REGISTERED(1), UPDATE_AVAILABLE(2), UPDATE_NECESSARY(3), INVALID_PARAMETER(10), INVALID_DEVICE(11), INVALID_STATE(12), INVALID_PIN(13), USER_CONFIRMATION_TIMEOUT(14), USER_CANCELLED(15), INTERNAL_ERROR(99);

    private final int code;

    Request(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static Request fromValue(int code) {
        for (Request constant : values()) {
            if (constant.code == code) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No Request with value " + code);
    }
}
