package vendor.security.auth.mobile.api.protocol;

/**
 * The kinds of information that the native layer makes available. The values are shared with the
 * native library.
 */
public enum DeviceInfoKey {
    SDK_VERSION(1), TENANT_ID(2), DEVICE_ID(3), DEVICE_HARDWARE_VERSION(4), DEVICE_SERIAL_NUMBER(5), LOCAL_KS_DEVICE_NAME(6), DEVICE_INFORMATION(7), OFFLINE_KEYSTORE_PASSWORD_RESET_NECESSARY(8), UNSUPPORTED_HOST_DEVICE(9), MASS_ACTIVATION_NECESSARY(10);

    private final int value;

    DeviceInfoKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static DeviceInfoKey fromValue(int value) {
        for (DeviceInfoKey constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No DeviceInfoKey with value " + value);
    }
}
