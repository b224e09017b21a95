package eu.fennelin.rolly.game;

/**
 * Exposes a current value together with its maximum.
 */
public interface Bounded {

	/**
	 * return the maximum value of the bound
	 */
	int getMax();

	/**
	 * Return the current value of the bound.
	 */
	int getValue();
}
