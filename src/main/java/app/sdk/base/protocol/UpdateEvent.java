package app.sdk.base.protocol;

/**
 * Kinds of update event. The values are shared with the native library.
 */
public enum UpdateEvent {
    ;

    private final int value;

    UpdateEvent(int value) {
        this.value = value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static UpdateEvent fromValue(int value) {
        for (UpdateEvent constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No UpdateEvent with value " + value);
    }
}
