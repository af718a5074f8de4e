/*
 * Stand-in for AndEngine's texture region contract (org.andengine): the part of a texture a
 * sprite shows, by its size.
 */
package org.andengine.opengl.texture.region;

public interface ITextureRegion {

	float getWidth();

	float getHeight();
}
