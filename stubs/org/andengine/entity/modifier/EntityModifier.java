/*
 * Stand-in for AndEngine's modifier base (org.andengine): tells its listeners when it starts and
 * finishes. A finish listener may restart it with reset(), which keeps it on its entity.
 */
package org.andengine.entity.modifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {

	private final List<IModifierListener<IEntity>> mModifierListeners = new CopyOnWriteArrayList<IModifierListener<IEntity>>();
	private boolean mStarted;
	protected boolean mFinished;
	private boolean mAutoUnregisterWhenFinished = true;

	protected EntityModifier(final IEntityModifierListener pEntityModifierListener) {
		if (pEntityModifierListener != null) {
			mModifierListeners.add(pEntityModifierListener);
		}
	}

	@Override
	public void addModifierListener(final IModifierListener<IEntity> pModifierListener) {
		mModifierListeners.add(pModifierListener);
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mStarted = false;
		mFinished = false;
	}

	@Override
	public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished) {
		mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}

	@Override
	public boolean isAutoUnregisterWhenFinished() {
		return mAutoUnregisterWhenFinished;
	}

	@Override
	public final float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			for (final IModifierListener<IEntity> listener : mModifierListeners) {
				listener.onModifierStarted(this, pItem);
			}
		}
		final float used = onManagedUpdate(pSecondsElapsed, pItem);
		if (mFinished) {
			for (final IModifierListener<IEntity> listener : mModifierListeners) {
				listener.onModifierFinished(this, pItem);
			}
		}
		return used;
	}

	/** Advances by up to pSecondsElapsed, sets mFinished at the end, and returns the time used. */
	protected abstract float onManagedUpdate(float pSecondsElapsed, IEntity pItem);
}
