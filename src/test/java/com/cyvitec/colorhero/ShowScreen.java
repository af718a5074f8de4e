package com.cyvitec.colorhero;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts the game under Robolectric, lets
 * the engine run a moment and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

	@Test
	public void show() {
		System.out.print(Screen.describe(Screen.start()));
	}
}
