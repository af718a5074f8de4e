/*
 * Stand-in for AndEngine's text alignment (org.andengine).
 */
package org.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
