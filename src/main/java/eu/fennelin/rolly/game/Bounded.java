package eu.fennelin.rolly.game;

/**
 * Exposes the sizes that the board theme draws its bitmaps at.
 */
public interface Bounded {

	/**
	 * return the thickness of a mirror
	 */
	int getMirrorThickness();

	/**
	 * Return the side of a cell.
	 */
	int getCellSize();
}
