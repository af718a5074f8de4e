/*
 * Stand-in for AndEngine's SimpleBaseGameActivity (org.andengine): creates the engine from
 * onCreateEngineOptions, shows a RenderSurfaceView, runs onCreateResources and onCreateScene and
 * shows that scene. The engine's update loop runs only while the activity is resumed.
 */
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class SimpleBaseGameActivity extends Activity {

	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private final SoundManager mSoundManager = new SoundManager();

	protected abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = new Engine(onCreateEngineOptions());
		mRenderSurfaceView = new RenderSurfaceView(this, mEngine);
		setContentView(mRenderSurfaceView);
		// Resources and the scene are made directly in onCreate here, while AndEngine makes them
		// only once the GL surface exists.
		onCreateResources();
		final Scene scene = onCreateScene();
		if (scene != null) {
			mEngine.setScene(scene);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEngine.stop();
	}

	public Engine getEngine() {
		return mEngine;
	}

	public TextureManager getTextureManager() {
		return mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return mEngine.getFontManager();
	}

	/**
	 * This SoundManager is the activity's own, where AndEngine hands back the engine's.
	 */
	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mEngine.getVertexBufferObjectManager();
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}
