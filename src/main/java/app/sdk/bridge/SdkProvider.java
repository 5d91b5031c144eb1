/*
 * Provides one process-wide Connection backed by a static NativeSdkWrapper. Each call takes the
 * lock, builds the wrapper on the first call after loading native code, and on later calls
 * reconfigures it with the new context and callback. Each branch logs a distinct message id
 * through the shared SdkLogger.LOG.
 */
package app.sdk.bridge;

import app.bluetooth.NativeLoader;
import app.bluetooth.SdkLogger;

import android.content.Context;

import com.selrira.midapp.ast.sdk.sdkapi.NativeSdkWrapper;
import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkApi;

import vendor.security.auth.mobile.api.Connection;
import vendor.security.auth.mobile.api.Callback;

public class SdkProvider {

    /**
     * Null until the first successful getInstance call; every later call reuses it.
     */
    private static NativeSdkWrapper sdkInstance;

    public static Connection getInstance(Context context, Callback nativeCallback) {

        // Serializes creation and reconfiguration; the lock is the interned "API" literal, so
        // other code locking on that literal shares it.
        synchronized ("API") {
            try {
                if (sdkInstance == null) {
                    // Native code is loaded before the wrapper is constructed.
                    NativeLoader.loadNative(context);

                    SdkLogger logger = SdkLogger.LOG;
                    logger.setTag("API");
                    logger.setMessageId(10737);
                    logger.log();

                    sdkInstance = new NativeSdkWrapper(context, new LoggingSdkApi(nativeCallback));
                } else {
                    SdkLogger logger = SdkLogger.LOG;
                    logger.setTag("API");
                    logger.setMessageId(10738);
                    logger.log();

                    // The existing wrapper receives a freshly wrapped callback.
                    sdkInstance.configure(context, new LoggingSdkApi(nativeCallback));
                    sdkInstance.warnIfDevelopmentBuild(context);
                }
            } catch (Throwable e) {
                SdkLogger logger = SdkLogger.LOG;
                logger.setTag("API");
                logger.setMessageId(10739);
                logger.setThrowable(e);
                logger.log();

                // Any Throwable, including Errors, is logged with the exception and rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
            // Reached only on success; tag and id are set before log because the logger is shared.
            SdkLogger logger = SdkLogger.LOG;
            logger.setTag("API");
            logger.setMessageId(10740);
            logger.log();

            return sdkInstance;
        }
    }

}
