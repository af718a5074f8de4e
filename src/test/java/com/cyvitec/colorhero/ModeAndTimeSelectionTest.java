/*
 * Drives the mode, players and time selection scenes through SceneManager and taps sent through
 * Screen, then checks which SceneType the activity has moved to. Each test starts a fresh activity
 * with Screen.start and reloads the selection scene before every tap, because each tap moves the
 * activity to another scene. Buttons are found by their label text and tapped through the sprite
 * that holds the label. The back button is found as the sprite showing activity._exit.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyvitec.colorhero.StartActivity.SceneType;

@RunWith(RobolectricTestRunner.class)
public class ModeAndTimeSelectionTest {

	/**
	 * A label is a Text child of its button sprite, so the tap goes to the parent sprite's centre.
	 * Screen.text throws an AssertionError that lists the shown texts when the label is missing.
	 */
	private static void tapText(StartActivity activity, int stringId) {
		Screen.tapAndWait(activity, (Sprite) Screen.text(activity, activity.getString(stringId)).getParent());
	}

	@Test
	public void modeSelectionLeadsToPuzzleChronoOrMenu() {
		StartActivity activity = Screen.start();
		SceneManager sceneManager = new SceneManager(activity);

		sceneManager.loadModeSelectionScene();
		tapText(activity, R.string.title_normal);
		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);

		// The reload is needed because the previous tap left the activity on WORLD_SELECTION.
		sceneManager.loadModeSelectionScene();
		tapText(activity, R.string.title_chrono);
		assertEquals(SceneType.PLAYERS_SELECTION, activity.currentScene);

		sceneManager.loadModeSelectionScene();
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		assertEquals(SceneType.MAIN, activity.currentScene);
	}

	@Test
	public void playersSelectionLeadsToTimeSelectionOrBack() {
		StartActivity activity = Screen.start();
		SceneManager sceneManager = new SceneManager(activity);
		// This label separates the two players screens: one-player time selection shows it and
		// two-player time selection does not.
		String gamesPlayed = activity.getString(R.string.text_games_played);

		sceneManager.loadPlayersSelectionScene();
		tapText(activity, R.string.title_one_player);
		assertEquals(SceneType.TIME_SELECTION, activity.currentScene);
		assertTrue(Screen.texts(activity).contains(gamesPlayed));

		sceneManager.loadPlayersSelectionScene();
		tapText(activity, R.string.title_two_players);
		assertEquals(SceneType.TIME_SELECTION, activity.currentScene);
		assertTrue(!Screen.texts(activity).contains(gamesPlayed));

		sceneManager.loadPlayersSelectionScene();
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		assertEquals(SceneType.MODE_SELECTION, activity.currentScene);
	}

	@Test
	public void onePlayerTimeSelectionShowsStatsAndStartsTheGame() throws InterruptedException {
		StartActivity activity = Screen.start();
		// commit writes synchronously, so the scores are stored before loadTimeSelectionScene
		// reads them.
		activity.getSharedPreferences("scores", Context.MODE_PRIVATE).edit()
				.putInt("gamesPlayed1", 4).putInt("bestScore1", 17).putInt("gamesPlayed2", 2).putInt("bestScore2", 33).commit();
		SceneManager sceneManager = new SceneManager(activity);

		sceneManager.loadTimeSelectionScene(1);
		// Each stored value is expected as its own Text with a leading space, for both the 1 and
		// the 2 entries.
		assertTrue(Screen.texts(activity).containsAll(java.util.Arrays.asList(" 4", " 17", " 2", " 33")));
		tapText(activity, R.string.title_two_minutes);
		assertEquals(SceneType.CHRONO_GAME, activity.currentScene);
		// The game's clock ticks on its own timer thread, at once on start, and the engine's
		// update runs the tick.
		for (int wait = 0; wait < 20 && !Screen.texts(activity).contains("02:00"); wait++) {
			// Up to 20 rounds, each a 50 ms real sleep plus 0.05 s of looper time, which is about
			// one second of each at most.
			Thread.sleep(50);
			Screen.advance(0.05f);
		}
		// Fails only if the clock never showed 02:00 within those rounds.
		assertTrue(Screen.texts(activity).contains("02:00"));

		sceneManager.loadTimeSelectionScene(1);
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		// Exit from time selection goes to WORLD_SELECTION, not PLAYERS_SELECTION. The two-player
		// test below expects the same.
		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);
	}

	@Test
	public void twoPlayerTimeSelectionStartsTheTwoPlayerGame() {
		StartActivity activity = Screen.start();
		SceneManager sceneManager = new SceneManager(activity);

		sceneManager.loadTimeSelectionScene(2);
		tapText(activity, R.string.title_one_minute);
		assertEquals(SceneType.CHRONO_GAME, activity.currentScene);
		// Counts matching texts, so exactly two shown clocks at 01:00 pass, and one or three fail.
		assertEquals("each player has a clock", 2, java.util.Collections.frequency(Screen.texts(activity), "01:00"));

		sceneManager.loadTimeSelectionScene(2);
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);
	}
}
