/*
 * A drawable item with a direction, roll type and index that can name its slot.
 */
package eu.fennelin.rolly.game.element;

import eu.fennelin.rolly.game.Renderable;

public interface Tile extends Renderable {

  Direction getDirection();
  
  RollType getRollType();
  
  int getIndex();
  
  Slot getSlot();

  
 
}
