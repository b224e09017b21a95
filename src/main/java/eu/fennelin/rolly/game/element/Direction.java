/*
 * Four compass directions, each with a fixed integer value. fromValue maps an integer back to its
 * constant through a table built once when the class loads.
 */
package eu.fennelin.rolly.game.element;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Direction {

  NORTH(2), SOUTH(0), WEST(3), EAST(1);
  private static final Map<Integer, Direction> byValue = new HashMap<Integer, Direction>();
  static {
    for (Direction direction : EnumSet.allOf(Direction.class)) {
      byValue.put(direction.getValue(), direction);
    }
  }

  private int value;

  private Direction(int value) {
    this.value = value;
  }

  public static Direction fromValue(int value) {
    // Gives null for any value other than 0 to 3.
    return byValue.get(value);
  }

  public int getValue() {
    return value;
  }


}
