/*
 * Flips the stored sound setting on each click, from on to off or from off to on.
 */
package eu.fennelin.rolly;

import android.view.View;

import eu.fennelin.rolly.preference.GamePreferences;

class VolumeClickListener implements View.OnClickListener {

	final MainActivity activity;

	VolumeClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final GamePreferences prefs = new GamePreferences(activity.getApplicationContext());
		// Only the preference is written here; this listener does not touch the icon or the sound
		// player directly.
		if (prefs.isSoundOn()) {
			prefs.setSoundEnabled(false);
		} else {
			prefs.setSoundEnabled(true);
		}
	}
}
