package vendor.security.auth.mobile.api.protocol;

/**
 * The app configuration parameters that the SDK reads through its callback. The values are shared
 * with the native library.
 */
public enum ConfigKey {
    SERVER_BUSY_TIMEOUT(1), CONNECTION_RETRY_COUNTER(2), CONNECTION_RETRY_INTERVAL(3), WHITELIST(4), ALLOWED_HOST_DEVICES(5), CERTIFICATE_POLICY(6), CONFIG_BUNDLE(7), WEB_VIEW_ERROR_PAGE(8), USE_DEVICE_NAME_HARDWARE(9), USE_DEVICE_NAME_SOFTWARE(10), ALLOW_OFFLINE_PIN_VERIFICATION(11), BROWSER_ERROR_CODES(12), LANGUAGE(13), WEB_VIEW_BASIC_AUTH(14), USER_CREDENTIALS_PATH(15), BLUETOOTH_DISABLE_TIMEOUT(16);

    private final int value;

    ConfigKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static ConfigKey fromValue(int value) {
        for (ConfigKey constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No ConfigKey with value " + value);
    }
}
