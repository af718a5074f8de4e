/*
 * Stand-in for AndEngine's MoveXModifier (org.andengine).
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveXModifier extends DurationEntityModifier {

	private final float mFromX;
	private final float mToX;

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX) {
		this(pDuration, pFromX, pToX, null);
	}

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener, null);
		mFromX = pFromX;
		mToX = pToX;
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentage) {
		pItem.setPosition(interpolate(mFromX, mToX, pPercentage), pItem.getY());
	}
}
