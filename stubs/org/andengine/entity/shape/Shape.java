/*
 * Stand-in for AndEngine's Shape (org.andengine): an entity drawn with a blend function. Nothing
 * is rendered; the blend function is only kept.
 */
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Shape extends Entity {

	private int mBlendFunctionSource;
	private int mBlendFunctionDestination;

	public Shape(final float pX, final float pY, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
	}

	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination) {
		mBlendFunctionSource = pBlendFunctionSource;
		mBlendFunctionDestination = pBlendFunctionDestination;
	}
}
