/*
 * Stand-in for AndEngine's texture contract (org.andengine).
 */
package org.andengine.opengl.texture;

public interface ITexture {

	void load();
}
