/*
 * Stand-in for AndEngine's debug logger (org.andengine): errors go to android.util.Log.
 */
package org.andengine.util.debug;

import android.util.Log;

public final class Debug {

	private Debug() {
	}

	public static void e(final Throwable pThrowable) {
		Log.e("AndEngine", "error", pThrowable);
	}
}
