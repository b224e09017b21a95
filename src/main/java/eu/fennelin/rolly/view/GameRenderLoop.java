/*
 * Body of the render thread. Until it is interrupted, it draws the board whenever the surface is
 * valid, and it always posts back a canvas that it managed to lock.
 */
package eu.fennelin.rolly.view;

import android.graphics.Canvas;

class GameRenderLoop implements Runnable {

	final GameSurfaceView view;

	GameRenderLoop(GameSurfaceView view) {
		this.view = view;
	}

	@Override
	public void run() {
		while (!Thread.interrupted()) {
			if (view.holder.getSurface().isValid()) {
				Canvas canvas = null;
				try {
					canvas = view.holder.lockCanvas();
					view.board.draw(canvas);
				} finally {
					if (canvas != null) {
						view.holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
