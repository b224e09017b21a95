/*
 * Hosts SettingsFragment as the whole content view and passes the launching intent's extras to it
 * as arguments. It also enables the action bar's up arrow, which navigates back to the parent
 * activity.
 */
package eu.fennelin.rolly.preference;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Preference activity.
 */
public class SettingsActivity extends Activity {

	SettingsFragment settingsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			settingsFragment = new SettingsFragment();
			transaction.replace(android.R.id.content, settingsFragment);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Arguments are set before the transaction is committed because a fragment accepts
			// setArguments only before it is attached.
			settingsFragment.setArguments(extras);
		}
		transaction.commit();
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
