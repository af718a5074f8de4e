/*
 * Stand-in for the AppBrain SDK's image loader (cmn.z): a(context, url, callback) reads the URL
 * (file: and http: among others) off the main thread, decodes it with BitmapFactory and hands the
 * bitmap to callback.a on the main thread. A URL that can't be read or decoded calls nothing back.
 */
package cmn;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class z {

	private z() {
	}

	public static void a(final Context context, final String url, final p callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					final InputStream input = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(input);
					} finally {
						input.close();
					}
				} catch (final IOException e) {
					Log.w("AppBrain", "Cannot load " + url, e);
					return;
				}
				if (bitmap != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.a(bitmap);
						}
					});
				}
			}
		}).start();
	}
}
