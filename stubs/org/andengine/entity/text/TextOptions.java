/*
 * Stand-in for AndEngine's TextOptions (org.andengine): wrapping mode and width, leading and
 * alignment of a Text.
 */
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {

	final AutoWrap mAutoWrap;
	final float mAutoWrapWidth;
	final float mLeading;
	final HorizontalAlign mHorizontalAlign;

	public TextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth, final float pLeading, final HorizontalAlign pHorizontalAlign) {
		mAutoWrap = pAutoWrap;
		mAutoWrapWidth = pAutoWrapWidth;
		mLeading = pLeading;
		mHorizontalAlign = pHorizontalAlign;
	}
}
