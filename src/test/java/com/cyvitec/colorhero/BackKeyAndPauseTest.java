/*
 * Drives StartActivity under Robolectric to check that Back takes each scene where its own back
 * button goes, and that pausing the activity stops the game clocks and the scene fades. A separate
 * SceneManager on the running activity jumps straight to each scene. The back helper sends a Back
 * key and runs the engine long enough for the switch to finish, then reads currentScene.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.cyvitec.colorhero.StartActivity.SceneType;

@RunWith(RobolectricTestRunner.class)
public class BackKeyAndPauseTest {

	/**
	 * Sends only the key-down event, which is what onKeyDown reacts to, then lets the engine run
	 * 0.5 s so the new scene is in place.
	 */
	private static SceneType back(StartActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screen.advance(0.5f);
		return activity.currentScene;
	}

	@Test
	public void backGoesWhereEachScenesBackButtonGoes() throws Exception {
		StartActivity activity = Screen.start();
		// A second SceneManager on the same activity is used to jump to scenes without tapping
		// through the menus.
		SceneManager sceneManager = new SceneManager(activity);

		sceneManager.loadOptionsScene();
		assertEquals(SceneType.MAIN, back(activity));
		sceneManager.loadHelpScene();
		assertEquals(SceneType.MAIN, back(activity));
		sceneManager.loadModeSelectionScene();
		assertEquals(SceneType.MAIN, back(activity));
		sceneManager.loadPlayersSelectionScene();
		assertEquals(SceneType.MODE_SELECTION, back(activity));
		// The two-player time choice goes back to the world choice, and a second Back from there
		// returns to the main menu.
		sceneManager.loadTimeSelectionScene(2);
		assertEquals(SceneType.WORLD_SELECTION, back(activity));
		assertEquals(SceneType.MAIN, back(activity));
		sceneManager.loadGameScene(0);
		// gameScene is saved now, because after Back the test still reads the clock of the game it
		// left.
		GameScene game = activity.gameScene;
		assertEquals(SceneType.LEVEL_SELECTION, back(activity));
		int seconds = Screen.<Integer>field(game, "seconds");
		// Waits 2 s in real time; the seconds must not change, because Back cancelled the game's
		// timer task.
		Thread.sleep(2000);
		assertEquals("the left level's clock stops", seconds, (int) Screen.<Integer>field(game, "seconds"));
		assertEquals(SceneType.WORLD_SELECTION, back(activity));

		assertEquals(SceneType.MAIN, back(activity));
		back(activity);
		assertEquals("Back on the menu quits like X", 1, ShadowLog.getLogsForTag("AppBrain").size());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsTheEngineAndTheGameClock() throws InterruptedException {
		// The controller is kept so that the test can pause and resume the activity itself.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity activity = controller.get();
		// Starts a one-minute, one-player chrono game directly.
		new SceneManager(activity).loadChronoGameScene1(1);
		Thread.sleep(200);

		// While paused, 2.2 s of real time pass, and after the resume the clock must still read
		// 01:00.
		controller.pause();
		assertTrue(activity.isPaused);
		Thread.sleep(2200);
		controller.resume();
		Screen.advance(0.1f);
		assertTrue("the paused seconds are not counted", Screen.texts(activity).contains("01:00"));
		controller.pause();
		// The menu is loaded and PLAY is tapped while paused; after one engine second the scene
		// must still be MAIN.
		new SceneManager(activity).loadMenuScene();
		Screen.tap(activity, Screen.text(activity, "PLAY"));
		Screen.advance(1);
		assertEquals("the fade does not run while paused", SceneType.MAIN, activity.currentScene);

		// After the resume the fade finishes within one engine second and the world choice
		// appears.
		controller.resume();
		assertFalse(activity.isPaused);
		Screen.advance(1);
		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);
	}
}
