/*
 * Stand-in for AndEngine's particle initializer contract (org.andengine).
 */
package org.andengine.entity.particle.initializer;

public interface IParticleInitializer<T> {
}
