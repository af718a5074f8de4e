/*
 * Stand-in for AndEngine's ScreenGrabber (org.andengine): nothing is rendered, so a grab hands a
 * blank bitmap of the asked size to its callback on the next engine update.
 */
package org.andengine.entity.util;

import android.graphics.Bitmap;

import org.andengine.entity.Entity;

public class ScreenGrabber extends Entity {

	private IScreenGrabberCallback mCallback;
	private int mWidth;
	private int mHeight;

	public void grab(final int pX, final int pY, final int pWidth, final int pHeight, final IScreenGrabberCallback pCallback) {
		mWidth = pWidth;
		mHeight = pHeight;
		mCallback = pCallback;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		final IScreenGrabberCallback callback = mCallback;
		if (callback != null) {
			mCallback = null;
			try {
				callback.onScreenGrabbed(Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888));
			} catch (final IllegalArgumentException e) {
				callback.onScreenGrabFailed(e);
			}
		}
	}

	public interface IScreenGrabberCallback {
		void onScreenGrabbed(Bitmap pBitmap);

		void onScreenGrabFailed(Exception pException);
	}
}
