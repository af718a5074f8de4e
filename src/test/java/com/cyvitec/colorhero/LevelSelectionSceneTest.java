/*
 * Robolectric tests for the level-selection screen: the 30 tiles of a world with their locked,
 * open or solved look and their stars, the numbering in each world, paging by arrow and swipe, and
 * the shop banner. openWorld sets the activity's world before loading the scene, and tiles, number
 * and stars read the result back from what is shown.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.cyvitec.colorhero.StartActivity.SceneType;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectionSceneTest {

	private static StartActivity openWorld(int world) {
		StartActivity activity = Screen.start();
		// Set before loading, since the scene is built for whatever world is set then.
		activity.world = world;
		new SceneManager(activity).loadLevelSelectionScene();
		Screen.advance(0.5f);
		return activity;
	}

	/** The 30 level tiles, in level order. */
	private static List<Sprite> tiles(StartActivity activity) {
		List<Sprite> tiles = new ArrayList<Sprite>();
		for (IEntity entity : Screen.shown(activity)) {
			if (entity instanceof Sprite) {
				Object region = ((Sprite) entity).getTextureRegion();
				// A tile is recognised only by one of the three tile textures; all other sprites
				// are ignored.
				if (region == activity._level_open || region == activity._level_locked || region == activity._level_solved) {
					tiles.add((Sprite) entity);
				}
			}
		}
		return tiles;
	}

	private static String number(Sprite tile) {
		// The level number is the first Text child; locked tiles have none, so null means a locked
		// tile.
		for (int i = 0; i < tile.getChildCount(); i++) {
			if (tile.getChildByIndex(i) instanceof Text) {
				return ((Text) tile.getChildByIndex(i)).getText().toString();
			}
		}
		return null;
	}

	private static int stars(Sprite tile) {
		// Every child that is not the number counts as a star: a number and three stars make four
		// children and give 3.
		return tile.getChildCount() - (number(tile) == null ? 0 : 1);
	}

	@Test
	public void tilesShowOpenLockedAndSolvedLevels() {
		StartActivity first = Screen.start();
		// Scores saved through one activity are read by the next, so the tiles come from stored
		// preferences; keys 30 and 31 are the first two levels of world 1.
		first.getSharedPreferences("scores", Context.MODE_PRIVATE).edit().putInt("30", 3).putInt("31", 1).commit();
		StartActivity activity = openWorld(1);
		List<Sprite> tiles = tiles(activity);

		assertEquals(30, tiles.size());
		assertEquals(activity._level_solved, tiles.get(0).getTextureRegion());
		// World 1 starts at level index 30, shown as 31.
		assertEquals("31", number(tiles.get(0)));
		assertEquals(3, stars(tiles.get(0)));
		assertEquals(1, stars(tiles.get(1)));
		// The level after the last solved one is open, and the ones after it are locked.
		assertEquals(activity._level_open, tiles.get(2).getTextureRegion());
		assertEquals(0, stars(tiles.get(2)));
		assertEquals(activity._level_locked, tiles.get(3).getTextureRegion());
		assertEquals(null, number(tiles.get(3)));
		assertEquals(activity._level_locked, tiles.get(29).getTextureRegion());

		Screen.tap(activity, tiles.get(3));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.text_previous_easy), ((TextView) dialog.findViewById(R.id.TextView)).getText().toString());
		// The dialog's button closes it.
		dialog.findViewById(R.id.Button).performClick();
		assertFalse(dialog.isShowing());

		Screen.tapAndWait(activity, tiles.get(2));
		assertEquals(SceneType.GAME, activity.currentScene);
		// Tile 2 of world 1 is level index 32, shown as Level 33.
		assertTrue(Screen.texts(activity).contains("Level 33"));
	}

	@Test
	public void squareAndFlowerWorldsNumberFromOne() {
		// World 2 goes on counting from 61, while worlds 3 and 4 start again at 1.
		assertEquals("61", number(tiles(openWorld(2)).get(0)));
		assertEquals("1", number(tiles(openWorld(3)).get(0)));
		assertEquals("1", number(tiles(openWorld(4)).get(0)));
	}

	@Test
	public void arrowsAndSwipesChangeThePage() {
		StartActivity activity = openWorld(0);
		IEntity pages = tiles(activity).get(0).getParent();

		Screen.tapAndWait(activity, Screen.sprite(activity, activity._nextLevels));
		Screen.advance(0.2f);
		// One page is one camera width: the first arrow tap moves the tile strip to minus that
		// width, the second brings it back to 0.
		assertEquals(-StartActivity.CAMERA_WIDTH, pages.getX(), 0.01f);
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._nextLevels));
		Screen.advance(0.2f);
		assertEquals(0, pages.getX(), 0.01f);

		// A leftward drag of 400 at y 700 pages forward and the reverse drag pages back, without
		// opening a level.
		Screen.drag(activity, new float[] {600, 700}, new float[] {200, 700});
		Screen.advance(1);
		assertEquals(-StartActivity.CAMERA_WIDTH, pages.getX(), 0.01f);
		Screen.drag(activity, new float[] {200, 700}, new float[] {600, 700});
		Screen.advance(1);
		assertEquals(0, pages.getX(), 0.01f);
		assertEquals(SceneType.LEVEL_SELECTION, activity.currentScene);

		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);
	}

	@Test
	public void shopBannerShowsOnlyWhileAdsAreEnabled() {
		StartActivity activity = openWorld(0);
		String promotion = activity.getString(R.string.text_hints_promotions);
		Screen.tap(activity, Screen.text(activity, promotion));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// After a finished purchase, the reloaded scene must no longer show the promotion text.
		activity.onIabPurchaseFinished("50_hints", true);
		new SceneManager(activity).loadLevelSelectionScene();
		assertFalse(Screen.texts(activity).contains(promotion));
	}
}
