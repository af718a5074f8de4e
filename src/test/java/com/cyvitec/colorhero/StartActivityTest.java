/*
 * Checks what a started StartActivity shows: the MAIN scene with its five menu labels and a
 * visible ad banner. It also checks that each of the four game fonts is a GradientFont whose paint
 * draws through a LinearGradient shader.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.view.View;

import java.lang.reflect.Field;

import java.util.Arrays;

import org.andengine.opengl.font.Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cyvitec.colorhero.util.GradientFont;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startShowsTheMainMenuAndTheBanner() {
		// This is the same as Screen.start, spelled out, with the 0.5 s wait for the menu fade.
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		Screen.advance(0.5f);

		assertEquals(StartActivity.SceneType.MAIN, activity.currentScene);
		assertTrue(Screen.texts(activity).containsAll(Arrays.asList("PLAY", "SETTINGS", "HOW TO PLAY", "MORE APPS", "SHOP")));
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		// isShown also needs every ancestor to be visible, not just the banner itself.
		assertTrue(activity.adView.isShown());
	}

	@Test
	public void theFontsPaintThroughAGradient() throws ReflectiveOperationException {
		StartActivity activity = Screen.start();
		// AndEngine's Font keeps its Paint in a private field, so it is read by reflection.
		Field paint = Font.class.getDeclaredField("mPaint");
		paint.setAccessible(true);

		for (Font font : new Font[] {activity.menuFont, activity.winFont, activity.modeFont, activity.tinyFont}) {
			assertTrue(font instanceof GradientFont);
			assertTrue(((Paint) paint.get(font)).getShader() instanceof LinearGradient);
		}
		// Zero tolerance, so the text size must be exactly 56.
		assertEquals(56, ((Paint) paint.get(activity.winFont)).getTextSize(), 0);
	}
}
