/*
 * Stand-in for AndEngine's particle colour modifier (org.andengine); inert.
 */
package org.andengine.entity.particle.modifier;

public class ColorParticleModifier<T> implements IParticleModifier<T> {

	public ColorParticleModifier(final float pFromTime, final float pToTime, final float pFromRed, final float pToRed, final float pFromGreen, final float pToGreen, final float pFromBlue, final float pToBlue) {
	}
}
