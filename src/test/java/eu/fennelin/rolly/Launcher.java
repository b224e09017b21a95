/*
 * Test helpers, plus one test, that run MainActivity under Robolectric. launch records each
 * controller so finish can end it. createSurface swaps a FrameHolder into the view's private
 * holder field by reflection, calls surfaceCreated, and waits until the game is no longer PAUSED.
 * await idles the main looper in a loop, so messages the game posts, such as the moves text and
 * toasts, are handled while a test waits. beside turns grid cells into touch points from the
 * board's own positions, and sounds reaches the activity's sound pool through two private fields.
 */
package eu.fennelin.rolly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.ImageReader;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

import eu.fennelin.rolly.audio.SoundEffects;
import eu.fennelin.rolly.audio.SoundPlayer;
import eu.fennelin.rolly.game.GameState;
import eu.fennelin.rolly.view.GameSurfaceView;

/**
 * Starts Rolly with Robolectric standing in for Android, and does only Android's part: it launches
 * MainActivity, hands its game surface a valid surface whose canvas is a bitmap, and creates that
 * surface, so that the app's own code builds, shuffles and draws a board. Run on its own, it writes a
 * frame that GameRenderLoop drew to target/rolly.png and prints the moves count the screen shows.
 * The tests start the game through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/**
	 * Every controller launched, so finish can end all of them, and with them the game's threads,
	 * after each test.
	 */
	private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

	/**
	 * Robolectric's own holder has no surface; this one's surface is valid and its canvas draws
	 * into a bitmap, a copy of which is kept when asked for.
	 */
	static class FrameHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Bitmap bitmap;
		private final Surface surface;
		/**
		 * Set by nextFrame and taken by the render thread in unlockCanvasAndPost; volatile because
		 * the two run on different threads.
		 */
		private volatile CountDownLatch wanted;
		private volatile Bitmap frame;

		FrameHolder(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// An ImageReader of the same size supplies a real Surface for getSurface, while
			// drawing goes to the bitmap instead.
			surface = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1).getSurface();
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			// Each frame draws on the same bitmap through a fresh Canvas, so a frame starts from
			// the last frame's pixels.
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			final CountDownLatch latch = wanted;
			if (latch != null) {
				// Cleared before the copy, so one request gets exactly one frame and later frames
				// are not copied.
				wanted = null;
				frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				latch.countDown();
			}
		}

		/** The next frame that the render loop draws. */
		Bitmap nextFrame() throws InterruptedException {
			final CountDownLatch latch = new CountDownLatch(1);
			wanted = latch;
			// Throws after 10 seconds with no frame, for example when the render loop is not
			// running.
			if (!latch.await(10, TimeUnit.SECONDS)) {
				throw new AssertionError("no frame drawn");
			}
			return frame;
		}
	}

	/** Creates, starts and resumes MainActivity, from a saved state or none. */
	static ActivityController<MainActivity> launch(Bundle savedInstanceState) {
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		launched.add(controller);
		// setup creates, starts and resumes the activity; the saved Bundle, if any, is passed to
		// onCreate.
		return savedInstanceState == null ? controller.setup() : controller.setup(savedInstanceState);
	}

	/** Gives the activity's game surface its holder and creates the surface, as Android does once the view has its size. */
	static FrameHolder createSurface(MainActivity activity) throws Exception {
		final GameSurfaceView view = activity.findViewById(R.id.game_surface);
		// The view already has its laid-out size, so the bitmap matches the size Board computes
		// its cells from.
		final FrameHolder holder = new FrameHolder(view.getWidth(), view.getHeight());
		// The name must match GameSurfaceView's private field.
		final Field field = GameSurfaceView.class.getDeclaredField("holder");
		field.setAccessible(true);
		field.set(view, holder);
		view.surfaceCreated(holder);
		// newGame leaves the game PAUSED when it starts its shuffle thread, so this waits until
		// the state leaves PAUSED; a restored STARTED game passes at once.
		await(() -> activity.game.getState() != GameState.PAUSED);
		return holder;
	}

	/** Runs the main looper until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 seconds, idling the looper about every 10 ms.
		final long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling runs posted messages, such as the moves text and toasts, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** A finger down and up at (x, y) of the game surface. */
	static void touch(MainActivity activity, float x, float y) {
		final GameSurfaceView view = activity.findViewById(R.id.game_surface);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// An up 10 ms after the down, at the same point, makes a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The centre of the cell beside the grid cell (row, column), dRow and dColumn cells away. */
	static Point beside(MainActivity activity, int row, int column, int dRow, int dColumn) {
		final Point p = activity.game.getPosition(activity.game.getSlots()[row][column]);
		final int cell = activity.game.getCellSize();
		// The slot's top-left corner plus half a cell gives its centre; dRow moves across and
		// dColumn down, so (-1, 0) is the west ring cell and (-1, -1) a corner.
		return new Point(p.x + cell / 2 + dRow * cell, p.y + cell / 2 + dColumn * cell);
	}

	/** The sound pool that sound effects play through. */
	static ShadowSoundPool pool(SoundPlayer effects) throws Exception {
		// Both reflection lookups depend on the private field names soundPool and soundManager.
		final Field pool = SoundEffects.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(effects));
	}

	/** The sound pool that the activity's sound effects play through. */
	static ShadowSoundPool sounds(MainActivity activity) throws Exception {
		final Field effects = MainActivity.class.getDeclaredField("soundManager");
		effects.setAccessible(true);
		return pool((SoundPlayer) effects.get(activity));
	}

	/** Up in the action bar finishes the activity and goes back to the game. */
	static void assertUpReturns(Activity activity) {
		// Taps the home item, then checks that MainActivity is the next activity started and that
		// this one is finishing.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	static String moves(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.moves)).getText().toString();
	}

	/** Pauses, stops and destroys what was launched, which ends the game's threads. */
	static void finish() {
		for (ActivityController<MainActivity> controller : launched) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already ended by the test
			}
		}
		launched.clear();
	}

	@Test
	public void start() throws Exception {
		final MainActivity activity = launch(null).get();
		final FrameHolder holder = createSurface(activity);
		final Bitmap frame = holder.nextFrame();
		new File("target").mkdirs();
		// Writes the captured frame as a PNG, replacing any earlier one.
		try (OutputStream out = new FileOutputStream("target/rolly.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Golden Rolly " + moves(activity) + " (frame in target/rolly.png)");
		finish();
	}
}
