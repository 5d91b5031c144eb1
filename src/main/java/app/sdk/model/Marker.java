/*
 * Empty interface that gives implementing types no methods.
 */
package app.sdk.model;

public interface Marker {

}
