/*
 * Declares a single accessor that returns the label's text.
 */
package app.sdk.model;

public interface Label {
	String getText();
}
