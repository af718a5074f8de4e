/*
 * Declares thirteen consecutive int IDs, 0 to 12, for hint, lamp, level-state, lock, navigation
 * and star graphics.
 */
package com.cyvitec.colorhero.gfx;

public interface stuff {

	public static final int	HINT_PLACE_SMALL_ID = 0,
				
				LAMP_ID = 1,
				LEVEL_LOCKED_ID = 2,
				LEVEL_OPEN_ID = 3,
				LEVEL_SOLVED_ID = 4,
				LOCK_ID = 5,
				MENU_BACK_ID = 6,
				NEXT_LEVEL_ID = 7,
				STAR_ID = 8,
				STAR_CONTOUR_ID = 9,
				STAR_MICRO_ID = 10,
				STAR_TINY_ID = 11,
				STAR_TINY_HALF_ID = 12;
	
}
