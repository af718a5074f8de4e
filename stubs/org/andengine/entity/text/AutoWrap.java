/*
 * Stand-in for AndEngine's text wrapping modes (org.andengine).
 */
package org.andengine.entity.text;

public enum AutoWrap {
	NONE, WORDS
}
