/*
 * Stand-in for AndEngine's SequenceEntityModifier (org.andengine): runs its modifiers one after
 * another, handing the time one leaves over to the next.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {

	private final IEntityModifier[] mModifiers;
	private int mCurrentIndex;

	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		super(null);
		// An empty modifier list is accepted here and reports duration 0 and finished on its first
		// update, unlike AndEngine, which throws IllegalArgumentException when given no modifiers.
		mModifiers = pEntityModifiers;
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for (final IEntityModifier modifier : mModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
	}

	@Override
	public void reset() {
		super.reset();
		mCurrentIndex = 0;
		for (final IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}

	@Override
	protected float onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float remaining = pSecondsElapsed;
		while (mCurrentIndex < mModifiers.length) {
			remaining -= mModifiers[mCurrentIndex].onUpdate(remaining, pItem);
			if (!mModifiers[mCurrentIndex].isFinished()) {
				break;
			}
			mCurrentIndex++;
		}
		mFinished = mCurrentIndex == mModifiers.length;
		return pSecondsElapsed - remaining;
	}
}
