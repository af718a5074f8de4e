/*
 * Stand-in for AndEngine's SoundFactory (org.andengine): opens the sound asset, so a missing file
 * fails here, and gives a Sound for it.
 */
package org.andengine.audio.sound;

import java.io.IOException;

import android.content.Context;

public final class SoundFactory {

	private static String sAssetBasePath = "";

	private SoundFactory() {
	}

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		final String path = sAssetBasePath + pAssetPath;
		pContext.getAssets().open(path).close();
		return new Sound(path);
	}
}
