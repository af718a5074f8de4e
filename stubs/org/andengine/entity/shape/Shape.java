/*
 * Stand-in for AndEngine's Shape (org.andengine): an entity drawn with a blend function. Nothing is
 * rendered here, so the blend function is not kept.
 */
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Shape extends Entity {

	public Shape(final float pX, final float pY, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
	}

	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
	}
}
