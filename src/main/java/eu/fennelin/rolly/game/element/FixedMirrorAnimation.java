/*
 * Runs one roll step through a fixed mirror on its own thread. It bends the direction, then either
 * animates by the clock or passes straight on. It hands the roll to the neighbour slot or, at the
 * grid edge, tells the board the roll is done.
 */
package eu.fennelin.rolly.game.element;

import eu.fennelin.rolly.game.Visibility;

class FixedMirrorAnimation implements Runnable {

  final FixedMirror mirror;

  private RollType rollType;

  private Direction direction;

  private Visibility mode;

  public FixedMirrorAnimation(FixedMirror mirror, Direction direction, RollType rollType, Visibility modality) {
    this.mirror = mirror;
    this.rollType = rollType;
    this.direction = direction;
    this.mode = modality;
  }

  @Override
  public void run() {
    Direction resolvedDirection = mirror.resolveDirection(direction);
    Slot neighbour = mirror.neighbour(resolvedDirection);
    // A null neighbour means the bent direction leaves the grid, so this is the last step.
    boolean boundary = neighbour == null;
    if (mode == Visibility.SHOW) {
      long startTime = System.currentTimeMillis();
      boolean animateNext = false;
      boolean soundPlayed = false;
      double elapsed;
      while (mirror.progress < 1) {
        // elapsed is the time since the start, so progress follows the clock, not the loop rate.
        elapsed = (System.currentTimeMillis() - startTime) / 1000.0;
        // E.g. speed 2 reaches progress 1 after 0.5 s.
        mirror.progress = elapsed * mirror.speed;
         // Sound 5 plays once, on the first pass beyond stepPoint.
         if (mirror.progress > mirror.stepPoint && !soundPlayed) {
          mirror.playSound(5); 
          soundPlayed = true;
         }
         // The neighbour starts once progress passes finishPoint, before this mirror ends, so
         // steps overlap; the flag stops a second start.
         if (!boundary && mirror.progress > mirror.finishPoint && !animateNext) {
          neighbour.animate(resolvedDirection, rollType, mode);
          animateNext = true;
        }
        // If the board goes hidden mid-animation the loop stops. A neighbour not yet started is
        // run hidden so the roll still reaches its end.
        if (mirror.board.getVisibility() == Visibility.HIDDEN) {
          if (!boundary && !animateNext) {
            neighbour.animate(resolvedDirection, rollType, Visibility.HIDDEN);
          }
          break;
        }
      }
      // Reset so the next animation's loop starts below 1 again.
      mirror.progress = 0;
    } else {
      // Hidden mode skips timing and sound and hands on at once.
      if (!boundary) {
        neighbour.animate(resolvedDirection, rollType, mode);
      }
    }

    // showCompleted runs only in SHOW mode, but rollCompleted runs in both modes.
    if (boundary) {
      if (mode == Visibility.SHOW) {
        mirror.board.showCompleted(); 
      }
      mirror.board.rollCompleted();
    }
  }


}
