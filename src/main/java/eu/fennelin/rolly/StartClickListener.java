/*
 * Restarts play on click: sets the Board's state to CREATED, then calls start.
 */
package eu.fennelin.rolly;

import android.view.View;

import eu.fennelin.rolly.game.GameState;

class StartClickListener implements View.OnClickListener {

	final MainActivity activity;

	StartClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.game.setState(GameState.CREATED);
		activity.game.start();
	}
}
