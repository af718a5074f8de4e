/*
 * Stand-in for AndEngine's SVG extension (org.andengine): opens the SVG asset, so missing art fails
 * loudly, and gives a region of the asked size. Nothing is rasterised.
 */
package org.andengine.extension.svg.opengl.texture.atlas.bitmap;

import java.io.IOException;

import android.content.Context;

import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;

public final class SVGBitmapTextureAtlasTextureRegionFactory {

	private static String sAssetBasePath = "";

	private SVGBitmapTextureAtlasTextureRegionFactory() {
	}

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static ITextureRegion createFromAsset(final BuildableBitmapTextureAtlas pBuildableBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pWidth, final int pHeight) {
		try {
			pContext.getAssets().open(sAssetBasePath + pAssetPath).close();
		} catch (final IOException e) {
			throw new IllegalArgumentException("Missing SVG asset: " + sAssetBasePath + pAssetPath, e);
		}
		return new TextureRegion(pWidth, pHeight);
	}
}
