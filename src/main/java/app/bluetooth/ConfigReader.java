package app.bluetooth;

import static com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode.*;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import vendor.security.auth.mobile.api.Callback;

import vendor.security.auth.mobile.api.protocol.ConfigKey;

import java.util.List;

/**
 * Reads configuration values through the callback and turns null or wrongly typed values into
 * SdkException codes taken from a per-key spec.
 */
public final class ConfigReader {
    private final Callback store;
    private static final ComponentId errorSource = ComponentId.ROUTER;

    /**
     * ConfigReader constructor.
     *
     * @param store the config store to be read
     */
    public ConfigReader(final Callback store) {
        this.store = store;
    }

    @SuppressWarnings("PMD.CyclomaticComplexity")
    private ConfigErrorSpec getErrorSpec(final ConfigKey parameter) {
        switch (parameter) {
            case CERTIFICATE_POLICY:
                return new ConfigErrorSpec(PARAM_CERTIFICATE_POLICY_IS_NULL, PARAM_CERTIFICATE_POLICY_TYPE, true);
            case CONNECTION_RETRY_COUNTER:
                return new ConfigErrorSpec(PARAM_CONNECTION_RETRY_COUNTER_IS_NULL, PARAM_CONNECTION_RETRY_COUNTER_TYPE,
                        true);
            case CONNECTION_RETRY_INTERVAL:
                return new ConfigErrorSpec(PARAM_CONNECTION_RETRY_INTERVAL_IS_NULL,
                        PARAM_CONNECTION_RETRY_INTERVAL_TYPE, true);
            case SERVER_BUSY_TIMEOUT:
                return new ConfigErrorSpec(PARAM_SERVER_BUSY_TIMEOUT_IS_NULL, PARAM_SERVER_BUSY_TIMEOUT_TYPE, true);
            case USE_DEVICE_NAME_HARDWARE:
                return new ConfigErrorSpec(PARAM_USE_DEVICE_NAME_HARDWARE_IS_NULL,
                        PARAM_USE_DEVICE_NAME_HARDWARE_TYPE, true);
            case USE_DEVICE_NAME_SOFTWARE:
                return new ConfigErrorSpec(PARAM_USE_DEVICE_NAME_SOFTWARE_IS_NULL,
                        PARAM_USE_DEVICE_NAME_SOFTWARE_TYPE, true);
            case ALLOWED_HOST_DEVICES:
                return new ConfigErrorSpec(PARAM_ALLOWED_HOST_DEVICES_IS_NULL, PARAM_ALLOWED_HOST_DEVICES_TYPE, true);
            case WHITELIST:
                return new ConfigErrorSpec(null, PARAM_INVALID_WHITELIST_TYPE, false);
            case CONFIG_BUNDLE:
                return new ConfigErrorSpec(null, PARAM_CONFIG_BUNDLE_TYPE, false);
            case WEB_VIEW_ERROR_PAGE:
                return new ConfigErrorSpec(null, PARAM_WEBVIEW_ERROR_PAGE_TYPE, false);
            case ALLOW_OFFLINE_PIN_VERIFICATION:
                return new ConfigErrorSpec(PARAM_ALLOW_OFFLINE_PIN_VERIFICATION_NULL,
                        PARAM_ALLOW_OFFLINE_PIN_VERIFICATION_TYPE, true);
            case BLUETOOTH_DISABLE_TIMEOUT:
                return new ConfigErrorSpec(PARAM_BLUETOOTH_DISABLE_TIMEOUT_NULL, PARAM_BLUETOOTH_DISABLE_TIMEOUT_TYPE,
                        true);
            case BROWSER_ERROR_CODES:
            case LANGUAGE:
            case WEB_VIEW_BASIC_AUTH:
            case USER_CREDENTIALS_PATH:
            default:
                throw new RuntimeException("ConfigParameter not supported");
        }
    }

    /**
     * Gets the value of a given type associated with given configuration key in
     * the given store.
     *
     * @param type
     *            the expected type
     * @param key
     *            the key to look for
     * @throws SdkException
     *             if the value is null but required or if the corresponding
     *             value is not of the given type
     * @return the value
     */
    public final <T> T getValue(final Class<T> type, final ConfigKey key)
            throws SdkException {
        // getErrorSpec runs only on a null or wrongly typed value. An unsupported key whose value
        // is present and of the right type is returned without an exception.
        final Object value = store.getAppConfigParameter(key);
        if (value == null && getErrorSpec(key).required) {
            throw new SdkException(errorSource, getErrorSpec(key).nullMessage.getCode());
        }

        // A null value for an optional key skips the type check; type.cast then returns null.
        if (value != null && !type.isInstance(value)) {
            throw new SdkException(errorSource, getErrorSpec(key).typeMessage.getCode());
        }
        // Cannot fail here, because the isInstance check above already rejected other types.
        return type.cast(value);
    }

    /**
     * Gets the list associated with given configuration key in the given store.
     *
     * @param key
     *            the key to look for
     * @throws SdkException
     *             if the value is null but required or if the corresponding
     *             value is not a list
     * @return the value
     */
    @SuppressWarnings("unchecked")
    public final List<String> getList(final ConfigKey key)
            throws SdkException {
        // Same null rule as getValue, so an optional key may give a null list.
        final Object value = store.getAppConfigParameter(key);
        if (value == null && getErrorSpec(key).required) {
            throw new SdkException(errorSource, getErrorSpec(key).nullMessage.getCode());
        }
        try {
            return (List<String>) value;
        } catch (ClassCastException e) {
            throw new SdkException(errorSource,
                    getErrorSpec(key).typeMessage.getCode());
        }
    }

    /**
     * required=false means a null value is returned to the caller rather than raised as an error.
     */
    final class ConfigErrorSpec {
        SdkErrorCode nullMessage;
        SdkErrorCode typeMessage;
        boolean required;

        public ConfigErrorSpec(final SdkErrorCode nullMessage, final SdkErrorCode typeMessage,
                               final boolean required) {
            this.nullMessage = nullMessage;
            this.typeMessage = typeMessage;
            this.required = required;
        }
    }
}
