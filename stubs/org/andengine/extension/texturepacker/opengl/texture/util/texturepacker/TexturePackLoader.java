/*
 * Stand-in for AndEngine's TexturePacker extension (org.andengine): reads a pack's XML
 * (<texture file="..."><textureregion id x y width height/>...</texture>), opens the image it
 * names, and gives the regions by id. A missing asset fails loudly.
 */
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;
import android.util.Xml;

import org.andengine.opengl.texture.region.TextureRegion;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Unlike the extension, which builds a texture from the named image and keeps each region's x and
 * y, this stub only checks that the image opens and keeps each region's width and height.
 */
public class TexturePackLoader {

	private final AssetManager mAssetManager;
	private final String mAssetBasePath;

	public TexturePackLoader(final AssetManager pAssetManager, final String pAssetBasePath) {
		mAssetManager = pAssetManager;
		mAssetBasePath = pAssetBasePath;
	}

	public TexturePack loadFromAsset(final String pAssetPath) {
		final TexturePack texturePack = new TexturePack();
		try {
			final InputStream input = mAssetManager.open(mAssetBasePath + pAssetPath);
			try {
				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(input, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					if ("texture".equals(parser.getName())) {
						mAssetManager.open(mAssetBasePath + parser.getAttributeValue(null, "file")).close();
					} else if ("textureregion".equals(parser.getName())) {
						texturePack.put(Integer.parseInt(parser.getAttributeValue(null, "id")),
								new TextureRegion(Float.parseFloat(parser.getAttributeValue(null, "width")), Float.parseFloat(parser.getAttributeValue(null, "height"))));
					}
				}
			} finally {
				input.close();
			}
		} catch (final IOException e) {
			throw new IllegalArgumentException("Cannot load texture pack " + mAssetBasePath + pAssetPath, e);
		} catch (final XmlPullParserException e) {
			throw new IllegalArgumentException("Cannot parse texture pack " + mAssetBasePath + pAssetPath, e);
		}
		return texturePack;
	}
}
