package app.bluetooth;

import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkApi;

import vendor.security.auth.mobile.api.Connection;

/**
 * Joins a connection to the listener that its results go to; configure hands it each new
 * listener.
 */
public final class CallbackAdapter {

    private final Connection connection;
    private LoggingSdkApi callback;

    public CallbackAdapter(Connection connection, LoggingSdkApi callback) {
        this.connection = connection;
        this.callback = callback;
    }

    public synchronized void setCallback(LoggingSdkApi callback) {
        this.callback = callback;
    }
}
