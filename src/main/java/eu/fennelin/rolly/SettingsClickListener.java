/*
 * Click handler that opens SettingsActivity, passing the Board's side lengths to it as an int
 * array extra.
 */
package eu.fennelin.rolly;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import eu.fennelin.rolly.preference.SettingsActivity;

class SettingsClickListener implements View.OnClickListener {

	final MainActivity activity;

	SettingsClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final Intent i = new Intent(activity.getApplicationContext(), SettingsActivity.class);
		final Bundle bundle = new Bundle();
		// The key is the side_lengths string resource, so the receiving activity must read the
		// extra under that same string.
		bundle.putIntArray(activity.getResources().getString(R.string.side_lengths), activity.game.getSideLengths());
		i.putExtras(bundle);
		activity.startActivity(i);
	}
}
