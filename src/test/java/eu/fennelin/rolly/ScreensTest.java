/*
 * Robolectric tests for the help and credits screens reached from the main activity's buttons, and
 * for the sound effects player. The screen tests share one path: launch the main activity, click a
 * button, then build the screen from the intent that click recorded. The sound test drives
 * SoundEffects directly and checks what the shadowed SoundPool played under each mute and audio
 * focus condition.
 */
package eu.fennelin.rolly;

import static eu.fennelin.rolly.Launcher.assertUpReturns;
import static eu.fennelin.rolly.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import eu.fennelin.rolly.audio.SoundEffects;
import eu.fennelin.rolly.credit.CreditsActivity;
import eu.fennelin.rolly.help.HelpActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@After
	public void tearDown() {
		// JUnit runs this after every test, including one whose assertions failed.
		Launcher.finish();
	}

	/** Clicks the game's button and opens the screen it starts. */
	private static <T extends Activity> T open(int button, Class<T> screen) {
		final MainActivity main = launch(null).get();
		main.findViewById(button).performClick();
		// The screen is built from the intent the click queued on the main activity's shadow, so
		// it sees the same intent a real start would deliver; setup then takes it through create,
		// start and resume.
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	@Test
	public void helpShowsTheRulesAndTheButtons() {
		final HelpActivity help = open(R.id.help, HelpActivity.class);
		// The check is contains rather than equals because the body holds more than this sentence.
		assertTrue(text(help, R.id.helpBody).toString().contains("a yellow square becomes the same color of the button"));
		assertEquals("Start a new game", text(help, R.id.helpStart).toString());
		assertEquals("Set on/off the sound", text(help, R.id.helpVolume).toString());
		assertUpReturns(help);
	}

	@Test
	public void creditsShowTitlesAndLinkedBodies() {
		final CreditsActivity credits = open(R.id.credits, CreditsActivity.class);
		assertEquals("Credits for the rolling square sound", text(credits, R.id.squareSoundTitle).toString());
		final Spanned body = (Spanned) text(credits, R.id.squareSoundBody);
		// Counting URLSpan over the whole body checks that the text kept its links when set, and
		// that there are exactly three of them.
		assertEquals(3, body.getSpans(0, body.length(), URLSpan.class).length);
		// A LinkMovementMethod is what lets taps on the links in this text be followed.
		assertTrue(((TextView) credits.findViewById(R.id.developerBody)).getMovementMethod() instanceof LinkMovementMethod);
		assertUpReturns(credits);
	}

	@Test
	public void soundsPlayByIdUnlessMutedOrWithoutFocus() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final SoundEffects effects = new SoundEffects(context);
		effects.loadSounds();
		final ShadowSoundPool pool = Launcher.pool(effects);
		final int[] sounds = { R.raw.rolling_square, R.raw.button, R.raw.game_over, R.raw.rotating_mirror,
				R.raw.fixed_mirror, R.raw.failure };
		// Sound ids start at 1, so id 1 must play sounds[0], the rolling square, and id 6 must
		// play sounds[5], the failure sound.
		for (int id = 1; id <= sounds.length; id++) {
			effects.playSound(id);
			assertTrue(pool.wasResourcePlayed(sounds[id - 1]));
		}

		// The loop already played the button sound as id 2, so the record is cleared or the
		// negative checks below could never fail.
		pool.clearPlayed();
		effects.mute();
		effects.playSound(2);
		assertFalse(pool.wasResourcePlayed(R.raw.button));
		effects.unmute();
		// The test relies on SoundEffects having requested audio focus by now; that request's
		// listener is called directly to simulate focus changes.
		final AudioManager.OnAudioFocusChangeListener focus = shadowOf(context.getSystemService(AudioManager.class))
				.getLastAudioFocusRequest().listener;
		// Sound is unmuted here, so a silent play can only come from the transient focus loss.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		effects.playSound(2);
		assertFalse(pool.wasResourcePlayed(R.raw.button));
		// Regaining focus alone must let id 2 play again, which shows that mute and focus are
		// tracked as separate conditions.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		effects.playSound(2);
		assertTrue(pool.wasResourcePlayed(R.raw.button));
	}
}
