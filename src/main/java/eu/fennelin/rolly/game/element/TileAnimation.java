/*
 * Animates one square changing to a new state, then hands the same animation to the next slot in
 * the given direction, so a chain of squares rolls one after another. Progress and direction are
 * written into the owning Square under its lock so that drawing code reading them sees consistent
 * values. The slot with no neighbour in that direction ends the chain and reports completion to
 * the board.
 */
package eu.fennelin.rolly.game.element;

import eu.fennelin.rolly.game.Visibility;

public class TileAnimation implements Runnable {
	private RollType targetState;
	private Direction direction;
	private Visibility transition;
	private double progress;
	
	final Square owner;
	
	public TileAnimation(Square owner, Direction direction, RollType targetState, Visibility transition) {
		this.owner = owner;
		this.targetState = targetState;
		this.direction = direction;
		this.transition = transition;
		progress = 0d;
	}
	
	/**
	 * Writes the direction together with the progress under one lock hold. updateProgress changes
	 * only the progress during the loop.
	 */
	private void setProgress(double value) {
		owner.lock.lock();
		try {
			owner.progress = value;
			owner.direction = direction;
		} finally {
			owner.lock.unlock();
		}
	}
	
	private void updateProgress(double value) {
		owner.lock.lock();
		try {
			owner.progress = value;
		} finally {
			owner.lock.unlock();
		}
	}

	
	public void run() {
		final RollType actualState = owner.resolveState(targetState);
		final Slot neighbour = owner.neighbour(direction);
		final boolean boundary = (neighbour == null);
		
		
		if(transition == Visibility.SHOW) {
			if(owner.state != actualState) {
				long startTime = System.currentTimeMillis();
				boolean setState = false;
				boolean soundPlayed = false;
				boolean animateNext = false;
				setProgress(0d);
				// Progress is elapsed seconds times speed: at speed 2 it reaches 1.0 after 500 ms.
				// Each flag makes its threshold fire only once. Passing finishPoint starts the
				// neighbour before this square finishes, so neighbouring animations overlap.
				while(progress < 1.0) {
					// progress follows the time elapsed since the start
					progress = (System.currentTimeMillis() - startTime) / 1000d * owner.speed;
					updateProgress(progress);
					
					if(progress > owner.swapPoint && !setState) {
						owner.setState(actualState);
						setState = true;
					}
					if(progress > owner.stepPoint && !soundPlayed) {
						owner.playSound(1);
						soundPlayed = true;
					}
					if(!boundary && progress > owner.finishPoint && !animateNext) {
						neighbour.animate(direction, targetState, transition);
						animateNext = true;
					}
					
					// If the board is hidden mid-animation, this square jumps to its final state.
					// If the neighbour has not been started yet, it is passed HIDDEN so the rest
					// of the chain updates without animating.
					if(owner.board.getVisibility() == Visibility.HIDDEN) {
						owner.setState(actualState);
						if(!boundary && !animateNext) {
							neighbour.animate(direction, targetState, Visibility.HIDDEN);
						}
						break;
					}
				}
				// Resets progress to 0 so the square is drawn at rest afterwards.
				setProgress(0d);
			} else if(!boundary) {
				neighbour.animate(direction, targetState, transition);
			}
		} else {
			// For any transition other than SHOW, the state is set at once.
			owner.setState(actualState);
			if(!boundary) {
				neighbour.animate(direction, targetState, transition);
			}
		}
		
		// Only the last square in the chain reports completion: showCompleted only for SHOW,
		// rollCompleted in every case.
		if(boundary) {
			if(transition == Visibility.SHOW) {
				owner.board.showCompleted();
			}
			
			owner.board.rollCompleted();
		}
	}
}
