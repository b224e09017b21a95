/*
 * Carries a roll through a rotating mirror on its own thread. The direction is bent with the order
 * held at the start. While shown, the mirror turns 90 degrees in step with progress and the
 * neighbour slot is started. Afterwards order and angle flip, so the next roll bends the other
 * way, and at the grid edge the board is told the roll is complete.
 */
package eu.fennelin.rolly.game.element;

import eu.fennelin.rolly.game.Visibility;

class RotatingMirrorAnimation implements Runnable {

  final RotatingMirror mirror;

  private RollType rollType;

  private Direction direction;

  private Visibility mode;

  public RotatingMirrorAnimation(RotatingMirror mirror, Direction direction, RollType rollType, Visibility modality) {
    this.mirror = mirror;
    this.rollType = rollType;
    this.direction = direction;
    this.mode = modality;
  }

  @Override
  public void run() {
    // Bending uses the order from before this roll flips it.
    Direction resolvedDirection = mirror.resolveDirection(direction);
    Slot neighbour = mirror.neighbour(resolvedDirection);
    boolean boundary = neighbour == null;
    if (mode == Visibility.SHOW) {
      long startTime = System.currentTimeMillis();
      boolean animateNext = false;
      boolean soundPlayed = false;
      Rotation rot = null;
      // The turn sense depends on direction and order; NORTH and EAST share one rule, SOUTH and
      // WEST the other. E.g. descending hit from NORTH turns clockwise, taking angle from 45
      // towards 135, the same line as the -45 set afterwards.
      switch (direction) {
        case NORTH:
          rot = (mirror.order == Order.DESCENDING) ? Rotation.CLOCKWISE : Rotation.COUNTERCLOCKWISE;
          break;
        case SOUTH:
          rot = (mirror.order == Order.DESCENDING) ? Rotation.COUNTERCLOCKWISE : Rotation.CLOCKWISE;
          break;
        case EAST:
          rot = (mirror.order == Order.DESCENDING) ? Rotation.CLOCKWISE : Rotation.COUNTERCLOCKWISE;
          break;
        case WEST:
          rot = (mirror.order == Order.DESCENDING) ? Rotation.COUNTERCLOCKWISE : Rotation.CLOCKWISE;
          break;
        default:
          break;
      }
         
      double elapsed;
      double oldProgress = 0;
      while (mirror.progress < 1) {
        // elapsed is the time since the start, so progress follows the clock, not the loop rate.
        elapsed = (System.currentTimeMillis() - startTime) / 1000.0;
        mirror.progress = elapsed * mirror.speed;
 
        // Adds only the progress gained since the last pass, scaled to 90 degrees, so the total
        // turn tracks the total progress; overshoot past 1 is undone by the reset below.
        double delta = (mirror.progress - oldProgress) * 90;
        if (rot == Rotation.CLOCKWISE) {
        	mirror.angle += delta;
        } else {
        	mirror.angle -= delta;
        }
        oldProgress = mirror.progress;
        // Sound 4 plays once, after stepPoint.
        if (mirror.progress > mirror.stepPoint && !soundPlayed) {
          mirror.playSound(4);
          soundPlayed = true;
        }
        // The neighbour starts once progress passes finishPoint, so the steps overlap.
        if (!boundary && mirror.progress > mirror.finishPoint && !animateNext) {
          neighbour.animate(resolvedDirection, rollType, mode);
          animateNext = true;
        }
        // On hiding, the loop stops and a neighbour not yet started runs hidden, so the roll still
        // ends.
        if (mirror.board.getVisibility() == Visibility.HIDDEN) {
          if (!boundary && !animateNext) {
            neighbour.animate(resolvedDirection, rollType, Visibility.HIDDEN);
          }
          break;
        }
      }
      // Reset so the next animation's loop starts below 1.
      mirror.progress = 0;
    } else {
      if (!boundary) {
        neighbour.animate(resolvedDirection, rollType, mode);
      }
    }
    
    // The flip runs in both modes, so a hidden roll still changes the mirror. angle is set
    // outright, which clears any drift from the loop.
    if (mirror.order == Order.DESCENDING) {
    	mirror.order = Order.ASCENDING;
    	mirror.angle = -45;
    } else {
    	mirror.order = Order.DESCENDING;
    	mirror.angle = 45;
    }
    
    // The order flip above is done before rollCompleted, so the roll ends with the new order.
    if (boundary) {
      if (mode == Visibility.SHOW) {
        mirror.board.showCompleted();
      }
      mirror.board.rollCompleted();
    }
  }


}
