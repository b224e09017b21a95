/*
 * A drawable, animatable board cell with a row, column and roll type.
 */
package eu.fennelin.rolly.game.element;

import eu.fennelin.rolly.game.Renderable;

public interface Slot extends Animatable, Renderable {

  int getRow();
  
  int getColumn();

  RollType getRollType();

}
