/*
 * Tests the world list reached by tapping PLAY. The areas covered are the star progress drawn on
 * each world item, a world staying locked until every level of the world before it is scored, the
 * chrono and hints-promotion entries, and drag scrolling of the list. Scores are written straight
 * into the "scores" preferences before the scene is built, because the scene reads them when it
 * opens. World items are found as the Sprite parent of their title Text.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.cyvitec.colorhero.StartActivity.SceneType;

@RunWith(RobolectricTestRunner.class)
public class WorldSelectionSceneTest {

	/** Scores the first count levels from level first on, with the given stars. */
	private static void score(StartActivity activity, int first, int count, int stars) {
		// Keys are level indexes as strings and values are stars; for example, score(activity, 0,
		// 15, 3) writes keys "0" to "14" with 3.
		SharedPreferences.Editor editor = activity.getSharedPreferences("scores", Context.MODE_PRIVATE).edit();
		for (int level = first; level < first + count; level++) {
			editor.putInt(String.valueOf(level), stars);
		}
		editor.commit();
	}

	private static StartActivity openWorlds(StartActivity activity) {
		Screen.tapAndWait(activity, Screen.text(activity, "PLAY"));
		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);
		return activity;
	}

	/** The world item (the sprite) whose title is the given text. */
	private static Sprite world(StartActivity activity, String title) {
		return (Sprite) Screen.text(activity, title).getParent();
	}

	/**
	 * Counts every descendant at any depth that is a sprite showing this exact region object,
	 * compared by reference.
	 */
	private static int countChildren(IEntity entity, Object region) {
		int count = 0;
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity child = entity.getChildByIndex(i);
			if (child instanceof Sprite && ((Sprite) child).getTextureRegion() == region) {
				count++;
			}
			count += countChildren(child, region);
		}
		return count;
	}

	@Test
	public void worldsShowProgressAndOpenInOrder() {
		StartActivity activity = Screen.start();
		// EASY holds levels 0 to 29: 15 with 3 stars and 15 with 2, which averages 2.5. Levels 30
		// to 39 of MEDIUM get 1 star.
		score(activity, 0, 15, 3);
		score(activity, 15, 15, 2);
		score(activity, 30, 10, 1);
		openWorlds(activity);

		Sprite easy = world(activity, "EASY");
		// The text under the item's last child reads 30, the number of levels 0 to 29 scored
		// above.
		assertEquals("30", ((Text) easy.getChildByIndex(easy.getChildCount() - 1).getChildByIndex(0)).getText().toString());
		assertEquals("an average of 2.5 shows two stars and a half", 2, countChildren(easy, activity._star_tiny));
		assertEquals(1, countChildren(easy, activity._star_tiny_half));
		Sprite medium = world(activity, "MEDIUM");
		// MEDIUM is open because all 30 EASY levels are scored. HARD stays locked because only 10
		// of MEDIUM's levels are scored.
		assertEquals(0, countChildren(medium, activity._worldLocked));
		assertEquals(1, countChildren(world(activity, "HARD"), activity._worldLocked));

		// Tapping a locked world opens a dialog instead of changing scene.
		Screen.tapAndWait(activity, world(activity, "HARD"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.text_complete_medium), ((TextView) dialog.findViewById(R.id.TextView)).getText().toString());
		assertNotNull(((ImageView) dialog.findViewById(R.id.image)).getDrawable());
		// The unlock button launches unlock_all. The stub answers unpaid once the looper advances,
		// so nothing is unlocked and the scene stays.
		dialog.findViewById(R.id.btn_unlock).performClick();
		Screen.advance(0.1f);
		assertFalse(dialog.isShowing());
		assertEquals("purchase unlock_all: not paid", ShadowLog.getLogsForTag("IabHelper").get(0).msg);
		assertFalse(BillingUtils.isAllLevelsUnlocked(activity));
		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);

		// The medium reference still points at the shown item because the scene never changed.
		Screen.tapAndWait(activity, medium);
		assertEquals(SceneType.LEVEL_SELECTION, activity.currentScene);
		assertEquals(1, activity.world);
	}

	@Test
	public void aLockedWorldOpensAfterEveryLevelBeforeIsScored() {
		StartActivity activity = Screen.start();
		// Levels 0 to 28 are scored, so level 29 is the one missing.
		score(activity, 0, 29, 3);
		openWorlds(activity);
		Screen.tapAndWait(activity, world(activity, "MEDIUM"));
		assertEquals("29 of 30 levels keep the world locked", SceneType.WORLD_SELECTION, activity.currentScene);
		ShadowDialog.getLatestDialog().dismiss();

		score(activity, 29, 1, 1);
		// Leaving to MAIN and tapping PLAY again rebuilds the list, so it reads the newly stored
		// score.
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		openWorlds(activity);
		Screen.tapAndWait(activity, world(activity, "MEDIUM"));
		assertEquals(SceneType.LEVEL_SELECTION, activity.currentScene);
	}

	@Test
	public void chronoItemsAndHintsPromotionLeadOn() {
		StartActivity activity = openWorlds(Screen.start());

		// Chrono entries go straight to TIME_SELECTION, skipping players selection.
		Screen.tapAndWait(activity, world(activity, "CHRONO 1 PLAYER"));
		assertEquals(SceneType.TIME_SELECTION, activity.currentScene);
		assertTrue("one player sees the stats", Screen.texts(activity).contains(activity.getString(R.string.text_games_played)));
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));

		Screen.tapAndWait(activity, world(activity, "CHRONO 2 PLAYERS"));
		assertEquals(SceneType.TIME_SELECTION, activity.currentScene);
		assertFalse(Screen.texts(activity).contains(activity.getString(R.string.text_games_played)));
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));

		// The promotion line opens the shop dialog and leaves the scene in place.
		Screen.tapAndWait(activity, Screen.text(activity, activity.getString(R.string.text_hints_promotions)));
		Dialog shop = ShadowDialog.getLatestDialog();
		assertTrue(shop.isShowing());
		assertNotNull(shop.findViewById(R.id.btn_20_hints));
		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);
	}

	@Test
	public void dragScrollsTheListWithinItsBoundsAndOpensNothing() {
		StartActivity activity = openWorlds(Screen.start());
		Sprite easy = world(activity, "EASY");
		// The world items share this parent, and its y is the scroll offset checked below.
		IEntity surface = easy.getParent();
		// Drags start on HARD's centre, so the press lands on an item, and the test expects no
		// item to open.
		float[] start = Screen.center(world(activity, "HARD"));

		Screen.drag(activity, start, new float[] {start[0], start[1] - 1000});
		Screen.advance(1);

		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);
		// A drag 1000 up past the end settles after one second at -0.35 × CAMERA_HEIGHT, the
		// lowest offset. A drag 1500 down settles at 0, the highest.
		assertEquals(-StartActivity.CAMERA_HEIGHT * 0.35f, surface.getY(), 0.01f);
		Screen.drag(activity, start, new float[] {start[0], start[1] + 1500});
		Screen.advance(1);
		assertEquals(0, surface.getY(), 0.01f);

		Screen.drag(activity, start, new float[] {start[0], start[1] - 200});
		// y is read with no advance, while the list is still moving from the drag up.
		float thrown = surface.getY();
		Screen.drag(activity, start, new float[] {start[0], start[1] + 100});
		Screen.advance(1);
		assertTrue("a drag during the throw takes the list back down at once", surface.getY() > thrown);

		// Exit from world selection goes back to MAIN.
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		assertEquals(SceneType.MAIN, activity.currentScene);
	}
}
