package eu.fennelin.rolly.audio;

/**
 * Interface that define the methods to manage sounds
 */
public interface SoundPlayer {

	/**
	 * Load all game sounds.
	 */
	void loadSounds();

	/**
	 * Play sound identified by the given idSound.
	 * 
	 * @param idSound
	 */
	void playSound(int idSound);

	/**
	 * Realease all resources used by SoundPool.
	 */
	void release();

	/**
	 * Disable all sounds.
	 */
	void mute();

	/**
	 * Enable all sounds.
	 */
	void unmute();
}
