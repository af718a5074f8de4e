/*
 * Stand-in for AndEngine's EngineOptions (org.andengine): the camera the engine shows.
 */
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;

public class EngineOptions {

	private final Camera mCamera;

	public EngineOptions(final Camera pCamera) {
		mCamera = pCamera;
	}

	public Camera getCamera() {
		return mCamera;
	}
}
