/*
 * Exposes a Label through getLabel and declares nothing else.
 */
package app.sdk.model;

public interface Holder {
    Label getLabel();
}
