/*
 * Stand-in for AndEngine's SoundManager (org.andengine): there is no audio device here, so it only
 * stands where the game hands it on.
 */
package org.andengine.audio.sound;

public class SoundManager {
}
