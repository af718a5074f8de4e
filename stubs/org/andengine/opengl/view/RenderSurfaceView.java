/*
 * Stand-in for AndEngine's RenderSurfaceView (org.andengine): a plain view that draws nothing and
 * turns its MotionEvents into TouchEvents, scaled from the view's size to the camera's, for the
 * engine's current scene.
 */
package org.andengine.opengl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

@SuppressLint("ViewConstructor")
public class RenderSurfaceView extends View {

	private final Engine mEngine;

	public RenderSurfaceView(final Context pContext, final Engine pEngine) {
		super(pContext);
		mEngine = pEngine;
	}

	@Override
	protected void onSizeChanged(final int pWidth, final int pHeight, final int pOldWidth, final int pOldHeight) {
		super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
		mEngine.getCamera().setSurfaceSize(pWidth, pHeight);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		final Camera camera = mEngine.getCamera();
		final float scaleX = getWidth() > 0 ? camera.getWidth() / getWidth() : 1;
		final float scaleY = getHeight() > 0 ? camera.getHeight() / getHeight() : 1;
		mEngine.onTouch(new TouchEvent(pMotionEvent.getX() * scaleX, pMotionEvent.getY() * scaleY,
				pMotionEvent.getActionMasked(), pMotionEvent.getPointerId(pMotionEvent.getActionIndex())));
		return true;
	}
}
