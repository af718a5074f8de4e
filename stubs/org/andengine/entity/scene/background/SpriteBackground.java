/*
 * Stand-in for AndEngine's SpriteBackground (org.andengine): a sprite behind a scene. Nothing is
 * drawn here.
 */
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground extends Background {

	public SpriteBackground(final Sprite pSprite) {
		super(0, 0, 0);
	}
}
