/*
 * Stand-in for AndEngine's Sound (org.andengine): there is no audio device here, so playing a
 * sound logs its asset name.
 */
package org.andengine.audio.sound;

import android.util.Log;

public class Sound {

	private final String mAssetPath;

	Sound(final String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	public void play() {
		Log.i("Sound", "play " + mAssetPath);
	}
}
