/*
 * An AndEngine Sprite extended with a mutable movement Status, which starts as placed, and a
 * public fixed flag, which starts false.
 */
package com.cyvitec.colorhero;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Element extends Sprite {
	
	enum Status {
		placed, active, moving
	}
	
	public Status status = Status.placed;  

	public boolean fixed;
	
	public Element(float pX, float pY, int x, int y, 
			ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}
}
