/*
 * Sends named gameplay and screen events to Flurry Analytics. Each interface holds one event's
 * name and its parameter keys as constants. Each public static method builds a fresh HashMap with
 * one or two string values under those keys and passes it to the private logEvent, the only place
 * that calls FlurryAgent. Values go through unchanged, so callers choose their format: a level or
 * score arrives already as a String.
 */
package com.cyvitec.colorhero;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class Analytics {

	/**
	 * Fields in an interface are implicitly public static final, so these interfaces act as
	 * constant holders pairing an event name with its parameter key; the same pattern repeats for
	 * every event below.
	 */
	public interface EVENT_SCREEN_WAS_DISPLAYED {
		String NAME = "Screen Was Displayed";
		String KEY_DISPLAYED_SCREEN = "displayed screen";
	}

	/**
	 * Each log method allocates its own map, so no state is shared between calls; a null
	 * screenName is stored as a null value, which HashMap permits.
	 */
	public static void logScreenWasDisplayedEvent(String screenName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_SCREEN_WAS_DISPLAYED.KEY_DISPLAYED_SCREEN, screenName);
		logEvent(EVENT_SCREEN_WAS_DISPLAYED.NAME, params);
	}
	
	public interface EVENT_MODE_WAS_SELECTED {
		String NAME = "Mode Was Selected";
		String KEY_SELECTED_MODE = "selected mode";
	}

	public static void logModeWasSelectedEvent(String modeName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_MODE_WAS_SELECTED.KEY_SELECTED_MODE, modeName);
		logEvent(EVENT_MODE_WAS_SELECTED.NAME, params);
	}

	public interface EVENT_PLAYERS_NUMBER_WAS_SELECTED {
		String NAME = "Players Number Was Selected";
		String KEY_SELECTED_PLAYERS_NUMBER = "selected players number";
	}

	public static void logPlayersNumberWasSelectedEvent(String playersNumber) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_PLAYERS_NUMBER_WAS_SELECTED
				.KEY_SELECTED_PLAYERS_NUMBER, playersNumber);
		logEvent(EVENT_PLAYERS_NUMBER_WAS_SELECTED.NAME, params);
	}

	public interface EVENT_TIME_PERIOD_WAS_SELECTED {
		String NAME = "Time Period Was Selected";
		String KEY_SELECTED_TIME_PERIOD = "selected time period";
	}

	public static void logTimePeriodWasSelectedEvent(String timePeriod) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_TIME_PERIOD_WAS_SELECTED.KEY_SELECTED_TIME_PERIOD,
				timePeriod);
		logEvent(EVENT_TIME_PERIOD_WAS_SELECTED.NAME, params);
	}

	public interface EVENT_LEVEL_WAS_SELECTED {
		String NAME = "Level Was Selected";
		String KEY_SELECTED_LEVEL = "selected level";
	}

	public static void logLevelWasSelectedEvent(String level) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_LEVEL_WAS_SELECTED.KEY_SELECTED_LEVEL, level);
		logEvent(EVENT_LEVEL_WAS_SELECTED.NAME, params);
	}

	public interface EVENT_LEVEL_PASSED {
		String NAME = "Level Passed";
		String KEY_LEVEL_PASSED = "level passed";
	}

	public static void logLevelPassedEvent(String level) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_LEVEL_PASSED.KEY_LEVEL_PASSED, level);
		logEvent(EVENT_LEVEL_PASSED.NAME, params);
	}

	public interface EVENT_ONE_MINUTE_SCORE {
		String NAME = "1 Minute Score";
		String KEY_ONE_MINUTE_SCORE = "1 minute score";
	}

	/**
	 * The one- and two-minute score events differ only in their name and key strings; the score
	 * arrives preformatted as text.
	 */
	public static void logOneMinuteScoreEvent(String score) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_ONE_MINUTE_SCORE.KEY_ONE_MINUTE_SCORE, score);
		logEvent(EVENT_ONE_MINUTE_SCORE.NAME, params);
	}

	public interface EVENT_TWO_MINUTES_SCORE {
		String NAME = "2 Minutes Score";
		String KEY_TWO_MINUTE_SCORE = "2 minutes score";
	}

	public static void logTwoMinutesScoreEvent(String score) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_TWO_MINUTES_SCORE.KEY_TWO_MINUTE_SCORE, score);
		logEvent(EVENT_TWO_MINUTES_SCORE.NAME, params);
	}

	public interface EVENT_HINT_WAS_USED {
		String NAME = "Hint was used";
		String KEY_HINT_BALANCE = "hints balance";
		String KEY_LEVEL = "level";
	}

	/**
	 * The only event with two parameters, the remaining hint count and the level, both put in one
	 * map and sent as a single event.
	 */
	public static void logHintWasUsed(String hintBalance, String level) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_HINT_WAS_USED.KEY_HINT_BALANCE, hintBalance);
		params.put(EVENT_HINT_WAS_USED.KEY_LEVEL, level);
		logEvent(EVENT_HINT_WAS_USED.NAME, params);
	}

	public interface EVENT_SHOP_WAS_OPENED {
		String NAME = "Shop was opened";
		String KEY_FROM_SCREEN = "from screen";
	}

	public static void logShopWasOpened(String fromScreen) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_SHOP_WAS_OPENED.KEY_FROM_SCREEN, fromScreen);
		logEvent(EVENT_SHOP_WAS_OPENED.NAME, params);
	}

	public interface EVENT_FACEBOOK_SHARED {
		String NAME = "Facebook shared";
		String KEY_LEVEL_SHARED = "level shared";
	}

	public static void logFacebookShared(String level) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_FACEBOOK_SHARED.KEY_LEVEL_SHARED, level);
		logEvent(EVENT_FACEBOOK_SHARED.NAME, params);
	}

	public interface EVENT_GIVE_REVIEW {
		String NAME = "Review given";
		String KEY_FROM = "from";
	}

	public static void logGiveReview(String from) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_GIVE_REVIEW.KEY_FROM, from);
		logEvent(EVENT_GIVE_REVIEW.NAME, params);
	}

	public interface EVENT_PIXEL_TEDDY_LIKED {
		String NAME = "Like Pixel Teddy";
		String KEY_LIKED = "like";
	}

	/**
	 * Takes no input and always sends the literal "like" as the parameter value, under the event
	 * named in EVENT_PIXEL_TEDDY_LIKED.
	 */
	public static void logLikeCyviTec() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(EVENT_PIXEL_TEDDY_LIKED.KEY_LIKED, "like");
		logEvent(EVENT_PIXEL_TEDDY_LIKED.NAME, params);
	}

	/**
	 * The third argument true asks Flurry to record the event as timed, so every event logged
	 * through this class starts as a timed event under its name.
	 */
	private static void logEvent(String name, HashMap<String, String> params) {
		FlurryAgent.logEvent(name, params, true);
	}

}
