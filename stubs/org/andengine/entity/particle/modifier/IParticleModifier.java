/*
 * Stand-in for AndEngine's particle modifier contract (org.andengine).
 */
package org.andengine.entity.particle.modifier;

public interface IParticleModifier<T> {
}
