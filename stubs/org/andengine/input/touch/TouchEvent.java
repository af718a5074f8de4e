/*
 * Stand-in for AndEngine's TouchEvent (org.andengine): a touch in scene coordinates. The action
 * constants equal MotionEvent's.
 */
package org.andengine.input.touch;

import android.view.MotionEvent;

/**
 * Unlike AndEngine's pooled TouchEvent, which is made by obtain, this one is built directly and
 * holds no MotionEvent.
 */
public class TouchEvent {

	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;

	private final float mX;
	private final float mY;
	private final int mAction;
	private final int mPointerID;

	public TouchEvent(final float pX, final float pY, final int pAction, final int pPointerID) {
		mX = pX;
		mY = pY;
		mAction = pAction;
		mPointerID = pPointerID;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public int getAction() {
		return mAction;
	}

	public int getPointerID() {
		return mPointerID;
	}
}
