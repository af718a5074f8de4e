/*
 * Robolectric tests for the main menu, options and help screens: each test starts an activity,
 * taps buttons found by their text or texture, and checks the scene type, stored options, started
 * intents and log counts. Calls that leave the app, such as the more-apps page, the quit
 * interstitial and sounds, are observed only as the number of entries under their log tags.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.cyvitec.colorhero.StartActivity.SceneType;

@RunWith(RobolectricTestRunner.class)
public class MenuScenesTest {

	private static int logCount(String tag) {
		// Number of entries under the tag, used to tell whether a sound played or an outside
		// screen was asked for.
		return ShadowLog.getLogsForTag(tag).size();
	}

	@Test
	public void mainMenuButtonsLeadWhereTheySay() {
		StartActivity activity = Screen.start();

		Screen.tapAndWait(activity, Screen.text(activity, "PLAY"));
		assertEquals(SceneType.WORLD_SELECTION, activity.currentScene);
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		assertEquals(SceneType.MAIN, activity.currentScene);

		Screen.tapAndWait(activity, Screen.text(activity, "SETTINGS"));
		assertEquals(SceneType.OPTIONS, activity.currentScene);
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));

		Screen.tapAndWait(activity, Screen.text(activity, "HOW TO PLAY"));
		assertEquals(SceneType.HELP, activity.currentScene);
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));

		Screen.tapAndWait(activity, Screen.text(activity, "MORE APPS"));
		// More apps logs once and leaves the main menu showing.
		assertEquals(1, logCount("Appnext"));
		assertEquals(SceneType.MAIN, activity.currentScene);

		// Quitting logs one interstitial and finishes the activity.
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._quit));
		assertEquals(1, logCount("AppBrain"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPressReleasedOverAnotherButtonDoesNothing() {
		StartActivity activity = Screen.start();

		Screen.touch(activity, android.view.MotionEvent.ACTION_DOWN, Screen.center(Screen.text(activity, "SETTINGS")));
		// Pressed on one button and released on another; the scene must not change.
		Screen.touch(activity, android.view.MotionEvent.ACTION_UP, Screen.center(Screen.text(activity, "HOW TO PLAY")));
		Screen.advance(0.5f);

		assertEquals(SceneType.MAIN, activity.currentScene);
	}

	@Test
	public void optionsToggleSoundKeepItAndOpenRateAndShare() {
		StartActivity activity = Screen.start();
		Screen.tapAndWait(activity, Screen.text(activity, "SETTINGS"));

		// Tapping sound-on turns sound off and stores false under "sound" in "options".
		Screen.tap(activity, Screen.sprite(activity, activity._soundON));
		assertFalse(activity.isSound);
		assertFalse(activity.getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("sound", true));
		// Sound count before leaving and reopening settings, which must add no sound while it is
		// off.
		int sounds = logCount("Sound");
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		Screen.tapAndWait(activity, Screen.text(activity, "SETTINGS"));
		assertEquals("no sound plays while it is off", sounds, logCount("Sound"));

		// A second activity reads the stored option, so sound is still off.
		StartActivity restarted = Screen.start();
		assertFalse(restarted.isSound);
		Screen.tapAndWait(restarted, Screen.text(restarted, "SETTINGS"));
		Screen.tap(restarted, Screen.sprite(restarted, restarted._soundOFF));
		assertTrue(restarted.isSound);
		assertTrue(restarted.getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("sound", false));
		// Turning sound back on plays exactly one sound.
		assertEquals(sounds + 1, logCount("Sound"));

		Screen.tap(restarted, Screen.sprite(restarted, restarted._rate));
		Intent rate = shadowOf(restarted).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate intent's URI carries the app's package id.
		assertTrue(rate.getData().toString().contains("id=com.cyvitec.colorhero"));

		Screen.tap(restarted, Screen.sprite(restarted, restarted._share));
		Intent share = shadowOf(restarted).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());

		Screen.tapAndWait(restarted, Screen.sprite(restarted, restarted._exit));
		assertEquals(SceneType.MAIN, restarted.currentScene);
	}

	@Test
	public void helpShowsBothHelpTexts() {
		StartActivity activity = Screen.start();
		Screen.tapAndWait(activity, Screen.text(activity, "HOW TO PLAY"));

		assertTrue(Screen.texts(activity).contains(activity.getString(R.string.text_help)));
		assertTrue(Screen.texts(activity).contains(activity.getString(R.string.text_help_chrono)));
		Screen.tapAndWait(activity, Screen.sprite(activity, activity._exit));
		assertEquals(SceneType.MAIN, activity.currentScene);
	}
}
