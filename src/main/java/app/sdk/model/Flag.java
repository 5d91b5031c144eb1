package app.sdk.model;

/**
 * Declares nothing, so implementing it requires no extra methods.
 */
public interface Flag {
	// marker interface
}
