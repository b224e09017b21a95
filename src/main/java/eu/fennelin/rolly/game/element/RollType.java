/*
 * Five roll kinds numbered 0 to 4. A table built at class load lets fromValue turn a stored
 * integer back into its constant.
 */
package eu.fennelin.rolly.game.element;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RollType {

  PRIMARY(0), ROLL_ONE(1), ROLL_TWO(2), ROLL_THREE(3), ROLL_FOUR(4);
  
  private static final Map<Integer, RollType> byValue = new HashMap<Integer, RollType>();
  static {
    for (RollType rollType : EnumSet.allOf(RollType.class)) {
      byValue.put(rollType.getValue(), rollType);
    }
  }

  private int value;

  private RollType(int value) {
    this.value = value;
  }

  public static RollType fromValue(int value) {
    // Values outside 0 to 4 give null rather than an exception.
    return byValue.get(value);
  }

  public int getValue() {
    return value;
  }
  

}
