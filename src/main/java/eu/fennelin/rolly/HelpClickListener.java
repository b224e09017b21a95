/*
 * Click handler that starts HelpActivity through the MainActivity it holds, with an Intent built
 * from that activity's application context.
 */
package eu.fennelin.rolly;

import android.content.Intent;
import android.view.View;

import eu.fennelin.rolly.help.HelpActivity;

class HelpClickListener implements View.OnClickListener {

	final MainActivity activity;

	HelpClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final Intent i = new Intent(activity.getApplicationContext(), HelpActivity.class);
		activity.startActivity(i);
	}
}
