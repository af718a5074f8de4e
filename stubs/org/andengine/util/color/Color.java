/*
 * Stand-in for AndEngine (org.andengine), the game engine this project runs on: a plain colour
 * with the members the game calls.
 */
package org.andengine.util.color;

public class Color {

	public static final Color WHITE = new Color(1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color RED = new Color(1, 0, 0);
	public static final Color YELLOW = new Color(1, 1, 0);
	public static final int WHITE_ARGB_PACKED_INT = WHITE.getARGBPackedInt();

	private float mRed;
	private float mGreen;
	private float mBlue;
	private float mAlpha;

	public Color(final float pRed, final float pGreen, final float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		set(pRed, pGreen, pBlue, pAlpha);
	}

	public void set(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
		mAlpha = pAlpha;
	}

	public void set(final Color pColor) {
		set(pColor.mRed, pColor.mGreen, pColor.mBlue, pColor.mAlpha);
	}

	public float getRed() {
		return mRed;
	}

	public float getGreen() {
		return mGreen;
	}

	public float getBlue() {
		return mBlue;
	}

	public float getAlpha() {
		return mAlpha;
	}

	void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	/** Rounds each channel, so a colour set from r/255 packs back to exactly r. */
	public int getARGBPackedInt() {
		return (channel(mAlpha) << 24) | (channel(mRed) << 16) | (channel(mGreen) << 8) | channel(mBlue);
	}

	private static int channel(final float pValue) {
		return Math.round(Math.max(0, Math.min(1, pValue)) * 255);
	}
}
