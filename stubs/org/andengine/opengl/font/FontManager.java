/*
 * Stand-in for AndEngine's FontManager (org.andengine): fonts need no GPU upload here, so it only
 * stands where the game hands it on.
 */
package org.andengine.opengl.font;

public class FontManager {
}
