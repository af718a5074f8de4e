/*
 * Stand-in for AndEngine's bitmap atlas source contract (org.andengine).
 */
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
}
