/*
 * Stand-in for AndEngine's particle lifetime initializer (org.andengine); inert.
 */
package org.andengine.entity.particle.initializer;

public class ExpireParticleInitializer<T> implements IParticleInitializer<T> {

	public ExpireParticleInitializer(final float pLifeTime) {
	}
}
