package eu.fennelin.rolly.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import eu.fennelin.rolly.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that manages sound through {@link SoundPool}. It's used to play 6 sounds:
 * <ul>
 * <li>rolling square</li>
 * <li>button</li>
 * <li>game over</li>
 * <li>failure</li>
 * <li>rotating mirror</li>
 * <li>fixed mirror</li>
 * </ul>
 * Before use it the sounds must be loaded through {@link SoundEffects#loadSounds()}.<br>
 * Sounds can be disabled using {@link SoundEffects#mute()}, they can be enabled invoking {@link SoundEffects#unmute()}.<br>
 */
public class SoundEffects implements SoundPlayer {

	private static final String TAG = SoundEffects.class.getName();

	private SoundPool soundPool;
	private Map<Integer, Integer> soundIds;
	private Context context;

	private boolean muted;

	private AudioManager.OnAudioFocusChangeListener focusListener;
	/**
	 * Package-private so AudioFocusListener can update it when focus changes.
	 */
	boolean focusGranted;
	
	public SoundEffects(Context context) {
		this.context = context;
		this.soundIds = new HashMap<>();
		this.muted = false;
		
		createFocusListener();
		// Playback depends on focusGranted, so focus is requested here, before any sound can
		// play, and again by loadSounds after a release.
		requestAudioFocus();
	}

	/**
	 * Create the listener that tracks audio focus changes.
	 */
	private void createFocusListener() {
		focusListener = new AudioFocusListener(this);
	}

	/**
	 * Request audio focus
	 */
	private void requestAudioFocus() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int result = am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			focusGranted = true;
		} else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
			focusGranted = false;
		}
	}

	/**
	 * Create the {@link SoundPool} for API level >= 21.<br>
	 * In this case will be used {@link SoundPool.Builder} and {@link AudioAttributes} to create it.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void createSoundPoolApi21() {
		SoundPool.Builder builder = new SoundPool.Builder();
		// At most 4 sounds can play at the same time.
		builder.setMaxStreams(4);

		AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		builder.setAudioAttributes(attrs);
		soundPool = builder.build();
	}

	/**
	 * Create the {@link SoundPool} for API level < 21.
	 */
	@SuppressWarnings("deprecation")
	private void createLegacySoundPool() {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	@Override
	public void loadSounds() {
		requestAudioFocus();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			createSoundPoolApi21();
		} else {
			createLegacySoundPool();
		}

		// The map keys are the idSound values that playSound accepts, 1 to 6. They do not follow
		// load order: failure is 6, rotating mirror 4 and fixed mirror 5.
		int soundId = soundPool.load(context, R.raw.rolling_square, 1);
		soundIds.put(1, soundId);
		soundId = soundPool.load(context, R.raw.button, 1);
		soundIds.put(2, soundId);
		soundId = soundPool.load(context, R.raw.game_over, 1);
		soundIds.put(3, soundId);
		soundId = soundPool.load(context, R.raw.failure, 1);
		soundIds.put(6, soundId);
		soundId = soundPool.load(context, R.raw.rotating_mirror, 1);
		soundIds.put(4, soundId);
		soundId = soundPool.load(context, R.raw.fixed_mirror, 1);
		soundIds.put(5, soundId);
	}

	@Override
	public void playSound(int idSound) {
		if (!muted && focusGranted) {
			try {
				// An unmapped idSound gives null, which throws when unboxed. So does a null pool
				// before loadSounds or after release. Both end in the catch below.
				soundPool.play(soundIds.get(idSound), 1, 1, 1, 0, 1f);
			} catch (NullPointerException e) {
				Log.w(TAG, "sound not ready");
			}
		}
	}

	@Override
	public void release() {
		if (soundPool != null) {
			soundPool.unload(1);
			soundPool.unload(2);
			soundPool.unload(3);
			soundPool.unload(6);
			soundPool.unload(4);
			soundPool.unload(5);

			this.soundPool.release();
			// Clearing the field makes a second release do nothing. A later loadSounds builds a
			// new pool.
			this.soundPool = null;
		}
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
	}

	@Override
	public void mute() {
		this.muted = true;
	}

	@Override
	public void unmute() {
		this.muted = false;
	}
}
