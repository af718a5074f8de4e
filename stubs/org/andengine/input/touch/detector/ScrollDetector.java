/*
 * Stand-in for AndEngine's ScrollDetector (org.andengine): a drag becomes a scroll once it has
 * moved more than a few pixels from its press; each later move reports the distance since the
 * event before, and the release finishes the scroll.
 */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * The trigger distance is fixed at 10 here, where AndEngine's detector lets
 * setTriggerScrollMinimumDistance change it, and every pointer's events feed one scroll, where
 * AndEngine follows only the pointer that started it.
 */
public class ScrollDetector {

	private static final float TRIGGER_SCROLL_MINIMUM_DISTANCE = 10;

	private final IScrollDetectorListener mScrollDetectorListener;
	private boolean mEnabled = true;
	private boolean mTriggering;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;

	public ScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		mScrollDetectorListener = pScrollDetectorListener;
	}

	public void setEnabled(final boolean pEnabled) {
		mEnabled = pEnabled;
	}

	public void reset() {
		mTriggering = false;
	}

	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		if (!mEnabled) {
			return false;
		}
		final float x = pTouchEvent.getX();
		final float y = pTouchEvent.getY();
		final float distanceX = x - mLastX;
		final float distanceY = y - mLastY;
		final int pointerID = pTouchEvent.getPointerID();
		switch (pTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mTriggering = false;
			break;
		case TouchEvent.ACTION_MOVE:
			if (mTriggering) {
				mScrollDetectorListener.onScroll(this, pointerID, distanceX, distanceY);
			} else if (Math.hypot(x - mDownX, y - mDownY) > TRIGGER_SCROLL_MINIMUM_DISTANCE) {
				mTriggering = true;
				mScrollDetectorListener.onScrollStarted(this, pointerID, distanceX, distanceY);
			}
			break;
		default:
			if (mTriggering) {
				mTriggering = false;
				mScrollDetectorListener.onScrollFinished(this, pointerID, distanceX, distanceY);
			}
			break;
		}
		mLastX = x;
		mLastY = y;
		return true;
	}

	public interface IScrollDetectorListener {
		void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY);
	}
}
