/*
 * Click handler that opens CreditsActivity, using the MainActivity passed to it both to build the
 * Intent and to launch it.
 */
package eu.fennelin.rolly;

import android.content.Intent;
import android.view.View;

import eu.fennelin.rolly.credit.CreditsActivity;

class CreditsClickListener implements View.OnClickListener {

	final MainActivity activity;

	CreditsClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final Intent i = new Intent(activity.getApplicationContext(), CreditsActivity.class);
		activity.startActivity(i);
	}
}
