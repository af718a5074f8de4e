/*
 * Robolectric tests that play a game level through the same touch paths a player uses, then check
 * placing, swapping, mistakes, hints, restart, winning and star scoring. Each test opens a level
 * with open and reads the picture cells and source cells from the scene's private lists through
 * reflection. It works out which element belongs on each picture cell by matching element colours
 * against the level's JSON file. put and solve turn that mapping into taps, and count and the
 * Screen helpers read back what is shown.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.cyvitec.colorhero.StartActivity.SceneType;

@RunWith(RobolectricTestRunner.class)
public class GameSceneTest {

	/**
	 * Loads the level through a new SceneManager and steps the screen by 0.5 before any assertion
	 * looks at it; it returns the same activity so calls chain, as in solve(open(activity, 0), 0).
	 */
	private static StartActivity open(StartActivity activity, int level) {
		new SceneManager(activity).loadGameScene(level);
		Screen.advance(0.5f);
		return activity;
	}

	/** The game's source cells ("targets") or free picture cells ("contours"): the screen tells them apart only by texture. */
	private static List<Place> cells(StartActivity activity, String name) throws Exception {
		Object scene = Screen.scene(activity);
		// The scene is GameScene's anonymous Scene subclass; this$0 is the game that made it.
		Field game = scene.getClass().getDeclaredField("this$0");
		game.setAccessible(true);
		// The name must match the list field in GameScene exactly, "targets" or "contours".
		return Screen.field((GameScene) game.get(scene), name);
	}

	/**
	 * Gathers every shown Element, fixed or free; rightElements and inSource rely on this covering
	 * the whole board.
	 */
	private static List<Element> elements(StartActivity activity) {
		List<Element> elements = new ArrayList<Element>();
		for (IEntity entity : Screen.shown(activity)) {
			if (entity instanceof Element) {
				elements.add((Element) entity);
			}
		}
		return elements;
	}

	/** The colour each picture cell should get, [row][column], read from the level file. */
	private static int[][] picture(StartActivity activity, int level) throws Exception {
		// With \A as the delimiter, next() returns the whole stream as one token, so the file is
		// read in one piece.
		Scanner in = new Scanner(activity.getAssets().open("levels/level" + level + ".json"), "UTF-8");
		JSONObject json = new JSONObject(in.useDelimiter("\\A").next());
		in.close();
		int width = json.getInt("width");
		// Only the first layer and first tileset are read; data is the row-major tile list, where
		// 0 means an empty tile.
		JSONArray data = json.getJSONArray("layers").getJSONObject(0).getJSONArray("data");
		JSONObject tiles = json.getJSONArray("tilesets").getJSONObject(0).getJSONObject("tileproperties");
		int[][] picture = new int[json.getInt("height")][width];
		for (int i = 0; i < data.length(); i++) {
			if (data.getInt(i) > 0) {
				// Tile ids in data are one above the keys of tileproperties, hence the minus one,
				// and the hex colour has no alpha, so 0xff000000 makes it opaque for comparison
				// with getARGBPackedInt; with width 5, index 7 lands in row 1, column 2.
				picture[i / width][i % width] = 0xff000000 | Integer.parseInt(tiles.getJSONObject(String.valueOf(data.getInt(i) - 1)).getString("color"), 16);
			}
		}
		return picture;
	}

	/** The elements that belong on the free picture cells, in the order of cells. */
	private static List<Element> rightElements(StartActivity activity, int level, List<Place> cells) throws Exception {
		int[][] picture = picture(activity, level);
		List<Element> right = new ArrayList<Element>();
		for (Place cell : cells) {
			for (Element element : elements(activity)) {
				// Every element whose colour equals the cell's picture colour is added; since
				// LevelsTest requires colours not to repeat within a level, each cell yields one
				// element and the list lines up with cells by index.
				if (element.getColor().getARGBPackedInt() == picture[cell.y][cell.x]) {
					right.add(element);
				}
			}
		}
		return right;
	}

	private static boolean isAt(RectangularShape element, RectangularShape cell) {
		// Exact float equality on the top-left corner: a placed element must sit exactly on the
		// cell's coordinates, not merely near them.
		return element.getX() == cell.getX() && element.getY() == cell.getY();
	}

	private static boolean inSource(StartActivity activity) throws Exception {
		for (Element element : elements(activity)) {
			// Fixed elements count as found without a check; the result is true only when every
			// free element is on some source cell.
			boolean found = element.fixed;
			for (Place target : cells(activity, "targets")) {
				found |= isAt(element, target);
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/** Tap-selects the element and taps the cell. */
	private static void put(StartActivity activity, Element element, Place cell) {
		Screen.tap(activity, element);
		Screen.tap(activity, cell);
	}

	/** Puts every element not yet on its cell there by taps, then lets the win panel come in. */
	private static void solve(StartActivity activity, int level) throws Exception {
		List<Place> cells = cells(activity, "contours");
		List<Element> right = rightElements(activity, level, cells);
		for (int i = 0; i < cells.size(); i++) {
			// Cells already holding their right element, such as a hinted one, are left alone, so
			// only the missing moves are made.
			if (!isAt(right.get(i), cells.get(i))) {
				put(activity, right.get(i), cells.get(i));
			}
		}
		Screen.advance(0.5f);
	}

	private static int count(StartActivity activity, ITextureRegion region) {
		int count = 0;
		for (IEntity entity : Screen.shown(activity)) {
			// Regions are compared by reference, so a sprite counts only if it uses the very
			// region object the activity holds.
			if (entity instanceof Sprite && ((Sprite) entity).getTextureRegion() == region) {
				count++;
			}
		}
		return count;
	}

	private static void hint(StartActivity activity) {
		// Taps the hint button, then steps by 0.3 before the caller inspects the board.
		Screen.tap(activity, Screen.sprite(activity, activity._hint));
		Screen.advance(0.3f);
	}

	@Test
	public void aLevelOpensWithEveryFreeElementInTheSourceArea() throws Exception {
		StartActivity activity = open(Screen.start(), 4);

		// The title shows the index plus one: index 4 shows Level 5.
		assertTrue(Screen.texts(activity).contains("Level 5"));
		assertEquals(12, elements(activity).size());
		assertTrue(inSource(activity));
	}

	@Test
	public void dragAndTapsPlaceAndSwapElements() throws Exception {
		StartActivity activity = open(Screen.start(), 0);
		List<Place> cells = cells(activity, "contours");
		List<Element> right = rightElements(activity, 0, cells);
		Element first = right.get(0);
		Element second = right.get(1);
		Element third = right.get(2);

		// The drag goes in 20 equal steps from the element's centre to the cell's; from x 100 to x
		// 300, step 10 is at x 200.
		float[] from = Screen.center(first);
		float[] to = Screen.center(cells.get(0));
		Screen.touch(activity, MotionEvent.ACTION_DOWN, from);
		for (int step = 1; step <= 20; step++) {
			Screen.touch(activity, MotionEvent.ACTION_MOVE, new float[] {from[0] + (to[0] - from[0]) * step / 20, from[1] + (to[1] - from[1]) * step / 20});
		}
		// The last Polygon in the shown list is taken as the trail.
		Polygon trail = null;
		for (IEntity entity : Screen.shown(activity)) {
			if (entity instanceof Polygon) {
				trail = (Polygon) entity;
			}
		}
		assertNotNull("the drag trail shows", trail);
		// Only the RGB bits are compared, masking off alpha, so the trail's alpha may differ from
		// the element's.
		assertEquals(first.getColor().getARGBPackedInt() & 0xffffff, trail.getColor().getARGBPackedInt() & 0xffffff);
		Screen.touch(activity, MotionEvent.ACTION_UP, to);
		Screen.advance(0.5f);
		assertTrue(isAt(first, cells.get(0)));
		assertFalse(trail.isVisible());

		put(activity, second, cells.get(1));
		assertTrue(isAt(second, cells.get(1)));

		// Position saved before tapping the third element and then the placed first one, which
		// must exchange their places.
		float thirdX = third.getX();
		float thirdY = third.getY();
		Screen.tap(activity, third);
		Screen.tap(activity, first);
		assertTrue(isAt(third, cells.get(0)));
		assertEquals(thirdX, first.getX(), 0);
		assertEquals(thirdY, first.getY(), 0);
	}

	@Test
	public void aFullBoardWithWrongColoursShowsTheMistakesFlagAndDialog() throws Exception {
		StartActivity activity = open(Screen.start(), 0);
		List<Place> cells = cells(activity, "contours");
		List<Element> right = rightElements(activity, 0, cells);

		// Swapping the first two right elements leaves exactly two wrong cells.
		put(activity, right.get(1), cells.get(0));
		put(activity, right.get(0), cells.get(1));
		for (int i = 2; i < cells.size() - 1; i++) {
			put(activity, right.get(i), cells.get(i));
		}
		// No mistakes flag while the last cell is still empty.
		assertEquals(0, count(activity, activity._mistake));
		put(activity, right.get(cells.size() - 1), cells.get(cells.size() - 1));

		Screen.tap(activity, Screen.sprite(activity, activity._mistake));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The total reads two, one for each of the two swapped elements.
		assertEquals(activity.getString(R.string.text_mistakes, 2), ((TextView) dialog.findViewById(R.id.total)).getText().toString());
	}

	@Test
	public void restartPutsTheFreeElementsBackInTheSourceArea() throws Exception {
		StartActivity activity = open(Screen.start(), 0);
		List<Place> cells = cells(activity, "contours");
		List<Element> right = rightElements(activity, 0, cells);
		put(activity, right.get(0), cells.get(0));
		// right.get(2) belongs elsewhere, so cell 1 now holds a wrong element, and both moved
		// elements have left the source area.
		put(activity, right.get(2), cells.get(1));
		assertFalse(inSource(activity));

		Screen.tap(activity, Screen.sprite(activity, activity._restart));
		Screen.advance(0.5f);

		assertTrue(inSource(activity));
	}

	@Test
	public void aHintPlacesAndFixesOneRightElementAndCountsDown() throws Exception {
		StartActivity activity = open(Screen.start(), 0);
		List<Place> cells = cells(activity, "contours");
		List<Element> right = rightElements(activity, 0, cells);
		// A new activity starts with three hints.
		assertEquals(3, activity.getHintsCount());

		hint(activity);

		assertEquals(2, activity.getHintsCount());
		assertTrue(Screen.texts(activity).contains("2"));
		Element hinted = null;
		// Only one cell may hold its right element, since nothing else was placed; a second match
		// fails the null check.
		for (int i = 0; i < cells.size(); i++) {
			if (isAt(right.get(i), cells.get(i))) {
				assertEquals(null, hinted);
				hinted = right.get(i);
			}
		}
		assertNotNull(hinted);
		assertTrue(hinted.fixed);
		Screen.tap(activity, hinted);
		// The first child is checked as the selection marker; staying hidden shows the tap
		// selected nothing.
		assertFalse("a hinted element can no longer be selected", hinted.getChildByIndex(0).isVisible());
	}

	@Test
	public void hintsWithNoneLeftOpenTheSelectDialogAndUnlimitedOnesFixAWrongCell() throws Exception {
		StartActivity activity = open(Screen.start(), 0);
		List<Place> cells = cells(activity, "contours");
		List<Element> right = rightElements(activity, 0, cells);
		// Every cell filled, with only the first two swapped, so the board is full but wrong.
		put(activity, right.get(1), cells.get(0));
		put(activity, right.get(0), cells.get(1));
		for (int i = 2; i < cells.size(); i++) {
			put(activity, right.get(i), cells.get(i));
		}

		// With no hints left the hint opens the more-hints dialog and spends nothing.
		activity.setHintsCount(0);
		hint(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.text_more_hints), ((TextView) dialog.findViewById(R.id.TextView)).getText().toString());
		assertEquals(0, activity.getHintsCount());
		// The mistakes flag still shows once, so the board was not touched.
		assertEquals(1, count(activity, activity._mistake));

		// The count -1 shows as an asterisk and is not decremented by a hint.
		activity.setHintsCount(-1);
		assertTrue(Screen.texts(activity).contains("*"));
		hint(activity);
		assertEquals(-1, activity.getHintsCount());
		assertTrue("the hint swaps the two wrong elements, which solves the board", isAt(right.get(0), cells.get(0)) && isAt(right.get(1), cells.get(1)));
		assertEquals(1, count(activity, activity._win_bg));
	}

	@Test
	public void aRightBoardWinsSavesStarsAndTimeAndOffersShareNextAndExit() throws Exception {
		StartActivity activity = open(Screen.start(), 0);
		solve(activity, 0);

		// The win panel at x 0 has come fully in.
		assertEquals(0, Screen.sprite(activity, activity._win_bg).getX(), 0);
		SharedPreferences scores = activity.getSharedPreferences("scores", Context.MODE_PRIVATE);
		// Scores are keyed by level index: "0" holds the stars and "0time" the seconds taken.
		assertEquals(3, scores.getInt("0", -1));
		int seconds = scores.getInt("0time", -1);
		// Minutes and seconds, two digits each: 75 seconds gives 01:15.
		String time = String.format("%s %02d:%02d", activity.getString(R.string.text_current_time), seconds / 60, seconds % 60);
		assertTrue(time + " in " + Screen.texts(activity), Screen.texts(activity).contains(time));
		// The stars are checked only after two more seconds.
		Screen.advance(2);
		assertEquals(3, count(activity, activity._star_fill));

		Screen.tap(activity, Screen.sprite(activity, activity._facebook));
		Screen.advance(0.1f);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		// The share button sends a PNG stream.
		assertNotNull(share.getExtras().get(Intent.EXTRA_STREAM));

		// The next bar covers the lower part of the remove-ads text.
		Screen.tap(activity, Screen.at(Screen.text(activity, activity.getString(R.string.text_remove_ads)), 0.5f, 0.1f));
		Screen.advance(0.1f);
		// Without payment the purchase is logged as not paid under the billing helper's tag.
		assertEquals("purchase 20_hints: not paid", ShadowLog.getLogsForTag("IabHelper").get(0).msg);

		Screen.tapAndWait(activity, Screen.sprite(activity, activity._nextLevel));
		// Next from index 0 shows Level 2.
		assertTrue(Screen.texts(activity).contains("Level 2"));
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		assertEquals(SceneType.LEVEL_SELECTION, activity.currentScene);
	}

	@Test
	public void aWorldsLastLevelOffersNoNextLevel() throws Exception {
		// Index 29 is the last level of a 30-level world, so the win panel has no next button.
		StartActivity activity = open(Screen.start(), 29);
		solve(activity, 29);

		assertEquals(1, count(activity, activity._win_bg));
		assertEquals(0, count(activity, activity._nextLevel));
	}

	@Test
	public void everyFifthWinShowsAnInterstitial() throws Exception {
		StartActivity activity = Screen.start();
		for (int win = 1; win <= 5; win++) {
			solve(open(activity, 0), 0);
			// win / 5 is 0 for wins 1 to 4 and 1 on the fifth, so one interstitial log must appear
			// after five wins on the same activity and none before.
			assertEquals("after win " + win, win / 5, ShadowLog.getLogsForTag("AppBrain").size());
		}
	}

	/** Level, wrong moves, hints, stars: boards of up to 6, up to 10 and more elements; a hint counts as a mistake. */
	@Test
	public void starsFollowTheMistakeRulesOfEachBoardSize() throws Exception {
		// Each row is {level, wrong moves, hints, stars}; {0, 1, 1, 2} expects two stars on level
		// 0 after one wrong move and one hint, where {0, 1, 0, 3} keeps three without the hint.
		int[][] cases = {{121, 1, 0, 2}, {121, 2, 2, 1}, {0, 1, 0, 3}, {0, 1, 1, 2}, {94, 6, 0, 1}, {4, 2, 0, 3}, {4, 3, 0, 2}, {4, 4, 4, 1}};
		StartActivity activity = Screen.start();
		// Unlimited hints, so hint never opens the more-hints dialog.
		activity.setHintsCount(-1);
		for (int[] c : cases) {
			open(activity, c[0]);
			List<Place> cells = cells(activity, "contours");
			Element wanderer = rightElements(activity, c[0], cells).get(0);
			// The wanderer belongs on cell 0 but goes to cells 1 and 2 in turn, so every move is
			// wrong.
			for (int i = 0; i < c[1]; i++) {
				put(activity, wanderer, cells.get(1 + i % 2));
			}
			for (int i = 0; i < c[2]; i++) {
				hint(activity);
			}
			// solve then places every element right, the wanderer included, and the stars are read
			// after two seconds.
			solve(activity, c[0]);
			Screen.advance(2);
			assertEquals("level " + c[0] + ", " + c[1] + " wrong moves, " + c[2] + " hints", c[3], count(activity, activity._star_fill));
		}
	}
}
