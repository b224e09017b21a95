/*
 * Lets a roll enter an element from a direction, with a roll type and visibility, and optionally
 * wait.
 */
package eu.fennelin.rolly.game.element;

import eu.fennelin.rolly.game.Visibility;

public interface Animatable {


  public void animate(Direction direction, RollType rollType, Visibility modality);
  
  public void animate(Direction direction, RollType rollType, Visibility modality, boolean wait);
  
}
