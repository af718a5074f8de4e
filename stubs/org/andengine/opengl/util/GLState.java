/*
 * Stand-in for AndEngine's GL state (org.andengine): there is no renderer, so state calls do
 * nothing.
 */
package org.andengine.opengl.util;

public class GLState {

	public void enableDither() {
	}
}
