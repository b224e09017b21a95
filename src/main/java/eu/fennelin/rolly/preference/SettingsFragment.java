/*
 * Shows the settings screen, keeps the preference summaries current and rejects mirror counts that
 * do not fit the board. onCreate loads the preference XML and finds the four preferences. When
 * arguments are present, it replaces the side-length choices with the supplied int array. It then
 * records the current values as the last good ones and fills every summary. Between onResume and
 * onPause, each change goes through isConfigValid: a valid change becomes the new backup and gets
 * its summary refreshed, and an invalid one is rolled back with a toast.
 */
package eu.fennelin.rolly.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import eu.fennelin.rolly.R;

/**
 * Settings fragment.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference sideLengthPref;
	private ListPreference colorNumberPref;
	private SharedPreferences prefs;
	private NumberPickerPreference fixedMirrorsPref;
	private NumberPickerPreference rotatingMirrorsPref;
	private int previousSideLength, previousFixedMirrors, previousRotatingMirrors;
	private String unknownText, mirrorWarning;
	private static final String TAG = SettingsFragment.class.getName();
	private Context context;
	private Resources resources;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		// The application context is used for resources and for the toast, so neither keeps a
		// reference to the activity.
		context = getActivity().getApplicationContext();
		resources = context.getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		sideLengthPref = (ListPreference) findPreference(getResources().getString(R.string.side_length_key));
		colorNumberPref = (ListPreference) findPreference(getResources().getString(R.string.color_number_key));
		fixedMirrorsPref = (NumberPickerPreference) findPreference(getResources().getString(R.string.fixed_mirrors_key));
		rotatingMirrorsPref = (NumberPickerPreference) findPreference(getResources().getString(R.string.rotating_mirrors_key));

		unknownText = resources.getString(R.string.unknown);
		mirrorWarning = resources.getString(R.string.mirror_warning);

		Bundle extras = getArguments();
		if (extras != null) {
			int[] sideLengths = extras.getIntArray(getResources().getString(R.string.side_lengths));
			setSideLengths(sideLengths);
		}
		backupValues();
		updateSummaries();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is registered only while the fragment is resumed, so changes made in the
		// background are not checked here.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only changes that pass the check get a new summary. A rejected change keeps the summary
		// of the earlier value, which is what the rollback restores.
		if (isConfigValid()) {
			updateSummary(key);
		}
	}

	private void backupValues() {
		previousSideLength = Integer.parseInt(sideLengthPref.getValue());
		previousFixedMirrors = fixedMirrorsPref.getValue();
		previousRotatingMirrors = rotatingMirrorsPref.getValue();
	}

	/**
	 * Has side effects: a valid configuration becomes the new backup, and an invalid one is rolled
	 * back and reported. For example, with side 6 the limit is 5, so 3 fixed plus 3 rotating
	 * mirrors is rejected while 3 plus 2 is accepted.
	 */
	private boolean isConfigValid() {
		int sideLength = Integer.parseInt(sideLengthPref.getValue());
		boolean result = true;
		if (fixedMirrorsPref.getValue() + rotatingMirrorsPref.getValue() > sideLength - 1) {
			restoreValues();
			showToast(mirrorWarning);
			result = false;
		} else {
			backupValues();
		}
		return result;
	}

	/**
	 * Each setValue writes the stored preference again, so this listener can be called again with
	 * the restored values. Those values pass the check.
	 */
	private void restoreValues() {
		sideLengthPref.setValue(Integer.toString(previousSideLength));
		fixedMirrorsPref.setValue(previousFixedMirrors);
		rotatingMirrorsPref.setValue(previousRotatingMirrors);
	}

	/**
	 * Builds matching value and label arrays, for example 5 giving the value "5" and the label "5
	 * x 5".
	 */
	private void setSideLengths(int[] sideLengths) {
		String[] values = new String[sideLengths.length];
		String[] entries = new String[sideLengths.length];
		for (int i = 0; i < sideLengths.length; i++) {
			values[i] = Integer.toString(sideLengths[i]);
			entries[i] = values[i] + " x " + values[i];
		}
		sideLengthPref.setEntries(entries);
		sideLengthPref.setEntryValues(values);
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}

	private void updateSummaries() {
		String[] keys = { resources.getString(R.string.side_length_key),
				resources.getString(R.string.color_number_key), resources.getString(R.string.fixed_mirrors_key),
				resources.getString(R.string.rotating_mirrors_key) };
		for (String key : keys) {
			updateSummary(key);
		}
	}

	private void updateSummary(String key) {
		if (key.equals(resources.getString(R.string.side_length_key))) {
			// Falls back to the unknown text when no side length has been stored.
			String value = prefs.getString(key, unknownText);
			sideLengthPref.setSummary(value + " x " + value);
		} else if (key.equals(resources.getString(R.string.color_number_key))) {
			String value = prefs.getString(key, unknownText);
			colorNumberPref.setSummary(value + " colors");
		} else if (key.equals(resources.getString(R.string.fixed_mirrors_key))) {
			// Mirror counts are stored as ints, so they are read with getInt and defaulted to 0
			// rather than read as strings.
			String value = Integer.toString(prefs.getInt(key, 0));
			fixedMirrorsPref.setSummary(value);
		} else if (key.equals(resources.getString(R.string.rotating_mirrors_key))) {
			String value = Integer.toString(prefs.getInt(key, 0));
			rotatingMirrorsPref.setSummary(value);
		}
	}
}
