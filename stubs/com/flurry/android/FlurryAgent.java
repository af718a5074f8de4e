/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android), a remote service that is not
 * available here: each event is logged with android.util.Log under the tag "FlurryAgent".
 */
package com.flurry.android;

import java.util.Map;
import java.util.TreeMap;

import android.util.Log;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void logEvent(final String pEventName, final Map<String, String> pParameters, final boolean pTimed) {
		Log.i("FlurryAgent", pEventName + " " + new TreeMap<String, String>(pParameters) + (pTimed ? " (timed)" : ""));
	}
}
