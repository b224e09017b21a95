package eu.fennelin.rolly.game;

import android.graphics.Canvas;

/**
 * Interface that define what must be draw in canvas and his opacity
 */
public interface Renderable {

	/**
	 * Used to set the level of transparency.
	 * 
	 * @param alpha
	 */
	void setAlpha(int alpha);
	
	/**
	 * Used to display on the screen
	 */
	void draw(Canvas canvas);
	
}
