/*
 * Stand-in for the AppBrain ad SDK's banner (com.appbrain), an ad service that is not rebuilt
 * here: an empty view where the banner would show.
 */
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AppBrainBanner extends View {

	public AppBrainBanner(final Context pContext) {
		super(pContext);
	}
}
