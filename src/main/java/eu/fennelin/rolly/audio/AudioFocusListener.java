package eu.fennelin.rolly.audio;

import android.media.AudioManager;

/**
 * Class to listen for changes in focus of the audio output.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

	final SoundEffects soundEffects;

	/**
	 * @param soundEffects 
	 * 	The {@link SoundEffects} object used to access the focus granted field
	 */
	AudioFocusListener(SoundEffects soundEffects) {
		this.soundEffects = soundEffects;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only a full, lasting gain turns playback on. Every transient gain and every loss turns
		// it off. Unknown codes change nothing.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				soundEffects.focusGranted = true;
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				soundEffects.focusGranted = false;
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				soundEffects.focusGranted = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				soundEffects.focusGranted = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				soundEffects.focusGranted = false;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				soundEffects.focusGranted = false;
				break;
			default:
				// do nothing
				break;
		}
	}
}
