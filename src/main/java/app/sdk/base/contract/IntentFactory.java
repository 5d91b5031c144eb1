package app.sdk.base.contract;

/**
 * A maker of the intents that the SDK hands to the native layer.
 */
public interface IntentFactory {
}
