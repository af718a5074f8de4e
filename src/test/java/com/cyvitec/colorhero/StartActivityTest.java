package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startShowsTheMainMenuAndTheBanner() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		Screen.advance(0.5f);
		System.out.println(Screen.describe(activity));

		assertEquals(StartActivity.SceneType.MAIN, activity.currentScene);
		assertTrue(Screen.texts(activity).containsAll(Arrays.asList("PLAY", "SETTINGS", "HOW TO PLAY", "MORE APPS", "SHOP")));
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		assertTrue(activity.adView.isShown());
	}
}
