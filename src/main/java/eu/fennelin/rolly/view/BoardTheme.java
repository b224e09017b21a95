/*
 * Collects the paints, bitmaps and animation numbers used to draw the board. The constructor
 * creates one Paint per colour resource right away. Bitmaps are created only by loadResources, so
 * getBitmap and getFixedMirrorBitmap return null until it has run. Drawables that are not bitmaps
 * are rendered at the board's cell size and mirror thickness as read at that moment. The getters
 * map a RollType to a paint or bitmap, falling back to primary, and map a MirrorType to speed and
 * phase numbers parsed from string resources.
 */
package eu.fennelin.rolly.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import eu.fennelin.rolly.R;
import eu.fennelin.rolly.game.Bounded;
import eu.fennelin.rolly.game.element.MirrorType;
import eu.fennelin.rolly.game.element.RollType;

/**
 * Holds the paints, bitmaps and animation values used to draw the board.
 */
public class BoardTheme {

	private Context context;
	private Resources resources;
	private Bounded board;
	/**
	 * These fields stay null until loadResources is called.
	 */
	private Bitmap rollOneBitmap, rollTwoBitmap, rollThreeBitmap, rollFourBitmap, primaryBitmap, fixedMirrorBitmap;
	private Paint backgroundPaint, primaryPaint, rollOnePaint, rollTwoPaint, rollThreePaint, rollFourPaint,
		fixedMirrorPaint;
	private static final String TAG = BoardTheme.class.getName();

