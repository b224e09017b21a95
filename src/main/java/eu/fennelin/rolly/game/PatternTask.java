package eu.fennelin.rolly.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shuffles the board with random moves; when a pattern repeats, the count goes back to its first occurrence.
 */
class PatternTask implements Runnable {

  final Board game;

  PatternTask(Board game) {
    this.game = game;
  }

  @Override
  public void run() {
    List<String> patterns = new ArrayList<>();
    String pattern;

    // The board is PAUSED while shuffling and set to STARTED only when the loop ends.
    game.setState(GameState.PAUSED);
    final Random sideGenerator = new Random();
    final Random indexGenerator = new Random();
    final int length = game.getShuffleCount();

    for (int i = 0; i < length; i++) {
      game.applyMove(Board.randomMove(game, sideGenerator, indexGenerator));

      pattern = game.getPattern();
      // A repeated pattern rewinds i to its first occurrence; after the increment, counting
      // resumes one past it. For example, a repeat of entry 2 found at i = 5 continues from i = 3.
      if (patterns.contains(pattern)) {
        i = patterns.indexOf(pattern);
      } else {
        patterns.add(pattern);
      }
    }
    game.setState(GameState.STARTED);
  }


}
