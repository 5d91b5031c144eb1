package vendor.security.auth.mobile.api.protocol;

/**
 * The devices the SDK works with: its own virtual device and the Bluetooth hardware token. The
 * values are shared with the native library.
 */
public enum DeviceType {
    VIRTUALDEVICE(1), MIDENTITY(2);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static DeviceType fromValue(int value) {
        for (DeviceType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No DeviceType with value " + value);
    }
}
