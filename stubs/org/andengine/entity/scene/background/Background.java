/*
 * Stand-in for AndEngine's Background (org.andengine): a plain colour behind a scene. Nothing is
 * drawn here.
 */
package org.andengine.entity.scene.background;

public class Background {

	public Background(final float pRed, final float pGreen, final float pBlue) {
	}
}
