/*
 * Keeps one game's grid of slots and its ring of pieces. It lays them out new from the preferences
 * or from a saved Bundle, and answers touches, drawing and position queries. start, called once a
 * view is set, chooses newGame or restoreGame under moveLock, and both go through layOut, which
 * sizes the cells from the view before building any slot or piece. A roll is handed to the piece's
 * slot, and roll then blocks on rollEnd until rollCompleted releases it, so rolls run one at a
 * time. showCompleted counts each shown move and ends the game, and saveState writes exactly the
 * arrays that layOut reads back.
 */
package eu.fennelin.rolly.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

import eu.fennelin.rolly.HandlerProvider;
import eu.fennelin.rolly.audio.SoundPlayer;
import eu.fennelin.rolly.game.element.Direction;
import eu.fennelin.rolly.game.element.FixedMirror;
import eu.fennelin.rolly.game.element.Mirror;
import eu.fennelin.rolly.game.element.MirrorType;
import eu.fennelin.rolly.game.element.Order;
import eu.fennelin.rolly.game.element.Piece;
import eu.fennelin.rolly.game.element.RollType;
import eu.fennelin.rolly.game.element.RotatingMirror;
import eu.fennelin.rolly.game.element.Slot;
import eu.fennelin.rolly.game.element.Square;
import eu.fennelin.rolly.game.element.Tile;
import eu.fennelin.rolly.preference.GamePreferences;
import eu.fennelin.rolly.view.BoardTheme;
import eu.fennelin.rolly.view.GameSurfaceView;

/**
 * The game: an n x n grid of squares and mirrors, with the 4 x n pieces in a ring of cells around
 * it. slots[row][column] has row along x and column along y, column 0 being the top row; a piece's
 * direction names the side it sits on, and its roll moves away from that side.
 */
public class Board implements Bounded {

	/**
	 * The side lengths offered as a choice; getSideLengths hands out this same array, not a copy.
	 */
	private static final int[] SIDE_LENGTHS = { 3, 4, 5, 6, 7, 8 };

	/**
	 * saveState writes these keys, and the constructor and restoreGame read them; GameTest.board
	 * builds a Bundle with the same literal names, so a renamed key must change there too.
	 */
	private static final String STATE_KEY = "board.state";
	private static final String SIDE_KEY = "board.side";
	private static final String TYPES_KEY = "board.types";
	private static final String KINDS_KEY = "board.kinds";
	private static final String ORDERS_KEY = "board.orders";
	private static final String PIECES_KEY = "board.pieces";
	private static final String MOVES_KEY = "board.moves";

	private final Context context;
	private final HandlerProvider handlerProvider;
	private final SoundPlayer sounds;
	private final BoardTheme theme;

	private GameSurfaceView view;
	private Bundle savedGame;
	/**
	 * The thread started by the last newGame; start joins it before laying out again, so a new
	 * layout never begins while that thread still runs.
	 */
	private Thread shuffle;

	/**
	 * Volatile so that a change made on one thread is seen at once on the others; only setState
	 * takes the object's lock.
	 */
	private volatile GameState state;
	/**
	 * slots and pieces are replaced whole at the end of layOut, never filled in place, and readers
	 * copy each into a local first so one method works on one array throughout.
	 */
	private volatile Slot[][] slots;
	// pieces[direction.getValue() * gridSize + index]
	private volatile Piece[] pieces;
	/**
	 * Moves left: it starts at getShuffleCount and drops by one in each showCompleted.
	 */
	private volatile int moves;
	/**
	 * Pixel layout set by layOut; gridSize is n, and the drawn square is n + 2 cells wide because
	 * the ring takes one cell on each side.
	 */
	private int gridSize, cellSize, mirrorThickness, left, top;

	// one roll at a time; rollEnd is released when a roll reaches the edge
	private final Object moveLock = new Object();
	/**
	 * Starts with no permits, so roll always waits; rollCompleted must be called once per roll, as
	 * each release lets exactly one waiting roll return.
	 */
	private final Semaphore rollEnd = new Semaphore(0);

