/*
 * Two mirror orders with values 0 and 1; fromValue finds them in a table filled once at class
 * load.
 */
package eu.fennelin.rolly.game.element;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Order {

  ASCENDING(0), DESCENDING(1);
  private static final Map<Integer, Order> byValue = new HashMap<Integer, Order>();
  static {
    for (Order order : EnumSet.allOf(Order.class)) {
      byValue.put(order.getValue(), order);
    }
  }

  private int value;

  private Order(int value) {
    this.value = value;
  }

  public static Order fromValue(int value) {
    // Any other value gives null.
    return byValue.get(value);
  }

  public int getValue() {
    return value;
  }


}
