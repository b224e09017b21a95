/*
 * A slot that also reports its diagonal order, ascending or descending.
 */
package eu.fennelin.rolly.game.element;

public interface Mirror extends Slot {

  public Order getOrder();


}
