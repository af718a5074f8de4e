/*
 * Declares three int IDs, 0 to 2, for help and options graphics.
 */
package com.cyvitec.colorhero.gfx;

public interface menu_levels {

	public static final int	HELP_TEXT_BG_SMALL_ID = 0,				
					
				OPTIONS_ITEM1_SMALL_ID = 1,
				OPTIONS_ITEM2_SMALL_ID = 2;
	
}
