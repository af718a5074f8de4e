/*
 * Stand-in for AndEngine's MoveModifier (org.andengine): arguments in the order fromX, toX,
 * fromY, toY; value A is x and value B is y.
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends DurationEntityModifier {

	private float mFromX;
	private float mToX;
	private float mFromY;
	private float mToY;

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY) {
		this(pDuration, pFromX, pToX, pFromY, pToY, null);
	}

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEaseFunction pEaseFunction) {
		super(pDuration, null, pEaseFunction);
		reset(pDuration, pFromX, pToX, pFromY, pToY);
	}

	/** Restarts the move with new values. */
	public void reset(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY) {
		reset();
		mDuration = pDuration;
		mFromX = pFromX;
		mToX = pToX;
		mFromY = pFromY;
		mToY = pToY;
	}

	public float getFromValueB() {
		return mFromY;
	}

	public float getToValueB() {
		return mToY;
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentage) {
		pItem.setPosition(interpolate(mFromX, mToX, pPercentage), interpolate(mFromY, mToY, pPercentage));
	}
}
