package eu.fennelin.rolly.game.element;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Values follow declaration order, 0 to 2; mirrors pass theirs to the Square constructor.
 */
public enum MirrorType {

  SQUARE(0), FIXED_MIRROR(1), ROTATING_MIRROR(2);
  private static final Map<Integer, MirrorType> byValue = new HashMap<Integer, MirrorType>();
  static {
    for (MirrorType mirrorType : EnumSet.allOf(MirrorType.class)) {
      byValue.put(mirrorType.getValue(), mirrorType);
    }
  }

  private int value;

  private MirrorType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
