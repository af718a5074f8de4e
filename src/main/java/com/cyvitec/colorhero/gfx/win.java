/*
 * Declares two int IDs for win-screen graphics: background 0, title place 1.
 */
package com.cyvitec.colorhero.gfx;

public interface win {
	
	public static final int	
				WIN_TITLE_PLACE_ID = 1,
				WIN_BG_ID = 0;
	
}
