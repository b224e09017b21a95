/*
 * Runs the game screen: onCreate wires five image buttons to their click listeners, builds a Board
 * from the window, the sound player and any saved state, and hands it to the GameSurfaceView.
 * Lifecycle callbacks move the Board between states: STARTED on restart and PAUSED on stop, and
 * the Board writes the instance state. Preference changes reach onSharedPreferenceChanged, which
 * updates the sound and volume icon or the keep-screen-on flag, or marks the Board CHANGED for
 * board-category keys. Other code reaches the UI through the MainHandler, whose posted Runnables
 * call setMovesText and the toast methods.
 */
package eu.fennelin.rolly;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.fennelin.rolly.audio.SoundEffects;
import eu.fennelin.rolly.audio.SoundPlayer;
import eu.fennelin.rolly.game.Board;
import eu.fennelin.rolly.game.GameState;
import eu.fennelin.rolly.preference.GamePreferences;
import eu.fennelin.rolly.view.GameSurfaceView;

public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, HandlerProvider {

	private static final String TAG = MainActivity.class.getName();

	/**
	 * Created with the field, before onCreate, so it exists as soon as the activity does;
	 * getHandler returns this same instance.
	 */
	private final MainHandler handler = new MainHandler(this);

	private String gameOverMessage;
	private String gameExpiredMessage;

	private GameSurfaceView surfaceView;
	private SharedPreferences preferences;

	private ImageView startButton;
	private ImageView preferencesButton;
	private ImageView creditsButton;
	private ImageView helpButton;
	private ImageView volumeButton;
	private TextView movesView;
	private SoundPlayer soundManager;

	/**
	 * Package-private so the Start and Settings listeners can read it when clicked; it is null
	 * until onCreate assigns it.
	 */
	Board game;

	/**
	 * Called by MovesUpdater through the MainHandler; the count is shown in decimal, so 12 becomes
	 * "12".
	 */
	void setMovesText(final int moves) {
		movesView.setText(Integer.toString(moves));
	}

	/**
	 * Turns the click sound of all five buttons on or off together, so it must run only after
	 * onCreate has found them.
	 */
	private void setSoundEffects(final boolean enabled) {
		startButton.setSoundEffectsEnabled(enabled);
		preferencesButton.setSoundEffectsEnabled(enabled);
		creditsButton.setSoundEffectsEnabled(enabled);
		helpButton.setSoundEffectsEnabled(enabled);
		volumeButton.setSoundEffectsEnabled(enabled);
	}

	/**
	 * Picks the getDrawable overload by API level: from 21 the call with a null theme, below it
	 * the older one-argument call.
	 */
	private void updateVolumeIcon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			updateVolumeIconApi21();
		} else {
			updateVolumeIconLegacy();
		}
	}

	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on this window according to the stored screen setting.
	 */
	private void updateKeepScreenOn() {
		final GamePreferences prefs = new GamePreferences(getApplicationContext());
		if (prefs.isScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Reads the sound setting afresh on each call, then mutes or unmutes the player, the button
	 * click sounds and the icon together so all three match.
	 */
	@TargetApi(21)
	private void updateVolumeIconApi21() {
		final GamePreferences prefs = new GamePreferences(getApplicationContext());

		if (prefs.isSoundOn()) {
			soundManager.unmute();
			setSoundEffects(true);
			volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_volume_up, null));
		} else {
			soundManager.mute();
			setSoundEffects(false);
			volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_volume_off, null));
		}
	}

	@SuppressWarnings("deprecation")
	private void updateVolumeIconLegacy() {
		final GamePreferences prefs = new GamePreferences(getApplicationContext());

		if (prefs.isSoundOn()) {
			soundManager.unmute();
			setSoundEffects(true);
			volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_volume_up));
		} else {
			soundManager.mute();
			setSoundEffects(false);
			volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_volume_off));
		}
	}

	private void hideActionBar() {
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	final void showGameOverToast() {
		Toast.makeText(this, gameOverMessage, Toast.LENGTH_LONG).show();
	}

	final void showGameExpiredToast() {
		Toast.makeText(this, gameExpiredMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public MainHandler getHandler() {
		return handler;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Created before updateVolumeIcon runs below, because that call mutes or unmutes it.
		soundManager = new SoundEffects(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		startButton = (ImageView) findViewById(R.id.start);
		preferencesButton = (ImageView) findViewById(R.id.preferences);
		creditsButton = (ImageView) findViewById(R.id.credits);
		helpButton = (ImageView) findViewById(R.id.help);
		volumeButton = (ImageView) findViewById(R.id.volume);
		surfaceView = (GameSurfaceView) findViewById(R.id.game_surface);
		movesView = (TextView) findViewById(R.id.moves);

		// Must run after the views are found, because it sets the volume icon and the buttons'
		// sound effects.
		updateVolumeIcon();
		updateKeepScreenOn();
		hideActionBar();

		// Read once here; the toast methods show these cached strings.
		gameOverMessage = getResources().getString(R.string.game_over);
		gameExpiredMessage = getResources().getString(R.string.game_expired);

		startButton.setOnClickListener(new StartClickListener(this));
		preferencesButton.setOnClickListener(new SettingsClickListener(this));
		creditsButton.setOnClickListener(new CreditsClickListener(this));
		helpButton.setOnClickListener(new HelpClickListener(this));
		volumeButton.setOnClickListener(new VolumeClickListener(this));

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The Board gets the saved Bundle, which is null on a fresh start; the listeners set above
		// read game only when clicked.
		game = new Board(getApplicationContext(), this, getWindow(), soundManager, savedInstanceState);
		surfaceView.setBoard(game);
	}

	@Override
	protected void onPause() {
		super.onPause();
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Stops the surface's threads and frees the sounds; onResume loads the sounds again.
		surfaceView.stopThreads();
		soundManager.release();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from a stop moves the game from PAUSED, which onStop set, back to STARTED.
		game.setState(GameState.STARTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences.registerOnSharedPreferenceChangeListener(this);
		soundManager.loadSounds();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Board writes its own state into the Bundle, and onCreate later passes that Bundle
		// back to the Board constructor.
		game.saveState(outState);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		final GamePreferences gamePreferences = new GamePreferences(getApplicationContext());
		final Resources res = getResources();

		final String soundKey = res.getString(R.string.sound_key);
		final String screenKey = res.getString(R.string.screen_key);

		// Checks the sound and screen keys first. Any other key is looked up by category: a key in
		// the board category sets the game to CHANGED, and a key in any other category is ignored.
		if (key.equals(soundKey)) {
			updateVolumeIcon();
		} else if (key.equals(screenKey)) {
			updateKeepScreenOn();
		} else {
			final String category = gamePreferences.getCategory(key);
			if (category.equals(res.getString(R.string.board_category))) {
				game.setState(GameState.CHANGED);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		game.setState(GameState.PAUSED);
	}
}
