package app.sdk.request;

/**
 * A request of the SDK still under way when the SDK exits.
 */
public interface PendingRequest {
}
