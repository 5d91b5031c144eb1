package vendor.security.auth.mobile.api.protocol;

/**
 * The user's answer to a confirmation or PIN dialog. The values are shared with the native library.
 */
public enum DialogResult {
    OK(0), CANCEL(1);

    private final int value;

    DialogResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static DialogResult fromValue(int value) {
        for (DialogResult constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No DialogResult with value " + value);
    }
}
