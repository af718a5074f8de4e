/*
 * Stand-in for the AppBrain ad SDK (com.appbrain), an ad service that is not rebuilt here: an
 * interstitial request is only logged under the tag "AppBrain".
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class AppBrain {

	private AppBrain() {
	}

	public static void showInterstitial(final Context pContext) {
		Log.i("AppBrain", "showInterstitial");
	}
}
