/*
 * Carries a move count into a Runnable that, when run, writes it into MainActivity's moves text
 * view.
 */
package eu.fennelin.rolly;

class MovesUpdater implements Runnable {

	final MainHandler handler;
	final int moves;

	MovesUpdater(final MainHandler handler, final int moves) {
		this.handler = handler;
		this.moves = moves;
	}

	@Override
	public void run() {
		handler.activityRef.get().setMovesText(moves);
	}
}
