/*
 * Stand-in for AndEngine's TextureManager (org.andengine): nothing is uploaded to a GPU here, so
 * it only stands where the game hands it on.
 */
package org.andengine.opengl.texture;

public class TextureManager {
}
