/*
 * Tests ConfigReader against a Callback whose configuration lookups read a mutable map, so each
 * test sets up configuration by putting or removing keys. A missing or wrongly typed value must
 * raise an SdkException whose source is the router component and whose error code is specific to
 * the key. Optional keys may be missing, and a key without an error code fails only when missing.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import vendor.security.auth.mobile.api.Callback;
import vendor.security.auth.mobile.api.protocol.ConfigKey;

public class ConfigReaderTest {

    private final Map<ConfigKey, Object> values = new HashMap<>();

    /**
     * The proxy answers any Callback method by reading its first argument as a ConfigKey and
     * looking it up in values. That fits getAppConfigParameter, whose only argument is the key.
     */
    private final ConfigReader reader = new ConfigReader((Callback) Proxy.newProxyInstance(
            Callback.class.getClassLoader(), new Class<?>[] {Callback.class},
            (proxy, method, args) -> values.get((ConfigKey) args[0])));

    /**
     * Returns the error code of the SdkException that getValue throws, after checking that its
     * source is the router. A call that does not throw fails the test.
     */
    private int errorOf(ConfigKey key, Class<?> type) {
        try {
            reader.getValue(type, key);
        } catch (SdkException e) {
            assertEquals(ComponentId.ROUTER.getId(), e.sourceId);
            return e.errorCode;
        }
        fail("no SdkException for " + key);
        return 0;
    }

    @Test
    public void missingAndWronglyTypedValuesGiveTheirKeysErrorCodes() throws SdkException {
        assertEquals(SdkErrorCode.PARAM_SERVER_BUSY_TIMEOUT_IS_NULL.getCode(),
                errorOf(ConfigKey.SERVER_BUSY_TIMEOUT, Integer.class));
        // The text "600" is present but not an Integer, so it gives the type error rather than the
        // null error.
        values.put(ConfigKey.SERVER_BUSY_TIMEOUT, "600");
        assertEquals(SdkErrorCode.PARAM_SERVER_BUSY_TIMEOUT_TYPE.getCode(),
                errorOf(ConfigKey.SERVER_BUSY_TIMEOUT, Integer.class));
        values.put(ConfigKey.SERVER_BUSY_TIMEOUT, 600);
        assertEquals(Integer.valueOf(600), reader.getValue(Integer.class, ConfigKey.SERVER_BUSY_TIMEOUT));

        values.put(ConfigKey.WHITELIST, ".*");
        try {
            reader.getList(ConfigKey.WHITELIST);
            fail("a text is not a list");
        } catch (SdkException e) {
            assertEquals(SdkErrorCode.PARAM_INVALID_WHITELIST_TYPE.getCode(), e.errorCode);
        }
    }

    @Test
    public void optionalKeysMayBeMissingAndUnsupportedKeysFailOnlyWhenMissing() throws SdkException {
        // CONFIG_BUNDLE is absent yet returns null instead of throwing, so it is read as optional.
        assertNull(reader.getValue(String.class, ConfigKey.CONFIG_BUNDLE));
        values.put(ConfigKey.LANGUAGE, "de");
        assertEquals("de", reader.getValue(String.class, ConfigKey.LANGUAGE));
        values.remove(ConfigKey.LANGUAGE);
        try {
            // With LANGUAGE missing, a plain RuntimeException is thrown rather than an
            // SdkException.
            reader.getValue(String.class, ConfigKey.LANGUAGE);
            fail("LANGUAGE has no error spec");
        } catch (RuntimeException e) {
            assertEquals("ConfigParameter not supported", e.getMessage());
        }
    }
}
