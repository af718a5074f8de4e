/*
 * Receives the loaded image as an Object and casts it to Bitmap. It adds the image at levels 9–11
 * of the AsyncImageDrawable and pins currentLevel to 10, so onLevelChange keeps it shown. Then it
 * runs onLoaded if one is set.
 */
package com.appbrain.d;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cmn.p;

final class BitmapCallback implements p {
	final AsyncImageDrawable drawable;
	
	BitmapCallback(final AsyncImageDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public final void a(Object object) {
		Bitmap bitmap = (Bitmap) object;
		drawable.addLevel(9, 11,
				new BitmapDrawable(drawable.context.getResources(),
						bitmap));
		drawable.currentLevel = 10;
		drawable.setLevel(10);
		if (drawable.onLoaded != null) {
			drawable.onLoaded.run();
		}
	}
}
