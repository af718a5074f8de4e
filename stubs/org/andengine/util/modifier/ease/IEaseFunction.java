/*
 * Stand-in for AndEngine's easing (org.andengine): maps elapsed time to a 0..1 progress.
 */
package org.andengine.util.modifier.ease;

public interface IEaseFunction {

	IEaseFunction LINEAR = new IEaseFunction() {
		@Override
		public float getPercentage(final float pSecondsElapsed, final float pDuration) {
			return pSecondsElapsed / pDuration;
		}
	};

	float getPercentage(float pSecondsElapsed, float pDuration);
}
