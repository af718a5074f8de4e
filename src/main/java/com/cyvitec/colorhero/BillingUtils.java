package com.cyvitec.colorhero;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Purchases are kept in prefs "billing": one flag per bought sku, and any purchase turns ads off.
 */
public final class BillingUtils {

	private BillingUtils() {
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("billing", Context.MODE_PRIVATE);
	}

	public static boolean isAllLevelsUnlocked(Context context) {
		return getPrefs(context).getBoolean("unlock_all", false);
	}

	public static boolean isAdsEnabled(Context context) {
		return !getPrefs(context).getBoolean("ads_removed", false);
	}

	public static void savePurchase(Context context, String sku) {
		getPrefs(context).edit().putBoolean(sku, true).putBoolean("ads_removed", true).commit();
	}
}
