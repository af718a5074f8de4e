/*
 * Robolectric tests of AsyncImageDrawable, run on real files in a temporary folder. A drawable
 * starts at level 1 with a transparent ColorDrawable placeholder. Once a readable image URI has
 * loaded, it moves to level 10, shows a BitmapDrawable of the image and runs onLoaded. The second
 * test shows that a missing file leaves it at level 1 on the placeholder.
 */
package com.appbrain.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageDrawableTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Lets the loader's thread finish and its answer run on the main thread. */
	private static void waitForLevel(AsyncImageDrawable drawable, int level) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart (about 2 s), and idles the main looper each time so
		// that results posted to it run. It gives up without failing, so the caller's assertions
		// decide.
		for (int wait = 0; wait < 100 && drawable.getLevel() != level; wait++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsThePlaceholderThenTheLoadedBitmap() throws IOException, InterruptedException {
		File image = folder.newFile("image.png");
		// A 6x4 bitmap in one known colour lets the test check both the size and a pixel of what
		// is shown.
		Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		FileOutputStream out = new FileOutputStream(image);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A one-element array, because the anonymous Runnable can only change a variable it
		// captures through an object.
		final boolean[] loaded = new boolean[1];

		AsyncImageDrawable drawable = new AsyncImageDrawable(RuntimeEnvironment.getApplication(), image.toURI().toString());
		drawable.onLoaded = new Runnable() {
			@Override
			public void run() {
				loaded[0] = true;
			}
		};
		// Before loading finishes, the drawable is at level 1 with a colour of 0, a fully
		// transparent placeholder.
		assertEquals(1, drawable.getLevel());
		assertEquals(0, ((ColorDrawable) drawable.getCurrent()).getColor());

		waitForLevel(drawable, 10);
		assertEquals(10, drawable.getLevel());
		Bitmap shown = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
		assertEquals(6, shown.getWidth());
		assertEquals(0xff336699, shown.getPixel(2, 2));
		assertTrue(loaded[0]);
	}

	@Test
	public void keepsThePlaceholderWhenTheUrlCannotBeRead() throws InterruptedException {
		// The URI points to a file that was never created in the temporary folder.
		AsyncImageDrawable drawable = new AsyncImageDrawable(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "missing.png").toURI().toString());

		// The level never reaches 10 here, so this waits the full 2 s before checking.
		waitForLevel(drawable, 10);
		assertEquals(1, drawable.getLevel());
		assertTrue(drawable.getCurrent() instanceof ColorDrawable);
	}
}
