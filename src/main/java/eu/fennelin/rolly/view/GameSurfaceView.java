/*
 * A surface view that owns the board and two worker threads: GameRenderLoop keeps drawing the
 * board, and GameEventLoop handles touched tiles. On the UI thread, a touch down finds the tile
 * under the finger, plays its sound and queues it under queueLock, then signals queueAvailable.
 * The shared fields are package-private so that both loops can read them. setBoard must be called
 * before the surface is created or touched, because surfaceCreated and onTouchEvent use the board
 * directly.
 */
package eu.fennelin.rolly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import eu.fennelin.rolly.game.Board;
import eu.fennelin.rolly.game.GameState;
import eu.fennelin.rolly.game.element.Tile;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Main rendering view of the game. Uses a dedicated thread for the rendering so
 * that the UI thread is not blocked.
 */
public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	Board board;
	/**
	 * The lock guards the handoff through pendingTiles, and the condition lets the event loop
	 * sleep while the queue is empty.
	 */
	final ReentrantLock queueLock = new ReentrantLock();
	final Condition queueAvailable = queueLock.newCondition();
	final SurfaceHolder holder;
	Queue<Tile> pendingTiles;
	private Thread renderThread;
	private Thread inputThread;
	private Context context;
	static final String TAG = GameSurfaceView.class.getName();

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		this.context = context;
		pendingTiles = new ConcurrentLinkedQueue<>();
	}

	public void startThreads() {
		// A thread is started only when none is alive, so repeated calls never run two loops of
		// the same kind.
		if (renderThread == null || !renderThread.isAlive()) {
			renderThread = new Thread(new GameRenderLoop(this));
			renderThread.start();
		}
		if (inputThread == null || !inputThread.isAlive()) {
			inputThread = new Thread(new GameEventLoop(this));
			inputThread.start();
		}
	}

	public void stopThreads() {
		if (renderThread != null && renderThread.isAlive()) {
			// Interrupting only asks the thread to stop. Each loop ends the next time it checks
			// its interrupt flag.
			renderThread.interrupt();
		}
		if (inputThread != null && inputThread.isAlive()) {
			inputThread.interrupt();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Touches are ignored while the game is completed or paused. Returning false then leaves
		// the event unconsumed.
		if (board.getState() != GameState.COMPLETED && board.getState() != GameState.PAUSED) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				result = true;
				final int index = event.getActionIndex();
				final float x = event.getX(index);
				final float y = event.getY(index);
				Tile tile = board.getTileAt(x, y);
				if (tile != null) {
					tile.playSound(2);
					queueLock.lock();
					try {
						pendingTiles.add(tile);
						queueAvailable.signal();
					} finally {
						queueLock.unlock();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				result = true;
				// A touch up is reported as a click so that accessibility services see it.
				performClick();
				break;
			}
		}
		return result;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	public void setBoard(Board board) {
		this.board = board;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The board receives this view before it starts and before the threads begin drawing it.
		board.setView(this);
		board.start();
		startThreads();
	}

	/**
	 * Nothing is stopped here, so the threads keep running until stopThreads is called.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
