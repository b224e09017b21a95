/*
 * Runnable that, when the handler runs it, shows the activity's game-over toast.
 */
package eu.fennelin.rolly;

class GameOverNotifier implements Runnable {

	final MainHandler handler;

	GameOverNotifier(MainHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.activityRef.get().showGameOverToast();
	}
}
