package app.bluetooth;

/**
 * Alert codes of the offline-functions listener's entry points.
 */
public enum PinError {
    UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_BEGIN(1),
    UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_END(2),
    UNCHECKED_EXCEPTION_ON_GENERATE_OTP_END(3),
    UNCHECKED_EXCEPTION_ON_GENERATE_SECURE_SEQUENCE_END(4),
    UNCHECKED_EXCEPTION_ON_GET_RE_SYNCHRONIZATION_DATA_END(5);

    /** SdkBootstrap passes this value as the error argument of its alert. */
    int code;

    PinError(int code) {
        this.code = code;
    }
}