	/**
	 * A Bundle written by saveState brings that game back at the next start; otherwise the next
	 * start lays out a new game.
	 */
	public Board(Context context, HandlerProvider handlerProvider, Window window, SoundPlayer sounds, Bundle savedInstanceState) {
		this.context = context;
		this.handlerProvider = handlerProvider;
		this.sounds = sounds;
		theme = new BoardTheme(context, this);
		state = GameState.CREATED;
		// Only a Bundle holding TYPES_KEY counts as a saved game: saveState writes the state alone
		// while no grid is laid out, and such a Bundle leaves the board CREATED.
		if (savedInstanceState != null && savedInstanceState.containsKey(TYPES_KEY)) {
			// Kept until start, which lays it out once a view exists.
			savedGame = savedInstanceState;
			state = GameState.fromCode(savedInstanceState.getInt(STATE_KEY));
			// a recreated activity gets no onRestart, so a paused game goes on at once
			if (state == GameState.PAUSED) {
				state = GameState.STARTED;
			}
		}
	}

	public static Tile randomMove(Board board, Random sideGenerator, Random indexGenerator) {
		// Draws a side from 0 to 3 and an index from 0 to n - 1 and reads pieces[side * n +
		// index]; with n = 5, side 2 and index 3 give pieces[13]. Needs a laid-out board.
		return board.pieces[sideGenerator.nextInt(4) * board.gridSize + indexGenerator.nextInt(board.gridSize)];
	}

	public void setView(GameSurfaceView view) {
		this.view = view;
	}

