/*
 * Stand-in for the Google Play in-app billing helper (com.android.vending.billing), a store that
 * is not available here: every purchase is answered unpaid, later on the main thread as a store
 * would answer.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(String pSku, boolean pPurchased);
	}

	public void launchPurchaseFlow(final Activity pActivity, final String pSku, final OnIabPurchaseFinishedListener pListener) {
		Log.i("IabHelper", "purchase " + pSku + ": not paid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				pListener.onIabPurchaseFinished(pSku, false);
			}
		});
	}
}
