/*
 * Robolectric tests of whole games played through MainActivity, using Launcher to launch it, give
 * it a drawing surface, touch pieces and pump the main looper. Most tests launch from a Bundle
 * built by board: a started 3 x 3 game with known squares, mirrors and moves, so every roll has
 * one fixed outcome. The others take new games from the preferences. rollDown waits until the
 * moves text drops, which happens only once a shown roll has ended, so the squares read after it
 * are final. tearDown ends every launched activity after each test.
 */
package eu.fennelin.rolly;

import static eu.fennelin.rolly.Launcher.await;
import static eu.fennelin.rolly.Launcher.beside;
import static eu.fennelin.rolly.Launcher.createSurface;
import static eu.fennelin.rolly.Launcher.launch;
import static eu.fennelin.rolly.Launcher.moves;
import static eu.fennelin.rolly.Launcher.sounds;
import static eu.fennelin.rolly.Launcher.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import eu.fennelin.rolly.game.GameState;
import eu.fennelin.rolly.game.element.FixedMirror;
import eu.fennelin.rolly.game.element.Mirror;
import eu.fennelin.rolly.game.element.Order;
import eu.fennelin.rolly.game.element.RollType;
import eu.fennelin.rolly.game.element.RotatingMirror;
import eu.fennelin.rolly.game.element.Slot;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Roll type values for PRIMARY and rolls one and two, and the mirror kind values that Board
	 * reads from board.kinds.
	 */
	private static final int P = 0, ONE = 1, TWO = 2, FIXED = 1, ROTATING = 2;

	@After
	public void tearDown() {
		// Pauses, stops and destroys every activity the test launched.
		Launcher.finish();
	}

	/**
	 * The saved state of a started 3 x 3 game: the squares' roll types and mirror kinds by [row * 3
	 * + column], mirrors ascending, every piece of roll type one.
	 */
	private static Bundle board(int[] types, int[] kinds, int moves) {
		// The keys must be Board's own; without board.types Board would lay out a new game
		// instead.
		final Bundle saved = new Bundle();
		saved.putInt("board.state", GameState.STARTED.getCode());
		saved.putInt("board.side", 3);
		saved.putIntArray("board.types", types);
		saved.putIntArray("board.kinds", kinds);
		saved.putIntArray("board.orders", new int[9]);
		// Twelve pieces, 4 x 3.
		saved.putIntArray("board.pieces", new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 });
		saved.putInt("board.moves", moves);
		return saved;
	}

	private static MainActivity play(Bundle saved) throws Exception {
		// setup runs onCreate with this Bundle as the saved state, then start and resume.
		final MainActivity activity = launch(saved).get();
		createSurface(activity);
		return activity;
	}

	/** Touches the piece above grid column `row`, whose roll runs down it. */
	private static void touchNorth(MainActivity activity, int row) {
		// The cell above grid cell (row, 0), in the top ring.
		final Point p = beside(activity, row, 0, 0, -1);
		touch(activity, p.x, p.y);
	}

	/** Touches the piece above grid column `row` and waits for the moves to fall. */
	private static void rollDown(MainActivity activity, int row) throws Exception {
		final int before = Integer.parseInt(moves(activity));
		touchNorth(activity, row);
		// The moves text falls by one only after the roll has ended, so the caller reads a settled
		// board.
		await(() -> moves(activity).equals(Integer.toString(before - 1)));
	}

	/** The squares' roll types by [row * n + column]. */
	private static String types(MainActivity activity) {
		final StringBuilder types = new StringBuilder();
		// Rows outer and columns inner, matching the order of [row * n + column].
		for (Slot[] column : activity.game.getSlots()) {
			for (Slot slot : column) {
				types.append(slot.getRollType().getValue());
			}
		}
		return types.toString();
	}

	private static Order order(MainActivity activity, int row, int column) {
		return ((Mirror) activity.game.getSlots()[row][column]).getOrder();
	}

	@Test
	public void newGameIsShuffledAndShowsItsMoves() throws Exception {
		// With no saved state, the default settings lay out a 5 x 5 game; after createSurface it
		// is STARTED, the grid is no longer all PRIMARY, and 5 moves are shown.
		final MainActivity activity = play(null);
		assertEquals(GameState.STARTED, activity.game.getState());
		assertEquals(5, activity.game.getSlots().length);
		assertNotEquals("0000000000000000000000000", types(activity));
		assertEquals("5", moves(activity));
	}

	@Test
	public void newGameFollowsTheBoardSettings() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// Side 4, three colors, one fixed and two rotating mirrors, committed before the activity
		// reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.side_length_key), "4")
				.putString(app.getString(R.string.color_number_key), "3").putInt(app.getString(R.string.fixed_mirrors_key), 1)
				.putInt(app.getString(R.string.rotating_mirrors_key), 2).commit();
		final MainActivity activity = play(null);
		int fixed = 0, rotating = 0;
		for (Slot[] column : activity.game.getSlots()) {
			for (Slot slot : column) {
				// An exact class match counts fixed mirrors, while rotating ones are counted by
				// instanceof.
				fixed += slot.getClass() == FixedMirror.class ? 1 : 0;
				rotating += slot instanceof RotatingMirror ? 1 : 0;
			}
		}
		assertEquals(1, fixed);
		assertEquals(2, rotating);
		// one color a side: the four sides take colors one, two, three and one again
		final Set<RollType> sides = new HashSet<>();
		// Each pair is the offset of one ring side from the grid: above, below, left and right; i
		// walks along that side by row or by column.
		for (int[] side : new int[][] { { 0, -1 }, { 0, 4 }, { -1, 0 }, { 4, 0 } }) {
			final Set<RollType> colors = new HashSet<>();
			for (int i = 0; i < 4; i++) {
				final Point p = beside(activity, side[0] == 0 ? i : 0, side[1] == 0 ? i : 0, side[0], side[1]);
				colors.add(activity.game.getTileAt(p.x, p.y).getRollType());
			}
			assertEquals(1, colors.size());
			sides.addAll(colors);
		}
		assertEquals(EnumSet.of(RollType.ROLL_ONE, RollType.ROLL_TWO, RollType.ROLL_THREE), sides);
	}

	@Test
	public void frameShowsSquaresMirrorsAndPieces() throws Exception {
		// The fixed mirror sits at (1, 1) and the rotating one at (2, 2), both ascending, since
		// board gives every order 0.
		final MainActivity activity = launch(board(new int[] { ONE, P, P, P, P, P, P, TWO, P },
				new int[] { 0, 0, 0, 0, FIXED, 0, 0, 0, ROTATING }, 3)).get();
		final Bitmap frame = createSurface(activity).nextFrame();
		final int quarter = activity.game.getCellSize() / 4;
		final Point fixed = beside(activity, 1, 1, 0, 0);
		final Point rotating = beside(activity, 2, 2, 0, 0);
		final Point piece = beside(activity, 0, 0, -1, 0);
		final Point corner = beside(activity, 0, 0, -1, -1);
		final int[][] expected = {
				{ R.color.roll_one, 0, 0 }, { R.color.roll_two, 2, 1 }, { R.color.primary, 0, 1 } };
		// Each entry is a color and a grid cell, sampled at the cell's centre.
		for (int[] square : expected) {
			final Point p = beside(activity, square[1], square[2], 0, 0);
			assertEquals(color(activity, square[0]), frame.getPixel(p.x, p.y));
		}
		// ascending mirrors run from bottom left to top right
		final int mirror = color(activity, R.color.fixed_mirror);
		// A quarter cell up and right of an ascending mirror's centre lies on the mirror; down and
		// right lies on the square's color beside it.
		assertEquals(mirror, frame.getPixel(fixed.x + quarter, fixed.y - quarter));
		assertEquals(color(activity, R.color.primary), frame.getPixel(fixed.x + quarter, fixed.y + quarter));
		assertEquals(mirror, frame.getPixel(rotating.x - quarter, rotating.y + quarter));
		// The west ring piece beside (0, 0) shows roll one, and the top-left corner cell shows
		// only background.
		assertEquals(color(activity, R.color.roll_one), frame.getPixel(piece.x, piece.y));
		assertEquals(color(activity, R.color.background), frame.getPixel(corner.x, corner.y));
	}

	private static int color(MainActivity activity, int id) {
		return activity.getResources().getColor(id, null);
	}

	@Test
	public void touchRollsAColumnByTheColorRules() throws Exception {
		// Row 1 holds P, ONE and TWO down columns 0 to 2. Rolling ONE down it makes P into ONE and
		// ONE into PRIMARY and leaves TWO, giving 000102000, and moves fall from 3 to 2.
		final MainActivity activity = play(board(new int[] { P, P, P, P, ONE, TWO, P, P, P }, new int[9], 3));
		final long start = System.currentTimeMillis();
		rollDown(activity, 1);
		// the two squares that change each roll halfway, 0.5 / rolling_speed seconds, before handing on
		assertTrue(System.currentTimeMillis() - start >= 1000 / Double.parseDouble(activity.getString(R.string.rolling_speed)));
		assertEquals("000102000", types(activity));
		assertEquals("2", moves(activity));
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.button));
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.rolling_square));

		final Point corner = beside(activity, 0, 0, -1, -1);
		final Point square = beside(activity, 1, 1, 0, 0);
		// A ring corner and a grid square are not pieces.
		assertNull(activity.game.getTileAt(corner.x, corner.y));
		assertNull(activity.game.getTileAt(square.x, square.y));
	}

	@Test
	public void fixedMirrorTurnsARoll() throws Exception {
		// Rolling down row 1 turns (1, 0) into ONE; the ascending mirror at (1, 1) then sends the
		// roll toward row 0, where (0, 1) turns ONE, giving 010100000. The fixed mirror keeps its
		// order.
		final MainActivity activity = play(board(new int[9], new int[] { 0, 0, 0, 0, FIXED, 0, 0, 0, 0 }, 3));
		rollDown(activity, 1);
		assertEquals("010100000", types(activity));
		assertEquals(Order.ASCENDING, order(activity, 1, 1));
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.fixed_mirror));
	}

	@Test
	public void fixedMirrorAtTheEdgeEndsTheRollOnceItHasTurned() throws Exception {
		// The mirror at (0, 0) is the first cell hit and sends the roll off the grid at once, so
		// no square changes, but the roll still takes the mirror's turn.
		final MainActivity activity = play(board(new int[9], new int[] { FIXED, 0, 0, 0, 0, 0, 0, 0, 0 }, 3));
		final long start = System.currentTimeMillis();
		rollDown(activity, 0);
		// a fixed mirror turns at speed 1, in a second
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals("000000000", types(activity));
	}

	@Test
	public void rotatingMirrorTurnsARollAndFlips() throws Exception {
		// The first roll takes the same path as with a fixed mirror, and the mirror then flips to
		// DESCENDING. The second roll toggles (1, 0) back to PRIMARY and is sent to row 2, where
		// (2, 1) turns ONE, giving 010000010; the mirror then flips back.
		final MainActivity activity = play(board(new int[9], new int[] { 0, 0, 0, 0, ROTATING, 0, 0, 0, 0 }, 3));
		rollDown(activity, 1);
		assertEquals("010100000", types(activity));
		await(() -> order(activity, 1, 1) == Order.DESCENDING);
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.rotating_mirror));

		rollDown(activity, 1);
		assertEquals("010000010", types(activity));
		await(() -> order(activity, 1, 1) == Order.ASCENDING);
	}

	@Test
	public void solvingMoveEndsTheGameUntilStart() throws Exception {
		// Row 1 is all ONE, so one roll of ONE turns every square PRIMARY and solves the game with
		// moves to spare.
		final MainActivity activity = play(board(new int[] { P, P, P, ONE, ONE, ONE, P, P, P }, new int[9], 3));
		rollDown(activity, 1);
		assertEquals(GameState.COMPLETED, activity.game.getState());
		assertEquals(activity.getString(R.string.game_over), ShadowToast.getTextOfLatestToast());
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.game_over));

		final Point p = beside(activity, 0, 0, 0, -1);
		// Called directly: after completion the touch is ignored, so squares and moves stay as
		// they were.
		activity.game.onTileTouched(activity.game.getTileAt(p.x, p.y));
		assertEquals("000000000", types(activity));
		assertEquals("2", moves(activity));

		// Start lays out a new game from the default settings, a 5 x 5 board with 5 moves.
		activity.findViewById(R.id.start).performClick();
		await(() -> activity.game.getState() == GameState.STARTED && moves(activity).equals("5"));
		assertEquals(5, activity.game.getSlots().length);
	}

	@Test
	public void lastUnsolvedMoveExpiresTheGame() throws Exception {
		// One move left; the roll turns row 0 into ONE, so the board is unsolved when moves reach
		// 0.
		final MainActivity activity = play(board(new int[] { P, P, P, ONE, ONE, ONE, P, P, P }, new int[9], 1));
		rollDown(activity, 0);
		assertEquals(GameState.COMPLETED, activity.game.getState());
		assertEquals(activity.getString(R.string.game_expired), ShadowToast.getTextOfLatestToast());
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.failure));
	}

	@Test
	public void gameSurvivesRecreation() throws Exception {
		// Rolling down row 1 turns (1, 0) into ONE, and the rotating mirror sends the roll to (0,
		// 1), toggling its ONE to PRIMARY.
		final ActivityController<MainActivity> controller = launch(
				board(new int[] { P, ONE, P, P, P, TWO, P, P, P }, new int[] { 0, 0, 0, 0, ROTATING, 0, 0, 0, 0 }, 3));
		createSurface(controller.get());
		rollDown(controller.get(), 1);
		// The pattern is read only after the mirror has flipped, so the saved state holds the
		// settled order.
		await(() -> order(controller.get(), 1, 1) == Order.DESCENDING);
		final String pattern = controller.get().game.getPattern();

		// recreate saves the state through saveState and builds a new activity from it; the
		// STARTED game goes on with the same pattern and 2 moves.
		controller.recreate();
		final MainActivity activity = controller.get();
		createSurface(activity);
		assertEquals(GameState.STARTED, activity.game.getState());
		assertEquals(pattern, activity.game.getPattern());
		assertEquals("2", moves(activity));
	}

	@Test
	public void pauseFinishesARollAndRestartResumesTheGame() throws Exception {
		final ActivityController<MainActivity> controller = launch(
				board(new int[] { P, P, P, P, ONE, TWO, P, P, P }, new int[9], 3));
		final MainActivity activity = controller.get();
		createSurface(activity);
		touchNorth(activity, 1);
		// Waits until the roll has begun changing squares, so the pause lands mid-roll.
		await(() -> !types(activity).equals("000012000"));
		// The roll still finishes while PAUSED, and the audio focus requested on start is given
		// back.
		controller.pause().stop();
		assertEquals(GameState.PAUSED, activity.game.getState());
		final ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
		assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
		await(() -> types(activity).equals("000102000"));

		// After restart the game is STARTED again with the finished roll kept; a second roll
		// toggles (1, 0) back and (1, 1) to ONE, giving 000012000.
		controller.restart().resume();
		createSurface(activity);
		assertEquals(GameState.STARTED, activity.game.getState());
		assertEquals("000102000", types(activity));
		rollDown(activity, 1);
		assertEquals("000012000", types(activity));
	}
}
