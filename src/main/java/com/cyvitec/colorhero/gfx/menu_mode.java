/*
 * Declares three int IDs, 0 to 2, for header and mode items.
 */
package com.cyvitec.colorhero.gfx;

public interface menu_mode {

	public static final int	MENU_HEADER_SMALL_ID = 0,				
					
				MODE_ITEM_SELECTION_SMALL_ID = 1,
				MODE_ITEM_SMALL_ID = 2;
	
}
