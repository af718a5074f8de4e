/*
 * Stand-in for AndEngine's rectangle particle emitter (org.andengine): the area particles would
 * come from. Particle systems are inert here, so it is only kept.
 */
package org.andengine.entity.particle.emitter;

public class RectangleParticleEmitter {

	public RectangleParticleEmitter(final float pCenterX, final float pCenterY, final float pWidth, final float pHeight) {
	}
}
