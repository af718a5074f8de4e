/*
 * Stand-in for AndEngine's TextureRegion (org.andengine).
 */
package org.andengine.opengl.texture.region;

/**
 * Holds only a size, with no texture or position.
 */
public class TextureRegion implements ITextureRegion {

	private final float mWidth;
	private final float mHeight;

	public TextureRegion(final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}
}
