/*
 * Stand-in for the Appnext "more apps" SDK (com.appnext.appnextsdk), an ad service that is not
 * rebuilt here: showing the app wall is only logged under the tag "Appnext".
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.util.Log;

public class Appnext {

	public Appnext(final Context pContext) {
	}

	public void showBubble() {
		Log.i("Appnext", "showBubble");
	}
}
