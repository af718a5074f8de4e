/*
 * Stand-in for AndEngine's modifier contract (org.andengine): a change over time applied to an
 * item on each engine update, with listeners told when it starts and finishes.
 */
package org.andengine.util.modifier;

public interface IModifier<T> {

	float getDuration();

	boolean isFinished();

	void reset();

	void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);

	boolean isAutoUnregisterWhenFinished();

	void addModifierListener(IModifierListener<T> pModifierListener);

	/** Advances by up to pSecondsElapsed and returns the seconds it used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
