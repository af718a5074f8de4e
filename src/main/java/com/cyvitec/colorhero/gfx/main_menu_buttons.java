/*
 * Declares five consecutive int IDs, 0 to 4, for main-menu button graphics.
 */
package com.cyvitec.colorhero.gfx;

public interface main_menu_buttons {

	public static final int	CLOSE_BUTTON_ID = 0,
				MAIN_MENU_BUTTON_ID = 1,
				
				PLAY_BUTTON_ID = 2,
				PLAY_BUTTON_CONTOUR_ID = 3,
				
				SHOP_BUTTON_ID = 4;
	
}
