/*
 * Tests the shop dialog and purchase handling. The IabHelper stub answers every launched purchase
 * as unpaid on the main looper and logs "purchase <sku>: not paid", so tests that need a paid
 * purchase call activity.onIabPurchaseFinished themselves. The checks cover the hint count, the
 * ads flag from BillingUtils and interstitial requests, which the AppBrain stub logs once each.
 * Dialogs are read back with ShadowDialog.getLatestDialog.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.cyvitec.colorhero.StartActivity.SceneType;

@RunWith(RobolectricTestRunner.class)
public class ShopAndPurchasesTest {

	@Before
	public void notFromTheShop() {
		// fromShop is static, so it would carry over between tests in one JVM. Clearing it lets
		// unlockAllOpensEveryWorld expect no shop after its purchase.
		StartActivity.fromShop = false;
	}

	private static Dialog openShop(StartActivity activity) {
		// This is a plain tap with no wait, since the shop opens as an Android Dialog rather than
		// through a scene fade.
		Screen.tap(activity, Screen.text(activity, "SHOP"));
		Dialog shop = ShadowDialog.getLatestDialog();
		assertTrue(shop.isShowing());
		return shop;
	}

	private static String hintsShown(Dialog shop) {
		return ((TextView) shop.findViewById(R.id.tv_hints)).getText().toString();
	}

	@Test
	public void theStoreAnswersUnpaidAndNothingIsGranted() {
		StartActivity activity = Screen.start();
		Dialog shop = openShop(activity);
		// A fresh start shows 3 hints.
		assertEquals(activity.getString(R.string.text_total_hints, "3"), hintsShown(shop));

		shop.findViewById(R.id.btn_50_hints).performClick();
		// Runs the main looper so the stub's posted unpaid answer reaches the activity.
		Screen.advance(0.1f);

		// The first IabHelper log entry is the stub's purchase line.
		assertEquals("purchase 50_hints: not paid", ShadowLog.getLogsForTag("IabHelper").get(0).msg);
		// An unpaid answer closes the dialog, grants no hints and leaves ads on.
		assertFalse(shop.isShowing());
		assertEquals(3, activity.getHintsCount());
		assertTrue(BillingUtils.isAdsEnabled(activity));
		activity.displayInterstitialBetweenLevels();
		// With ads on, the interstitial request reaches the AppBrain stub, which logs exactly one
		// line.
		assertEquals(1, ShadowLog.getLogsForTag("AppBrain").size());
	}

	@Test
	public void aPaidAnswerGrantsThePackTurnsAdsOffAndShowsTheShopAgain() {
		StartActivity activity = Screen.start();
		// Loads the game scene so that the hint count is on screen for the check on 23.
		new SceneManager(activity).loadGameScene(0);
		openShopFromAnotherScreen(activity).findViewById(R.id.btn_20_hints).performClick();

		// Test code hands the activity the store's paid answer.
		activity.onIabPurchaseFinished("20_hints", true);

		// 3 at start plus 20 gives 23.
		assertEquals(23, activity.getHintsCount());
		assertTrue("the game's hint count shows it", Screen.texts(activity).contains("23"));
		// After a paid answer the latest dialog is a shop again, now showing 23.
		assertEquals(activity.getString(R.string.text_total_hints, "23"), hintsShown(ShadowDialog.getLatestDialog()));
		assertFalse(BillingUtils.isAdsEnabled(activity));
		activity.displayInterstitialBetweenLevels();
		// After a paid hints pack, BillingUtils reports ads off and no interstitial request is
		// logged.
		assertEquals(0, ShadowLog.getLogsForTag("AppBrain").size());

		activity.onIabPurchaseFinished("50_hints", true);
		// 23 plus 50 gives 73.
		assertEquals(73, activity.getHintsCount());
	}

	private static Dialog openShopFromAnotherScreen(StartActivity activity) {
		activity.showShopDialog();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void unlimitedHintsMakeTheShopButtonVipAndStayUnlimited() {
		StartActivity activity = Screen.start();
		activity.onIabPurchaseFinished("infinite_hints", true);
		activity.onIabPurchaseFinished("20_hints", true);
		// After infinite_hints the count is -1, and a later 20_hints purchase leaves it at -1.
		assertEquals(-1, activity.getHintsCount());

		// Reloads the menu so its shop button is rebuilt with the VIP label.
		new SceneManager(activity).loadMenuScene();
		assertTrue(Screen.texts(activity).contains("VIP"));
		Screen.tap(activity, Screen.text(activity, "VIP"));
		// Null means no dialog at all was shown in this test.
		assertEquals("VIP takes no touch", null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void unlockAllOpensEveryWorld() {
		StartActivity activity = Screen.start();
		activity.onIabPurchaseFinished("unlock_all", true);
		assertTrue(BillingUtils.isAllLevelsUnlocked(activity));
		assertEquals("not from the shop, so no shop", null, ShadowDialog.getLatestDialog());

		new SceneManager(activity).loadWorldSelectionScene();
		Screen.tapAndWait(activity, Screen.text(activity, "HARD"));
		assertEquals(SceneType.LEVEL_SELECTION, activity.currentScene);
		// HARD is world index 2; MEDIUM is 1 in WorldSelectionSceneTest.
		assertEquals(2, activity.world);
	}

	@Test
	public void selectDialogOpensTheShopAndMistakesDialogShowsTheCount() {
		StartActivity activity = Screen.start();
		activity.showSelectDialog();
		Dialog select = ShadowDialog.getLatestDialog();
		// Button01 closes the select dialog and opens the shop, which is recognised by its
		// btn_unlock_all button.
		select.findViewById(R.id.Button01).performClick();
		assertFalse(select.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_unlock_all) != null);

		activity.showMistakesDialog(4);
		Dialog mistakes = ShadowDialog.getLatestDialog();
		// The count 4 is formatted into text_mistakes.
		assertEquals(activity.getString(R.string.text_mistakes, 4), ((TextView) mistakes.findViewById(R.id.total)).getText().toString());
		mistakes.findViewById(R.id.Button).performClick();
		assertFalse(mistakes.isShowing());
	}
}
