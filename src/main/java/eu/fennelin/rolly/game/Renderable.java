package eu.fennelin.rolly.game;

import android.graphics.Canvas;

/**
 * Interface that define what must be draw in canvas and the sound it plays
 */
public interface Renderable {

	/**
	 * Used to play the sound with the given id.
	 * 
	 * @param soundId
	 */
	void playSound(int soundId);
	
	/**
	 * Used to display on the screen
	 */
	void draw(Canvas canvas);
	
}
