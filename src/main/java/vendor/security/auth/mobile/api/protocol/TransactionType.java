package vendor.security.auth.mobile.api.protocol;

/**
 * How a server transaction is to be confirmed. The values are shared with the native library.
 */
public enum TransactionType {
    CONFIRMATION(1);

    private final int value;

    TransactionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given value; an unknown value throws IllegalArgumentException.
     */
    public static TransactionType fromValue(int value) {
        for (TransactionType constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        throw new IllegalArgumentException("No TransactionType with value " + value);
    }
}
