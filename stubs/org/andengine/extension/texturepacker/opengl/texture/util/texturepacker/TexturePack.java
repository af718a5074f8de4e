/*
 * Stand-in for AndEngine's TexturePacker extension (org.andengine): the regions of one pack, by id.
 */
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import android.util.SparseArray;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;

public class TexturePack {

	private final SparseArray<TextureRegion> mTextureRegions = new SparseArray<TextureRegion>();

	void put(final int pId, final TextureRegion pTextureRegion) {
		mTextureRegions.put(pId, pTextureRegion);
	}

	/** Fails loudly on an id the pack does not hold. */
	public ITextureRegion get(final int pId) {
		final TextureRegion textureRegion = mTextureRegions.get(pId);
		if (textureRegion == null) {
			throw new IllegalArgumentException("No texture region " + pId);
		}
		return textureRegion;
	}
}
