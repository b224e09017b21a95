/*
 * Reads and writes the game's settings in the application's default SharedPreferences, taking
 * every key and most defaults from resources. Side length and colour count are stored as strings
 * and parsed into ints. Mirror counts and the settings version are stored as ints. Mixed colours,
 * screen, sound and error reporting are stored as booleans. getCategory maps a key to the name of
 * the settings category that holds it.
 */
package eu.fennelin.rolly.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import eu.fennelin.rolly.R;

/**
 * Wrapper class used to get the preference of the game in an easy way.
 */
public class GamePreferences {

	private Context context;
	private SharedPreferences prefs;
	private Resources resources;

	public GamePreferences(Context context) {
		this.context = context;
		resources = context.getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Compares the key with each resource key in turn and returns the matching category name, or
	 * an empty string when no key matches.
	 */
	public String getCategory(String key) {
		if (key.equals(resources.getString(R.string.side_length_key))
				|| key.equals(resources.getString(R.string.color_number_key))
				|| key.equals(resources.getString(R.string.mixed_colors_key))
				|| key.equals(resources.getString(R.string.fixed_mirrors_key))
				|| key.equals(resources.getString(R.string.rotating_mirrors_key))) {
			return resources.getString(R.string.board_category);
		} else if(key.equals(resources.getString(R.string.screen_key))
				|| key.equals(resources.getString(R.string.sound_key))) {
			return resources.getString(R.string.device_category);
		} else if(key.equals(resources.getString(R.string.pref_acra))
				|| key.equals(resources.getString(R.string.pref_acra_alwaysaccept))) {
			return resources.getString(R.string.report_category);
		}
		return "";
	}

	public int getColorNumber() {
		String key = resources.getString(R.string.color_number_key);
		// The value is kept as a string, so the integer default is turned into a string first and
		// both paths are parsed the same way. Text that is not a number makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(prefs.getString(key, Integer.toString(resources.getInteger(R.integer.color_number_default))));
	}

	public int getFixedMirrors() {
		String key = resources.getString(R.string.fixed_mirrors_key);
		// Read with getInt because NumberPickerPreference writes this key with putInt. Reading it
		// as a string would throw ClassCastException.
		return prefs.getInt(key, resources.getInteger(R.integer.mirrors_default));
	}

	public int getPrefsVersion() {
		String key = resources.getString(R.string.version_prefs_key);
		// Returns 1 while no version has been stored under this key.
		return prefs.getInt(key, 1);
	}

	public int getRotatingMirrors() {
		String key = resources.getString(R.string.rotating_mirrors_key);
		return prefs.getInt(key, resources.getInteger(R.integer.mirrors_default));
	}

	public int getSideLength() {
		String key = resources.getString(R.string.side_length_key);
		return Integer.parseInt(prefs.getString(key, Integer.toString(resources.getInteger(R.integer.side_length_default))));
	}

	public boolean isAcraEnabled() {
		String key = resources.getString(R.string.pref_acra);
		// Returns false until the user has turned the option on.
		return prefs.getBoolean(key, false);
	}

	public boolean isMixedColors() {
		String key = resources.getString(R.string.mixed_colors_key);
		return prefs.getBoolean(key, resources.getBoolean(R.bool.mixed_colors_default));
	}

	public boolean isScreenOn() {
		String key = resources.getString(R.string.screen_key);
		return prefs.getBoolean(key, false);
	}

	public boolean isSoundOn() {
		String key = resources.getString(R.string.sound_key);
		// Sound is on by default, so a fresh install plays sounds until this is set to false.
		return prefs.getBoolean(key, true);
	}

	public void setSoundEnabled(boolean sound) {
		String key = resources.getString(R.string.sound_key);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(key, sound);
		// commit writes synchronously and returns whether the write succeeded. That result is
		// ignored here.
		ed.commit();
	}
}
