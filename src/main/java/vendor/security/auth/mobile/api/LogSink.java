package vendor.security.auth.mobile.api;

import vendor.security.auth.mobile.api.protocol.LogLevel;

/**
 * Receives the native layer's log messages.
 */
public interface LogSink {

    void log(String message, LogLevel level);
}
