/*
 * Runnable that, when the handler runs it, shows the activity's game-expired toast.
 */
package eu.fennelin.rolly;

class GameExpiredNotifier implements Runnable {

	final MainHandler handler;

	GameExpiredNotifier(MainHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.activityRef.get().showGameExpiredToast();
	}
}