	/**
	 * Lays out a new game when there is none yet, after Start or after a board setting changed; a
	 * saved game comes back instead; a game in progress stays as it is.
	 */
	public void start() {
		// Waits for the previous shuffle thread first; an interrupt during that wait is restored
		// on this thread and the layout goes ahead.
		if (shuffle != null) {
			try {
				shuffle.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Laying out under moveLock means a new grid never replaces the slots while a roll is
		// still waiting for its end.
		synchronized (moveLock) {
			// Without a view nothing can be sized, so nothing happens and savedGame waits for a
			// later start.
			if (view != null) {
				if (state == GameState.CREATED || state == GameState.CHANGED) {
					newGame();
				} else if (savedGame != null) {
					restoreGame(savedGame);
				}
				// Cleared once used, so a later start does not bring the saved game back over the
				// one being played.
				savedGame = null;
			}
		}
	}

	private void newGame() {
		final GamePreferences prefs = new GamePreferences(context);
		final Random random = new Random();
		final int n = prefs.getSideLength();
		final List<Integer> cells = new ArrayList<>();
		// Cell numbers 0 to n * n - 1 in random order; the first `mirrors` of them get mirrors,
		// fixed ones first, so no cell gets two. The total must not exceed n * n, or cells.get
		// throws.
		for (int i = 0; i < n * n; i++) {
			cells.add(i);
		}
		Collections.shuffle(cells, random);
		final int fixed = prefs.getFixedMirrors();
		final int mirrors = fixed + prefs.getRotatingMirrors();
		final int[] kinds = new int[n * n];
		final int[] orders = new int[n * n];
		for (int i = 0; i < mirrors; i++) {
			kinds[cells.get(i)] = (i < fixed ? MirrorType.FIXED_MIRROR : MirrorType.ROTATING_MIRROR).getValue();
			// Each mirror's order is drawn as 0 or 1.
			orders[cells.get(i)] = random.nextInt(2);
		}
		final int colors = prefs.getColorNumber();
		final boolean mixed = prefs.isMixedColors();
		final int[] rollTypes = new int[4 * n];
		for (int i = 0; i < rollTypes.length; i++) {
			// Roll types run from 1 to colors and are never PRIMARY's 0. Unmixed, all n pieces of
			// a side share one color and the sides take colors in turn: with n = 4 and 3 colors,
			// piece 9 is on side 2 and gets 1 + 2 % 3 = 3, and side 3 wraps back to 1.
			rollTypes[i] = 1 + (mixed ? random.nextInt(colors) : (i / n) % colors);
		}
		// every square starts PRIMARY, whose value is 0
		layOut(n, new int[n * n], kinds, orders, rollTypes);
		// A new game allows as many moves as the side length, 5 on a 5 x 5 board.
		moves = getShuffleCount();
		handlerProvider.getHandler().postMovesText(moves);

		// The game is PAUSED when the shuffle thread starts, so touches are ignored and rolls are
		// hidden until the state changes.
		state = GameState.PAUSED;
		shuffle = new Thread(new PatternTask(this));
		shuffle.start();
	}

	private void restoreGame(Bundle saved) {
		// The arrays come back in the order and layout that saveState wrote them.
		layOut(saved.getInt(SIDE_KEY), saved.getIntArray(TYPES_KEY), saved.getIntArray(KINDS_KEY),
				saved.getIntArray(ORDERS_KEY), saved.getIntArray(PIECES_KEY));
		// The saved count is shown as it was, not reset.
		moves = saved.getInt(MOVES_KEY);
		handlerProvider.getHandler().postMovesText(moves);
	}

	/**
	 * Builds the slots and pieces at the view's size from their roll types, mirror kinds and
	 * orders, by [row * n + column] and by piece.
	 */
	private void layOut(int n, int[] types, int[] kinds, int[] orders, int[] rollTypes) {
		gridSize = n;
		// The view's shorter side holds n grid cells plus a ring cell at each end. On a 1080 x
		// 1920 view with n = 5, cellSize is 1080 / 7 = 154, left is (1080 - 1078) / 2 = 1 and top
		// is (1920 - 1078) / 2 = 421.
		cellSize = Math.min(view.getWidth(), view.getHeight()) / (n + 2);
		// A tenth of a cell, at least one pixel; 15 for cellSize 154.
		mirrorThickness = Math.max(1, cellSize / 10);
		left = (view.getWidth() - cellSize * (n + 2)) / 2;
		top = (view.getHeight() - cellSize * (n + 2)) / 2;
		theme.loadResources();

		// The sizes above must be set before any slot or piece is built, since each Square's
		// constructor takes its position from getPosition.
		final Slot[][] grid = new Slot[n][n];
		for (int row = 0; row < n; row++) {
			for (int column = 0; column < n; column++) {
				final int i = row * n + column;
				final Order order = Order.fromValue(orders[i]);
				// A cell's mirror kind wins; its roll type is read only for plain squares.
				if (kinds[i] == MirrorType.FIXED_MIRROR.getValue()) {
					grid[row][column] = new FixedMirror(row, column, order, this, theme, sounds);
				} else if (kinds[i] == MirrorType.ROTATING_MIRROR.getValue()) {
					grid[row][column] = new RotatingMirror(row, column, order, this, theme, sounds);
				} else {
					grid[row][column] = new Square(row, column, RollType.fromValue(types[i]), this, theme, sounds);
				}
			}
		}
		final Piece[] created = new Piece[rollTypes.length];
		for (int i = 0; i < created.length; i++) {
			// Piece i sits on side i / n at index i % n, the inverse of pieces[side * n + index]:
			// with n = 3, piece 7 is index 1 on side 2.
			created[i] = new Piece(i % n, Direction.fromValue(i / n), RollType.fromValue(rollTypes[i]), this, theme, sounds);
		}
		// The finished arrays are published last, so a reader of slots never finds an empty cell.
		slots = grid;
		pieces = created;
	}

	/**
	 * Keeps the game so that the constructor can take it back.
	 */
	public void saveState(Bundle bundle) {
		// The state is written even before any layout; the grid follows only once slots exist.
		bundle.putInt(STATE_KEY, state.getCode());
		final Slot[][] grid = slots;
		if (grid != null) {
			final int n = grid.length;
			final int[] types = new int[n * n];
			final int[] kinds = new int[n * n];
			final int[] orders = new int[n * n];
			for (int row = 0; row < n; row++) {
				for (int column = 0; column < n; column++) {
					final Slot slot = grid[row][column];
					final int i = row * n + column;
					// Mirrors' roll types are written too, though layOut rebuilds a mirror from
					// its kind and order alone.
					types[i] = slot.getRollType().getValue();
					// Plain squares keep kind 0 and order 0.
					if (slot instanceof Mirror) {
						orders[i] = ((Mirror) slot).getOrder().getValue();
						kinds[i] = (slot instanceof RotatingMirror ? MirrorType.ROTATING_MIRROR : MirrorType.FIXED_MIRROR).getValue();
					}
				}
			}
			final Piece[] current = pieces;
			final int[] rollTypes = new int[current.length];
			for (int i = 0; i < rollTypes.length; i++) {
				rollTypes[i] = current[i].getRollType().getValue();
			}
			bundle.putInt(SIDE_KEY, n);
			bundle.putIntArray(TYPES_KEY, types);
			bundle.putIntArray(KINDS_KEY, kinds);
			bundle.putIntArray(ORDERS_KEY, orders);
			bundle.putIntArray(PIECES_KEY, rollTypes);
			bundle.putInt(MOVES_KEY, moves);
		}
	}

	/**
	 * STARTED only resumes a paused game, and PAUSED only pauses a started one: a new, changed or
	 * completed game stays so until it is started again.
	 */
	public synchronized void setState(GameState newState) {
		if (newState == GameState.STARTED) {
			if (state == GameState.PAUSED) {
				state = newState;
			}
		} else if (newState == GameState.PAUSED) {
			if (state == GameState.STARTED) {
				state = newState;
			}
		} else {
			// Any other state, such as COMPLETED or CHANGED, is set whatever the current one is.
			state = newState;
		}
	}

	public GameState getState() {
		return state;
	}

	/**
	 * Rolls are shown only while the game is played; otherwise they finish at once.
	 */
	public Visibility getVisibility() {
		return state == GameState.STARTED ? Visibility.SHOW : Visibility.HIDDEN;
	}

	public int[] getSideLengths() {
		return SIDE_LENGTHS;
	}

	public int getShuffleCount() {
		// The side length, used as the starting number of moves.
		return gridSize;
	}

	/**
	 * Rolls the piece hidden and returns when the roll has reached the edge.
	 */
	public void applyMove(Tile piece) {
		roll(piece, Visibility.HIDDEN);
	}

	public void onTileTouched(Tile piece) {
		// Touches are ignored unless the state is STARTED, so a completed, paused or shuffling
		// game does not change.
		if (state == GameState.STARTED) {
			roll(piece, Visibility.SHOW);
		}
	}

	private void roll(Tile piece, Visibility visibility) {
		synchronized (moveLock) {
			// Hands the roll to the piece's slot with the piece's own direction and roll type; the
			// slot's animate starts a thread and returns, so the wait below is what makes this
			// call block.
			piece.getSlot().animate(piece.getDirection(), piece.getRollType(), visibility);
			// Held with moveLock, so a second roll and start both wait until this one ends; an
			// interrupt does not end the wait.
			rollEnd.acquireUninterruptibly();
		}
	}

	/**
	 * A shown roll has reached the edge: the move counts, and the game ends when every square is
	 * golden or no move is left.
	 */
	public void showCompleted() {
		// Decremented before the checks, so solving on the last move counts as solved, not
		// expired.
		moves--;
		if (isSolved()) {
			state = GameState.COMPLETED;
			sounds.playSound(3);
			handlerProvider.getHandler().postGameOver();
		} else if (moves <= 0) {
			state = GameState.COMPLETED;
			sounds.playSound(6);
			handlerProvider.getHandler().postGameExpired();
		}
		// Posted in every case, so the screen shows 0 when the game expires.
		handlerProvider.getHandler().postMovesText(moves);
	}

	public void rollCompleted() {
		// Releases the one roll blocked in roll.
		rollEnd.release();
	}

	private boolean isSolved() {
		// Every slot, mirrors included, must be PRIMARY; a single other roll type anywhere returns
		// false.
		for (Slot[] column : slots) {
			for (Slot slot : column) {
				if (slot.getRollType() != RollType.PRIMARY) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Every slot's roll type and every mirror's order.
	 */
	public String getPattern() {
		final StringBuilder pattern = new StringBuilder();
		// Row by row, one digit per slot plus a second digit after each mirror, so a 3 x 3 grid
		// with one mirror gives ten digits; GameTest compares patterns before and after
		// recreation.
		for (Slot[] column : slots) {
			for (Slot slot : column) {
				pattern.append(slot.getRollType().getValue());
				if (slot instanceof Mirror) {
					pattern.append(((Mirror) slot).getOrder().getValue());
				}
			}
		}
		return pattern.toString();
	}

	/**
	 * The piece in the cell at (x, y), or null beside the pieces.
	 */
	public Tile getTileAt(float x, float y) {
		final Piece[] current = pieces;
		if (current == null) {
			return null;
		}
		// Cell indices come from pixel offsets less one for the ring. Math.floor matters left of
		// or above the board: an offset of -10 gives -0.06, which floors to -1 and then -2,
		// outside everything, where a plain int cast would give 0 and then -1, a ring cell.
		final int row = (int) Math.floor((x - left) / cellSize) - 1;
		final int column = (int) Math.floor((y - top) / cellSize) - 1;
		final boolean inRow = row >= 0 && row < gridSize;
		final boolean inColumn = column >= 0 && column < gridSize;
		Direction side = null;
		int index = 0;
		// At most one of the four ring bands matches. A corner, where both indices fall outside
		// the grid, and a grid cell match none and give null. With cellSize 154 and left 1, x = 80
		// gives row -1, the WEST band, if column is in range.
		if (inRow && column == -1) {
			side = Direction.NORTH;
			index = row;
		} else if (inRow && column == gridSize) {
			side = Direction.SOUTH;
			index = row;
		} else if (inColumn && row == -1) {
			side = Direction.WEST;
			index = column;
		} else if (inColumn && row == gridSize) {
			side = Direction.EAST;
			index = column;
		}
		return side == null ? null : current[side.getValue() * gridSize + index];
	}

	public void draw(Canvas canvas) {
		canvas.drawPaint(theme.getBackgroundPaint());
		// Local copies keep slots and pieces from one layout for the whole frame; the background
		// is painted even before any layout.
		final Slot[][] grid = slots;
		final Piece[] current = pieces;
		if (grid != null) {
			for (Slot[] column : grid) {
				for (Slot slot : column) {
					slot.draw(canvas);
				}
			}
			for (Piece piece : current) {
				piece.draw(canvas);
			}
		}
	}

	/**
	 * Top-left corner of the slot's cell.
	 */
	public Point getPosition(Slot slot) {
		// The + 1 skips the ring, so slot (0, 0) is drawn one cell right of and below the board's
		// corner.
		return cell(slot.getRow() + 1, slot.getColumn() + 1);
	}

	/**
	 * Top-left corner of the piece's cell, in the ring on its side.
	 */
	public Point getPosition(Tile piece) {
		// index + 1 skips the ring's corner cell. NORTH is the top ring row and SOUTH the bottom;
		// WEST is the left ring column, and EAST, the default, is the right.
		final int index = piece.getIndex() + 1;
		switch (piece.getDirection()) {
			case NORTH:
				return cell(index, 0);
			case SOUTH:
				return cell(index, gridSize + 1);
			case WEST:
				return cell(0, index);
			default:
				return cell(gridSize + 1, index);
		}
	}

	private Point cell(int x, int y) {
		// x counts cells across and y counts cells down from the board's top-left corner (left,
		// top).
		return new Point(left + x * cellSize, top + y * cellSize);
	}

	public Slot[][] getSlots() {
		return slots;
	}

	public int getGridSize() {
		return gridSize;
	}

	@Override
	public int getCellSize() {
		return cellSize;
	}

	@Override
	public int getMirrorThickness() {
		return mirrorThickness;
	}
}
