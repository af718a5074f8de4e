/*
 * Stand-in for AndEngine's Camera (org.andengine): the scene area shown on the surface, and the
 * surface size it is shown at.
 */
package org.andengine.engine.camera;

public class Camera {

	private final float mWidth;
	private final float mHeight;
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
		setSurfaceSize((int) pWidth, (int) pHeight);
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setSurfaceSize(final int pSurfaceWidth, final int pSurfaceHeight) {
		mSurfaceWidth = pSurfaceWidth;
		mSurfaceHeight = pSurfaceHeight;
	}

	public int getSurfaceWidth() {
		return mSurfaceWidth;
	}

	public int getSurfaceHeight() {
		return mSurfaceHeight;
	}
}
