/*
 * A plain grid cell. When a roll passes, its roll type changes by resolveState, resolveDirection
 * lets the roll go on unchanged, and neighbour finds the next cell in that direction, or null at
 * the edge. animate starts a TileAnimation thread that writes progress and direction, and draw
 * reads them to tilt the bitmap of the current roll type. Speed and phase thresholds come from the
 * theme, for the square type or, through the second constructor, for a given type.
 */
package eu.fennelin.rolly.game.element;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

import eu.fennelin.rolly.audio.SoundPlayer;
import eu.fennelin.rolly.game.Board;
import eu.fennelin.rolly.game.Visibility;
import eu.fennelin.rolly.view.BoardTheme;

/**
 * Board slot whose bitmap flips in 3D while a roll passes through it. The animation thread writes
 * progress and direction under lock, and draw reads them under the same lock.
 */
public class Square implements Slot {
	private static final String logTag = Square.class.getName();
	
	
	/**
	 * Read by draw outside the lock to pick the bitmap; volatile so a setState from another thread
	 * is seen.
	 */
	protected volatile RollType state;
	protected int row;
	protected int column;
	/**
	 * 0 means at rest; draw turns a value p into p * 180 degrees.
	 */
	protected volatile double progress;
	/**
	 * Null until a roll has passed; draw uses it only when progress is nonzero.
	 */
	volatile Direction direction;
	
	
	protected Board board;
	protected BoardTheme theme;
	protected SoundPlayer sounds;
	
	/**
	 * Top-left corner of the cell, taken once at construction; a later change of the board's sizes
	 * does not move it.
	 */
	protected Point position;
	/**
	 * Per-type values from the theme; swapPoint is the same for every type.
	 */
	protected double speed;
	protected double swapPoint;
	protected double stepPoint;
	protected double finishPoint;
	
	/**
	 * Guards progress and direction together, so draw never pairs one roll's progress with another
	 * roll's direction.
	 */
	final ReentrantLock lock;
	
	/**
	 * Takes its speed and phase thresholds from the square mirror type; the other constructor
	 * takes them for a given type.
	 */
	public Square(final int row, final int column, final RollType state, 
					final Board board, final BoardTheme theme,
					final SoundPlayer sounds) {
		this.row = row;
		this.column = column;
		this.state = state;
		this.progress = 0d;
		this.board = board;
		this.theme = theme;
		this.sounds = sounds;
		lock = new ReentrantLock();
		// The board's sizes must already be set, since the position is computed from them here.
		position = board.getPosition(this);
		speed = theme.getSpeed(MirrorType.SQUARE);
		swapPoint = theme.getNewStateValue();
		stepPoint = theme.getPhase(MirrorType.SQUARE);
		finishPoint = theme.getStartingPhase(MirrorType.SQUARE);
	}
	
	/**
	 * Same as the first constructor, but with the speed and phases of the given type.
	 */
	public Square(final int row, final int column, final RollType state, 
			final Board board, final BoardTheme theme,
			final SoundPlayer sounds, final MirrorType type) {
		this.row = row;
		this.column = column;
		this.state = state;
		this.progress = 0d;
		this.board = board;
		this.theme = theme;
		this.sounds = sounds;
		lock = new ReentrantLock();
		position = board.getPosition(this);
		speed = theme.getSpeed(type);
		swapPoint = theme.getNewStateValue();
		stepPoint = theme.getPhase(type);
		finishPoint = theme.getStartingPhase(type);
	}

	public Direction resolveDirection(Direction direction) {
		// A plain square passes the roll straight on in its incoming direction.
		return direction;
	}

	@Override
	public void playSound(int soundId) {
		// Plays the given sound id through sounds.
		sounds.playSound(soundId);
	}
	
