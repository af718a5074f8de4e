package com.cyvitec.colorhero;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The drag trail: a filled polygon through the given corners, in the coordinates of its parent.
 */
public class Polygon extends Shape {

	private float[] vertexX;
	private float[] vertexY;

	public Polygon(float pX, float pY, float[] pVertexX, float[] pVertexY, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pVertexBufferObjectManager);
		updateVertices(pVertexX, pVertexY);
	}

	/**
	 * Copies the corners, so the caller may keep changing its arrays.
	 */
	public void updateVertices(float[] pVertexX, float[] pVertexY) {
		vertexX = pVertexX.clone();
		vertexY = pVertexY.clone();
	}
}
