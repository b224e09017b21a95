package eu.fennelin.rolly;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class MainHandler extends Handler {

	// weak reference so the handler does not keep the activity alive
	final WeakReference<MainActivity> activityRef;

	public MainHandler(final MainActivity activity) {
		activityRef = new WeakReference<>(activity);
	}

	public void postGameOver() {
		post(new GameOverNotifier(this));
	}

	public void postMovesText(final int moves) {
		post(new MovesUpdater(this, moves));
	}

	public void postGameExpired() {
		post(new GameExpiredNotifier(this));
	}
}
