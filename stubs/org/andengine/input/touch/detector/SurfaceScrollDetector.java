/*
 * Stand-in for AndEngine's SurfaceScrollDetector (org.andengine): a scroll detector over the
 * whole surface.
 */
package org.andengine.input.touch.detector;

public class SurfaceScrollDetector extends ScrollDetector {

	public SurfaceScrollDetector(final IScrollDetectorListener pScrollDetectorListener) {
		super(pScrollDetectorListener);
	}
}
