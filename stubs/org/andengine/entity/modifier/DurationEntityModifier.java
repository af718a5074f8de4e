/*
 * Stand-in for AndEngine's timed modifiers (org.andengine): runs for a duration and sets its
 * values from the eased progress on each update.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DurationEntityModifier extends EntityModifier {

	protected float mDuration;
	private float mSecondsElapsed;
	private final IEaseFunction mEaseFunction;

	protected DurationEntityModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pEntityModifierListener);
		mDuration = pDuration;
		mEaseFunction = pEaseFunction == null ? IEaseFunction.LINEAR : pEaseFunction;
	}

	@Override
	public float getDuration() {
		return mDuration;
	}

	@Override
	public void reset() {
		super.reset();
		mSecondsElapsed = 0;
	}

	@Override
	protected float onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		final float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
		mSecondsElapsed += used;
		final boolean done = mSecondsElapsed >= mDuration;
		onSetValues(pItem, done ? 1 : mEaseFunction.getPercentage(mSecondsElapsed, mDuration));
		mFinished = done;
		return used;
	}

	protected static float interpolate(final float pFrom, final float pTo, final float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}

	protected abstract void onSetValues(IEntity pItem, float pPercentage);
}
