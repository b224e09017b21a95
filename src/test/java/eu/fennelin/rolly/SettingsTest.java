/*
 * Tests the settings screen opened from the main activity and how its preferences reach the game
 * and the application. Covered are side length entries built from the game's board sizes, the cap
 * on fixed mirrors and the rejection of a side length that breaks it, a new side length producing
 * a new game on return, the persisted mute button, keep-screen-on, and startup clearing old
 * preferences before starting ACRA. Where a test needs a starting setup, it writes the default
 * shared preferences with commit before launching, so the activity reads them on create.
 */
package eu.fennelin.rolly;

import static eu.fennelin.rolly.Launcher.assertUpReturns;
import static eu.fennelin.rolly.Launcher.createSurface;
import static eu.fennelin.rolly.Launcher.launch;
import static eu.fennelin.rolly.Launcher.moves;
import static eu.fennelin.rolly.Launcher.sounds;
import static eu.fennelin.rolly.Launcher.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import eu.fennelin.rolly.game.GameState;
import eu.fennelin.rolly.preference.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit builds a new instance for each test, but the preferences behind prefs are the same
	 * default file for every test in it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@After
	public void tearDown() {
		Launcher.finish();
	}

	private static SettingsActivity openSettings(MainActivity main) {
		main.findViewById(R.id.preferences).performClick();
		// Works like the help and credits path: the settings screen is built from the intent the
		// preferences button just queued.
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static Preference preference(SettingsActivity settings, int key) {
		// The settings fragment sits in android.R.id.content, and each preference is found by its
		// key string resource.
		final PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		return fragment.findPreference(settings.getString(key));
	}

	@Test
	public void sideLengthsAreTheBoardsAndSummariesTheValues() {
		final MainActivity main = launch(null).get();
		final SettingsActivity settings = openSettings(main);
		final ListPreference side = (ListPreference) preference(settings, R.string.side_length_key);
		// Entries and values are derived from the game's own side lengths, so a length of 5 must
		// appear as entry "5 x 5" with value "5".
		final int[] lengths = main.game.getSideLengths();
		final String[] entries = new String[lengths.length];
		final String[] values = new String[lengths.length];
		for (int i = 0; i < lengths.length; i++) {
			values[i] = Integer.toString(lengths[i]);
			entries[i] = lengths[i] + " x " + lengths[i];
		}
		assertArrayEquals(entries, side.getEntries());
		assertArrayEquals(values, side.getEntryValues());
		// These summaries show the values in effect when no preference has been stored.
		assertEquals("5 x 5", side.getSummary());
		assertEquals("2 colors", preference(settings, R.string.color_number_key).getSummary());
		assertEquals("0", preference(settings, R.string.fixed_mirrors_key).getSummary());
		assertUpReturns(settings);
	}

	@Test
	public void mirrorsAreCappedAndAnOverCapComboIsPutBack() {
		// Side 8 with 3 rotating and 4 fixed mirrors: the fixed count sits exactly at the cap
		// checked below.
		prefs.edit().putString(app.getString(R.string.side_length_key), "8").putInt(app.getString(R.string.fixed_mirrors_key), 4)
				.putInt(app.getString(R.string.rotating_mirrors_key), 3).commit();
		final SettingsActivity settings = openSettings(launch(null).get());
		final DialogPreference fixed = (DialogPreference) preference(settings, R.string.fixed_mirrors_key);
		fixed.performClick(null);
		final NumberPicker picker = ((AlertDialog) fixed.getDialog()).findViewById(R.id.numberPicker);
		assertEquals(0, picker.getMinValue());
		// The picker's maximum is side minus rotating minus one, here 8 - 3 - 1 = 4, so fixed and
		// rotating mirrors together stay below the side length.
		assertEquals(8 - 3 - 1, picker.getMaxValue());
		assertEquals(4, picker.getValue());
		fixed.getDialog().dismiss();

		final ListPreference side = (ListPreference) preference(settings, R.string.side_length_key);
		// At side 5 the cap would fall to 5 - 3 - 1 = 1, below the 4 fixed mirrors, so the change
		// is put back: the value and summary stay at 8 and a warning toast shows.
		side.setValue("5");
		assertEquals("8", side.getValue());
		assertEquals("8 x 8", side.getSummary());
		assertEquals(app.getString(R.string.mirror_warning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newSideLengthGivesANewGameOnReturn() throws Exception {
		final ActivityController<MainActivity> controller = launch(null);
		final MainActivity main = controller.get();
		createSurface(main);
		final SettingsActivity settings = openSettings(main);
		// The main activity is paused and stopped, as it would be behind the settings screen,
		// before the side length changes.
		controller.pause().stop();
		((ListPreference) preference(settings, R.string.side_length_key)).setValue("4");
		assertEquals(GameState.CHANGED, main.game.getState());

		assertUpReturns(settings);
		// Returning restarts and resumes the main activity; only after a new surface does the
		// 4-wide board appear.
		controller.restart().resume();
		createSurface(main);
		assertEquals(4, main.game.getSlots().length);
		assertEquals("4", moves(main));
	}

	private static boolean shows(ImageView view, int drawable) {
		// Bitmaps are compared pixel by pixel because the view and a fresh getDrawable hold
		// different drawable objects; this relies on the package's native graphics mode.
		return ((BitmapDrawable) view.getDrawable()).getBitmap()
				.sameAs(((BitmapDrawable) view.getContext().getDrawable(drawable)).getBitmap());
	}

	@Test
	public void soundButtonMutesAndSwapsItsIcon() throws Exception {
		final MainActivity main = launch(null).get();
		createSurface(main);
		final ImageView volume = main.findViewById(R.id.volume);
		assertTrue(shows(volume, R.drawable.ic_action_volume_up));
		volume.performClick();
		assertTrue(shows(volume, R.drawable.ic_action_volume_off));
		// Muting also turns off the start button's own view click sound, not just the game's
		// effects.
		assertFalse(main.findViewById(R.id.start).isSoundEffectsEnabled());
		// A point next to a piece is touched, and no button sound may play while muted.
		final Point piece = Launcher.beside(main, 0, 0, 0, -1);
		touch(main, piece.x, piece.y);
		assertFalse(sounds(main).wasResourcePlayed(R.raw.button));

		// A fresh launch must read the stored mute state, so its icon starts as volume off.
		final MainActivity restarted = launch(null).get();
		final ImageView restartedVolume = restarted.findViewById(R.id.volume);
		assertTrue(shows(restartedVolume, R.drawable.ic_action_volume_off));
		restartedVolume.performClick();
		assertTrue(shows(restartedVolume, R.drawable.ic_action_volume_up));
	}

	@Test
	public void keepScreenOnFollowsTheSettingAndLeavesTheGame() throws Exception {
		final MainActivity main = launch(null).get();
		createSurface(main);
		final CheckBoxPreference screen = (CheckBoxPreference) preference(openSettings(main), R.string.screen_key);
		screen.setChecked(true);
		// The flag is set on the main activity's window even while settings is in front, and the
		// game stays STARTED, unlike after a side length change.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(GameState.STARTED, main.game.getState());
		screen.setChecked(false);
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void startClearsOlderPreferencesAndStartsAcraOnlyWhenSwitchedOn() {
		final String acra = app.getString(R.string.pref_acra);
		// Version 0 with the ACRA switch on stands for preferences stored before the current
		// version.
		prefs.edit().putInt(app.getString(R.string.version_prefs_key), 0).putBoolean(acra, true).commit();
		// ACRA installs its own default uncaught exception handler, so the one in place is saved
		// here and restored in finally for later tests.
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// Startup raises the version to 1 and clears the stored ACRA switch, so ACRA is not
			// started and getErrorReporter throws IllegalStateException.
			app.onCreate();
			assertEquals(1, prefs.getInt(app.getString(R.string.version_prefs_key), 0));
			assertFalse(prefs.getBoolean(acra, true));
			assertThrows(IllegalStateException.class, ACRA::getErrorReporter);

			// With the version now current, turning the switch back on and creating again must
			// start ACRA in dialog mode with the crash dialog text.
			prefs.edit().putBoolean(acra, true).commit();
			app.onCreate();
			assertNotNull(ACRA.getErrorReporter());
			assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
			assertEquals(R.string.crash_dialog_text, ACRA.getConfig().resDialogText());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}
}
