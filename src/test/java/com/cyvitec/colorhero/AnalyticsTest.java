/*
 * Checks the analytics events by reading what Robolectric's ShadowLog captured under the tag
 * "FlurryAgent". Each event is logged as its name, the parameters in braces and "(timed)". The
 * first test calls every Analytics method once and expects one log line each, in call order. The
 * second starts the game, taps SETTINGS and expects the Options screen event.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/**
	 * Collects the messages in the order they were logged, so the indexes below follow the call
	 * order.
	 */
	private static List<String> flurryEvents() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			events.add(item.msg);
		}
		return events;
	}

	@Test
	public void everyEventReachesFlurryWithItsNameAndParameters() {
		Analytics.logScreenWasDisplayedEvent("Options");
		Analytics.logModeWasSelectedEvent("Puzzle mode");
		Analytics.logPlayersNumberWasSelectedEvent("2 players");
		Analytics.logTimePeriodWasSelectedEvent("1 minute");
		Analytics.logLevelWasSelectedEvent("4");
		Analytics.logLevelPassedEvent("5");
		Analytics.logOneMinuteScoreEvent("12");
		Analytics.logTwoMinutesScoreEvent("30");
		Analytics.logHintWasUsed("2", "7");
		Analytics.logShopWasOpened("Main menu");
		Analytics.logFacebookShared("8");
		Analytics.logGiveReview("options");
		Analytics.logLikeCyviTec();

		List<String> events = flurryEvents();
		// Thirteen calls above, so exactly thirteen lines: no call logs twice or not at all.
		assertEquals(13, events.size());
		assertEquals("Screen Was Displayed {displayed screen=Options} (timed)", events.get(0));
		assertEquals("Mode Was Selected {selected mode=Puzzle mode} (timed)", events.get(1));
		assertEquals("Players Number Was Selected {selected players number=2 players} (timed)", events.get(2));
		assertEquals("Time Period Was Selected {selected time period=1 minute} (timed)", events.get(3));
		assertEquals("Level Was Selected {selected level=4} (timed)", events.get(4));
		assertEquals("Level Passed {level passed=5} (timed)", events.get(5));
		assertEquals("1 Minute Score {1 minute score=12} (timed)", events.get(6));
		assertEquals("2 Minutes Score {2 minutes score=30} (timed)", events.get(7));
		// With two parameters, the first argument is the hints balance and the second the level.
		assertEquals("Hint was used {hints balance=2, level=7} (timed)", events.get(8));
		assertEquals("Shop was opened {from screen=Main menu} (timed)", events.get(9));
		assertEquals("Facebook shared {level shared=8} (timed)", events.get(10));
		assertEquals("Review given {from=options} (timed)", events.get(11));
		assertEquals("Like Pixel Teddy {like=like} (timed)", events.get(12));
	}

	@Test
	public void theGameLogsTheScreensAPlayerOpens() {
		// This goes through the real menu, so the event must come from the scene code and not from
		// a direct call.
		StartActivity activity = Screen.start();
		Screen.tapAndWait(activity, Screen.text(activity, "SETTINGS"));

		assertTrue(flurryEvents().contains("Screen Was Displayed {displayed screen=Options} (timed)"));
	}
}
