/*
 * Checks the SDK entry point when libnb.so can't be loaded: SdkProvider.getInstance reports
 * ERROR_NATIVE_LIBRARY_NOT_EXIST through the callback's onReport with VIRTUALDEVICE, and a later
 * init returns Request.INTERNAL_ERROR and sends the same report again.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import static org.junit.Assert.assertEquals;


import app.sdk.bridge.SdkProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.security.auth.mobile.api.Callback;
import vendor.security.auth.mobile.api.Connection;
import vendor.security.auth.mobile.api.protocol.CleanupMode;
import vendor.security.auth.mobile.api.protocol.Request;

/** Runs in a JVM whose library path lacks libnb.so. */
@RunWith(RobolectricTestRunner.class)
public class NoNativeLibraryTest {

    @Test
    public void withoutTheNativeLibraryTheListenerIsToldAndInitFails() {
        // A dynamic proxy records each Callback call as its method name plus its argument list and
        // returns null, so the order and count of reports can be compared.
        List<String> calls = new ArrayList<>();
        Callback callback = (Callback) Proxy.newProxyInstance(Callback.class.getClassLoader(),
                new Class<?>[] {Callback.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });

        Connection sdk = SdkProvider.getInstance(RuntimeEnvironment.getApplication(), callback);

        String report = "onReport[VIRTUALDEVICE, "
                + SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode() + "]";
        assertEquals(Arrays.asList(report), calls);
        // The arguments don't matter here; init fails because the library is absent.
        assertEquals(Request.INTERNAL_ERROR,
                sdk.init("key", new byte[6], "serial", CleanupMode.WITHOUT_COOKIE_CLEANING));
        assertEquals(Arrays.asList(report, report), calls);
    }
}
