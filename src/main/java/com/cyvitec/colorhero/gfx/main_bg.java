/*
 * Defines one int ID for the main background, value 0.
 */
package com.cyvitec.colorhero.gfx;

public interface main_bg {
	
	public static final int	MAIN_BG_SMALL_ID = 0;

}
