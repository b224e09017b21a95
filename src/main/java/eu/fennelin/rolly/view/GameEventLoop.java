/*
 * Body of the input thread. It sleeps on the view's condition until a touched tile is queued, then
 * passes each tile to board.onTileTouched one at a time. Queued tiles are discarded while the
 * board is CREATED or COMPLETED.
 */
package eu.fennelin.rolly.view;

import android.util.Log;

import eu.fennelin.rolly.game.GameState;
import eu.fennelin.rolly.game.element.Tile;

class GameEventLoop implements Runnable {

	final GameSurfaceView view;

	GameEventLoop(GameSurfaceView view) {
		this.view = view;
	}

	@Override
	public void run() {
		while (!Thread.interrupted()) {
			view.queueLock.lock();
			try {
				if (view.pendingTiles.size() > 0
						&& (view.board.getState() == GameState.CREATED || view.board.getState() == GameState.COMPLETED)) {
					view.pendingTiles.clear();
				}
				if (view.pendingTiles.isEmpty()) {
					// The interrupt from stopThreads ends this wait. The catch then sets the flag
					// again so that the loop test stops.
					view.queueAvailable.await();
				}
				Tile t = view.pendingTiles.poll();
				if (t != null) {
					// The lock is still held here, so a touch on the UI thread waits until this
					// tile has been handled.
					view.board.onTileTouched(t);
				}
			} catch (InterruptedException e) {
				Log.w(GameSurfaceView.TAG, e.getMessage(), e);
				// restore the flag cleared by the exception so that the loop ends
				Thread.currentThread().interrupt();
			} finally {
				view.queueLock.unlock();
			}
		}
	}
}
