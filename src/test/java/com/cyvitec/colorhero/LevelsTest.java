/*
 * Builds each of the 150 levels straight into a GameScene and checks the layout every level must
 * keep: source cells on screen, below the top tenth and above the picture, no repeated element
 * colours, each free element on its own source cell, and one free element per free picture cell. A
 * level that throws while loading fails with its index.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	private static boolean onSome(Element element, List<Place> places) {
		for (Place place : places) {
			// Exact match of the top-left corner with some place.
			if (place.getX() == element.getX() && place.getY() == element.getY()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void everyLevelStartsWithItsFreeElementsInTheSourceAreaInDistinctColours() throws Exception {
		StartActivity activity = Screen.start();
		SceneManager sceneManager = new SceneManager(activity);
		for (int level = 0; level < 150; level++) {
			GameScene game;
			try {
				game = new GameScene(activity, sceneManager, level);
			} catch (RuntimeException e) {
				throw new AssertionError("level " + level + " does not load", e);
			}
			List<Element> elements = Screen.field(game, "elements");
			List<Place> targets = Screen.field(game, "targets");
			List<Place> cells = Screen.field(game, "contours");
			// Starts at the screen height and keeps the smallest cell y, the top edge of the
			// picture.
			float pictureTop = StartActivity.CAMERA_HEIGHT;
			for (Place cell : cells) {
				pictureTop = Math.min(pictureTop, cell.getY());
			}
			for (Place target : targets) {
				assertTrue("level " + level + ": source cell overlaps the picture", target.getY() + target.getHeight() <= pictureTop);
				// CAMERA_HEIGHT * 0.1f is the header band, which a source cell must start below.
				assertTrue("level " + level + ": source cell off screen or under the header", target.getX() >= 0 && target.getX() + target.getWidth() <= StartActivity.CAMERA_WIDTH && target.getY() >= StartActivity.CAMERA_HEIGHT * 0.1f);
			}

			Set<Integer> colours = new HashSet<Integer>();
			Set<String> positions = new HashSet<String>();
			int free = 0;
			for (Element element : elements) {
				assertTrue("level " + level + ": colour repeats", colours.add(element.getColor().getARGBPackedInt()));
				if (!element.fixed) {
					free++;
					assertTrue("level " + level + ": free element outside the source area", onSome(element, targets));
					// Positions become "x,y" strings, so two free elements on one cell collide in
					// the set.
					assertTrue("level " + level + ": two elements share a source cell", positions.add(element.getX() + "," + element.getY()));
				}
			}
			assertEquals("level " + level + ": one free element per free picture cell", cells.size(), free);
		}
	}
}