	@Override
	public void draw(Canvas canvas) {
		final Matrix matrix = new Matrix();
		final int x = position.x;
		final int y = position.y;
		final Bitmap bitmap = theme.getBitmap(state);
		final double curProgress;
		final Direction curDirection;
		
		// Holds the lock only while copying, so a slow draw never stalls the animation thread's
		// updates.
		lock.lock();
		try {
			//copy the variables to avoid locking a long draw
			curProgress = progress;
			curDirection = direction;
    	} finally {
    		lock.unlock();
    	}
		
		// Zero progress means the tile is at rest and is drawn flat.
		if(curProgress == 0) {
			matrix.setTranslate(x, y);
			canvas.drawBitmap(bitmap, matrix, null);
		} else {
			final Camera camera = new Camera();
			camera.save();
			
			// A full roll turns the tile 180 degrees, so progress 0.5 gives 90 degrees and the
			// tile is edge-on. The animation sets direction in the same locked write that resets
			// progress, before progress becomes nonzero.
			switch(curDirection) {
			case NORTH:
				camera.rotateX((float)(-curProgress * 180));
				break;
			case SOUTH:
				camera.rotateX((float)(curProgress * 180));
				break;
			case WEST:
				camera.rotateY((float)(curProgress * 180));
				break;
			case EAST:
				camera.rotateY((float)(-curProgress * 180));
				break;
			default:
				break;
			}
			
			camera.getMatrix(matrix);
			final int size = board.getCellSize();
			// The camera rotates about the origin. Shifting by half a tile first makes it pivot on
			// the tile's centre, and the post-translate moves it back to its board position.
			matrix.preTranslate(-size/2, -size/2);
			matrix.postTranslate(x + size/2, y + size/2);
			
			camera.restore();
			
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}
	
	@Override
	public void animate(Direction direction, RollType newState, Visibility transition) {
		// Each call starts its own thread and returns at once.
		new Thread(new TileAnimation(this, direction, newState, transition)).start();
	}
	@Override
	public void animate(Direction direction, RollType newState,	Visibility transition, boolean synchro) {
		final Thread thread = new Thread(new TileAnimation(this, direction, newState, transition));
		thread.start();
		
		// When waiting is requested, an interrupt is only logged, and the method returns without
		// waiting for the animation.
		if(synchro) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Log.e(logTag, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Writes the roll type directly, with no animation.
	 */
	public void setState(RollType state) {
		this.state = state;
	}

	@Override
	public int getRow() {
		return row;
	}
	@Override
	public int getColumn() {
		return column;
	}
	@Override
	public RollType getRollType() {
		return state;
	}
	/**
	 * A PRIMARY tile takes the rolled type. A tile already of that type goes back to PRIMARY, so
	 * rolling it twice toggles it. A tile of any other type keeps its own.
	 */
	public RollType resolveState(RollType rollType) {
		// Rolling ROLL_ONE through PRIMARY, ROLL_ONE and ROLL_TWO in turn gives ROLL_ONE, PRIMARY
		// and ROLL_TWO.
		if(this.state != RollType.PRIMARY) {
			if(this.state == rollType) {
				return RollType.PRIMARY;
			} else {
				return this.state;
			}
		} else {
			return rollType;
		}
	}
	public Slot neighbour(final Direction direction) {
		Slot result = null;
		
		int row = this.row;
		int column = this.column;
		
		// Maps each direction to its grid step: NORTH and SOUTH change the column, EAST and WEST
		// change the row.
		switch(direction) {
		// NORTH moves the roll down, since column 0 is the top row, and WEST moves it right, each
		// away from its pieces' side. From (1, 0), NORTH gives (1, 1); from (1, 2) on a 3 x 3 grid
		// it gives column 3 and so null.
		case NORTH: column++; break;
		case SOUTH: column--; break;
		case EAST: row--; break;
		case WEST: row++; break;
		default: column = -1; row = -1; break;
		}
		
		// Returns null off the board or for an unmapped direction. The board is square, so one
		// dimension bounds both indices.
		if(row > -1 && column > -1 && row < board.getGridSize() && column < board.getGridSize()) {
			result = board.getSlots()[row][column];
		}
		return result;
	}	
}
