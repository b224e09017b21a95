/*
 * Turn sense the rotating mirror animation picks for its angle.
 */
package eu.fennelin.rolly.game.element;

public enum Rotation {

  CLOCKWISE, COUNTERCLOCKWISE;
}
