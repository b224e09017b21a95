package eu.fennelin.rolly.game;

/**
 * Marker interface without members.
 */
public interface Marker {
}
