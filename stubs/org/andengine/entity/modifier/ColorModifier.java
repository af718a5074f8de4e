/*
 * Stand-in for AndEngine's ColorModifier (org.andengine).
 */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

public class ColorModifier extends DurationEntityModifier {

	private final Color mFromColor;
	private final Color mToColor;

	public ColorModifier(final float pDuration, final Color pFromColor, final Color pToColor) {
		super(pDuration, null, null);
		mFromColor = pFromColor;
		mToColor = pToColor;
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentage) {
		pItem.setColor(interpolate(mFromColor.getRed(), mToColor.getRed(), pPercentage),
				interpolate(mFromColor.getGreen(), mToColor.getGreen(), pPercentage),
				interpolate(mFromColor.getBlue(), mToColor.getBlue(), pPercentage));
	}
}
