/*
 * Defines a two-state visibility value, either HIDDEN or SHOW.
 */
package eu.fennelin.rolly.game;

public enum Visibility {

	HIDDEN,
	SHOW
}
