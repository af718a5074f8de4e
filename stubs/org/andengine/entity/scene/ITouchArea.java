/*
 * Stand-in for AndEngine's touch area contract (org.andengine): contains() takes scene
 * coordinates, onAreaTouched() gets the event with the area's local coordinates.
 */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea {

	boolean contains(float pX, float pY);

	float[] convertSceneToLocalCoordinates(float pX, float pY);

	boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