	public BoardTheme(Context c, Bounded b) {
		context = c;
		board = b;
		resources = context.getResources();
		// The theme-aware getColor exists only from API 23, so older devices use the
		// single-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			createPaintsApi23();
		} else {
			createPaintsLegacy();
		}
	}
	
	/**
	 * A BitmapDrawable gives back its own bitmap unscaled. Any other drawable is drawn into a new
	 * square bitmap whose side is board.getCellSize().
	 */
	private Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int cellSize = board.getCellSize();
			bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds cover the whole canvas, so the drawable is scaled to fill the new bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}
	
	/**
	 * Works like the one-argument version but with an explicit size. A BitmapDrawable still
	 * returns its own bitmap and ignores width and height.
	 */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}
	
	/**
	 * The annotation only affects lint. The constructor's SDK check ensures this runs on API 23 or
	 * later.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void createPaintsApi23() {
		int backgroundColor = resources.getColor(R.color.background, context.getTheme());
		int primaryColor = resources.getColor(R.color.primary, context.getTheme());
		int rollOneColor = resources.getColor(R.color.roll_one, context.getTheme());
		int rollTwoColor = resources.getColor(R.color.roll_two, context.getTheme());
		int rollThreeColor = resources.getColor(R.color.roll_three, context.getTheme());
		int rollFourColor = resources.getColor(R.color.roll_four, context.getTheme());
		int fixedMirrorColor = resources.getColor(R.color.fixed_mirror, context.getTheme());
		backgroundPaint = new Paint();
		backgroundPaint.setColor(backgroundColor);
		primaryPaint = new Paint();
		primaryPaint.setColor(primaryColor);
		rollOnePaint = new Paint();
		rollOnePaint.setColor(rollOneColor);
		rollTwoPaint = new Paint();
		rollTwoPaint.setColor(rollTwoColor);
		rollThreePaint = new Paint();
		rollThreePaint.setColor(rollThreeColor);
		rollFourPaint = new Paint();
		rollFourPaint.setColor(rollFourColor);
		fixedMirrorPaint = new Paint();
		fixedMirrorPaint.setColor(fixedMirrorColor);
	}
	
	private void createPaintsLegacy() {
		int backgroundColor = resources.getColor(R.color.background);
		int primaryColor = resources.getColor(R.color.primary);
		int rollOneColor = resources.getColor(R.color.roll_one);
		int rollTwoColor = resources.getColor(R.color.roll_two);
		int rollThreeColor = resources.getColor(R.color.roll_three);
		int rollFourColor = resources.getColor(R.color.roll_four);
		int fixedMirrorColor = resources.getColor(R.color.fixed_mirror);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(backgroundColor);
		primaryPaint = new Paint();
		primaryPaint.setColor(primaryColor);
		rollOnePaint = new Paint();
		rollOnePaint.setColor(rollOneColor);
		rollTwoPaint = new Paint();
		rollTwoPaint.setColor(rollTwoColor);
		rollThreePaint = new Paint();
		rollThreePaint.setColor(rollThreeColor);
		rollFourPaint = new Paint();
		rollFourPaint.setColor(rollFourColor);
		fixedMirrorPaint = new Paint();
		fixedMirrorPaint.setColor(fixedMirrorColor);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void loadBitmapsApi21() {
		// getDrawable with a theme argument exists from API 21. A null theme resolves the drawable
		// without theme attributes.
		primaryBitmap = toBitmap(resources.getDrawable(R.drawable.primary, null));
		rollOneBitmap = toBitmap(resources.getDrawable(R.drawable.roll_one, null));
		rollTwoBitmap = toBitmap(resources.getDrawable(R.drawable.roll_two, null));
		rollThreeBitmap = toBitmap(resources.getDrawable(R.drawable.roll_three, null));
		rollFourBitmap = toBitmap(resources.getDrawable(R.drawable.roll_four, null));
		// When the mirror drawable must be drawn into a bitmap, it is board.getCellSize() wide and
		// board.getMirrorThickness() high.
		fixedMirrorBitmap = toBitmap(resources.getDrawable(R.drawable.fixed_mirror, null),
				board.getCellSize(), board.getMirrorThickness());
	}
	
	private void loadBitmapsLegacy() {
		primaryBitmap = toBitmap(resources.getDrawable(R.drawable.primary));
		rollOneBitmap = toBitmap(resources.getDrawable(R.drawable.roll_one));
		rollTwoBitmap = toBitmap(resources.getDrawable(R.drawable.roll_two));
		rollThreeBitmap = toBitmap(resources.getDrawable(R.drawable.roll_three));
		rollFourBitmap = toBitmap(resources.getDrawable(R.drawable.roll_four));
		fixedMirrorBitmap = toBitmap(resources.getDrawable(R.drawable.fixed_mirror),
				board.getCellSize(), board.getMirrorThickness());
	}

	/**
	 * Each call parses the resource string again. Squares and rotating mirrors have their own
	 * speeds, and every other type gets 1.0. Text that is not a number throws
	 * NumberFormatException.
	 */
	public double getSpeed(MirrorType mirrorType) {
		double result = 1.0;
		switch (mirrorType) {
		case SQUARE:
			result =  Double.parseDouble(resources.getString(R.string.rolling_speed));
			break;
		case ROTATING_MIRROR:
			result = Double.parseDouble(resources.getString(R.string.mirror_rolling_speed));
			break;
		default:
			break;
		}
		return result;
	}
	
	public Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	public Paint getFixedMirrorPaint() {
		return fixedMirrorPaint;
	}

	public Bitmap getFixedMirrorBitmap() {
		return fixedMirrorBitmap;
	}

	/**
	 * A roll type without its own case gets the primary paint, so this never returns null once the
	 * constructor has run.
	 */
	public Paint getPaint(RollType rollType) {
		Paint paint;
		switch (rollType) {
		case PRIMARY:
			paint = primaryPaint;
			break;
		case ROLL_ONE:
			paint = rollOnePaint;
			break;
		case ROLL_TWO:
			paint = rollTwoPaint;
			break;
		case ROLL_THREE:
			paint = rollThreePaint;
			break;
		case ROLL_FOUR:
			paint = rollFourPaint;
			break;
		default:
			paint = primaryPaint;
			break;
		}
		return paint;
	}
	
	/**
	 * Only squares and rotating mirrors have a phase from resources, and every other type gets
	 * 0.0.
	 */
	public double getPhase(MirrorType mirrorType) {
		double result;
		switch (mirrorType) {
		case SQUARE:
			result = Double.parseDouble(resources.getString(R.string.rolling_sound_phase));
			break;
		case ROTATING_MIRROR:
			result = Double.parseDouble(resources.getString(R.string.rotating_mirror_sound_phase));
			break;
		default:
			result = 0.0;
			break;
		}
		return result;
	}

	/**
	 * Uses the same fallback to primary as getPaint, but returns null before loadResources has
	 * run.
	 */
	public Bitmap getBitmap(RollType rollType) {
		Bitmap bitmap;
		switch (rollType) {
		case PRIMARY:
			bitmap = primaryBitmap;
			break;
		case ROLL_ONE:
			bitmap = rollOneBitmap;
			break;
		case ROLL_TWO:
			bitmap = rollTwoBitmap;
			break;
		case ROLL_THREE:
			bitmap = rollThreeBitmap;
			break;
		case ROLL_FOUR:
			bitmap = rollFourBitmap;
			break;
		default:
			bitmap = primaryBitmap;
			break;
		}
		return bitmap;
	}

	/**
	 * Only squares start from a resource value. Rotating mirrors and every other type start at
	 * 0.0.
	 */
	public double getStartingPhase(MirrorType mirrorType) {
		double result;
		switch (mirrorType) {
		case SQUARE:
			result = Double.parseDouble(resources.getString(R.string.next_square_starting_phase));
			break;
		case ROTATING_MIRROR:
			result = 0.0;
			break;
		default:
			result = 0.0;
			break;
		}
		return result;
	}
	
	public double getNewStateValue() {
		return Double.parseDouble(resources.getString(R.string.new_state_value));
	}

	/**
	 * Call this only after the board can report its cell size and mirror thickness, since
	 * non-bitmap drawables are drawn at those sizes.
	 */
	public void loadResources() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			loadBitmapsApi21();
		}  else {
			loadBitmapsLegacy();
		}
	}
	
}
