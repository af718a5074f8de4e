/*
 * Stand-in for AndEngine's TextOptions (org.andengine): wrapping mode and width, and leading of a
 * Text. Nothing is drawn here, so the alignment is not kept.
 */
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {

	final AutoWrap mAutoWrap;
	final float mAutoWrapWidth;
	final float mLeading;

	public TextOptions(final AutoWrap pAutoWrap, final float pAutoWrapWidth, final float pLeading, final HorizontalAlign pHorizontalAlign) {
		mAutoWrap = pAutoWrap;
		mAutoWrapWidth = pAutoWrapWidth;
		mLeading = pLeading;
	}
}
