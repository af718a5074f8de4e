/*
 * Stand-in for AndEngine's Line (org.andengine): a shape from (x1, y1) to (x2, y2). Nothing is
 * drawn here, so only the start is kept, as the line's position.
 */
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Line extends Shape {

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX1, pY1, pVertexBufferObjectManager);
	}
}
