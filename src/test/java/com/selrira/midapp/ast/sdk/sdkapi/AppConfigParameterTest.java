package com.selrira.midapp.ast.sdk.sdkapi;

import static org.junit.Assert.assertArrayEquals;


import com.selrira.SelriraPlugin.SdkEventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.security.auth.mobile.api.protocol.ConfigKey;

/** The native layer's configuration lookup, answered by the plugin's listener. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigParameterTest {

    private static String[] lookUp(ConfigKey key) {
        return SdkCallbacks.AppConfigParameter.getAppConfigParameter2(key.getValue());
    }

    @Test
    public void servedKeysGiveTheirValuesAsTextAndRejectedKeysNone() {
        SdkCallbacks.setListener(new LoggingSdkApi(new SdkEventDispatcher(null, Runnable::run)));

        assertArrayEquals(new String[] {"600"}, lookUp(ConfigKey.SERVER_BUSY_TIMEOUT));
        assertArrayEquals(new String[] {"5"}, lookUp(ConfigKey.CONNECTION_RETRY_COUNTER));
        assertArrayEquals(new String[] {"software"}, lookUp(ConfigKey.CERTIFICATE_POLICY));
        assertArrayEquals(new String[] {"false"}, lookUp(ConfigKey.USE_DEVICE_NAME_SOFTWARE));
        // known to the SDK but not served
        assertArrayEquals(new String[0], lookUp(ConfigKey.LANGUAGE));
        // the listener answers a text where the SDK expects a list
        assertArrayEquals(new String[0], lookUp(ConfigKey.WHITELIST));
    }
}
