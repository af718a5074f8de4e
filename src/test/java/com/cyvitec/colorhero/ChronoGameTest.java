/*
 * Plays the chrono games of GameSceneChrono1 (one player, fields without a suffix) and
 * GameSceneChrono2 (two players, fields suffixed 1 and 2) through their own fields. Each test
 * reaches a game through the object behind its on-screen sprites, then reads and sets private
 * fields by reflection: clocks, targets, element lists and result texts. tick, waitFor and
 * awaitText poll in real time while running the engine in small steps. tapElement gives the target
 * a colour before tapping, so a hit or a miss can be forced. Every game found is kept in games, so
 * its timer is cancelled after each test.
 */
package com.cyvitec.colorhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.cyvitec.colorhero.StartActivity.SceneType;

/**
 * The game clocks tick on their own Timer in real time and each tick runs on the engine's update,
 * so these tests wait for ticks while the engine runs; to tap without a tick in between they
 * stand the clocks still with isPaused, as a pause does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChronoGameTest {

	/**
	 * Static, so that stopClocks can cancel the timer of every game that a test reached; those
	 * Timers would otherwise keep ticking into later tests.
	 */
	private static final List<Object> games = new ArrayList<Object>();

	@Before
	public void resetCounter() {
		// The counter is static on StartActivity, so each test starts it at 0 unless it sets
		// another value.
		StartActivity.chronoGamesCounter = 0;
	}

	@After
	public void stopClocks() {
		for (Object game : games) {
			((TimerTask) get(game, "timerTask")).cancel();
		}
		games.clear();
	}

	/**
	 * Reads a field declared on the object's own class, private or not. Any reflection error
	 * becomes an AssertionError, so the test fails and shows the cause.
	 */
	private static Object get(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Sets a clock: half is "" for one player, "1" or "2" for two. */
	private static void setClock(Object game, String half, int minutes, int seconds) {
		// The clock fields are bytes, so values go in with setByte; for example half "1", 0, 3
		// sets minutes1=0 and seconds1=3.
		try {
			Field field = game.getClass().getDeclaredField("minutes" + half);
			field.setAccessible(true);
			field.setByte(game, (byte) minutes);
			field = game.getClass().getDeclaredField("seconds" + half);
			field.setAccessible(true);
			field.setByte(game, (byte) seconds);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The running chrono game, the object behind its sprites (anonymous classes of the game). */
	private static Object game(StartActivity activity) {
		// Finds the first shown entity that is an inner class of a chrono scene; its this$0 field
		// holds the game that created it.
		for (IEntity entity : Screen.shown(activity)) {
			Class<?> type = entity.getClass().getEnclosingClass();
			if (type == GameSceneChrono1.class || type == GameSceneChrono2.class) {
				Object game = get(entity, "this$0");
				games.add(game);
				return game;
			}
		}
		throw new AssertionError("No chrono game in " + activity.currentScene);
	}

	/** The text of one of the game's Text fields, which must be on screen. */
	private static String shows(StartActivity activity, Object game, String field) {
		// Asserts the Text is attached and on screen, not only that the field exists.
		Text text = (Text) get(game, field);
		assertTrue(field + " is shown", Screen.shown(activity).contains(text));
		return text.getText().toString();
	}

	/**
	 * Waits until the clock has ticked the given times since the game began (an element enters
	 * at each), running the engine 0.7 s after each tick so that elements do not overlap.
	 */
	private static void tick(Object game, int ticks) throws InterruptedException {
		// The game's index goes up once per tick. Each 10 ms poll runs the engine 0.01 s, and a
		// new tick is followed by 0.7 s of engine time. The deadline allows 1.5 s per tick, so
		// tick(game, 2) fails after 3 s without two ticks.
		int seen = 0;
		long deadline = System.currentTimeMillis() + 1500 * ticks;
		while (seen < ticks) {
			assertTrue("the clock ticks", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			Screen.advance(0.01f);
			int index = (Integer) get(game, "index");
			if (index > seen) {
				seen = index;
				Screen.advance(0.7f);
			}
		}
	}

	private static void waitFor(Object game, String field, String expected) throws InterruptedException {
		Text text = (Text) get(game, field);
		// Up to 250 polls of 10 ms (about 2.5 s) for the Text to read the expected value, then a
		// final check that fails with both values.
		for (int i = 0; i < 250 && !expected.equals(text.getText().toString()); i++) {
			Thread.sleep(10);
			Screen.advance(0.01f);
		}
		assertEquals(expected, text.getText().toString());
	}

	/** Waits until a tick has shown the text, then lets the engine run 0.5 s. */
	private static void awaitText(StartActivity activity, String text) throws InterruptedException {
		// Polls for about 2.5 s, then runs the engine 0.5 s more, so the end screen is in place
		// before anything is read from it.
		for (int i = 0; i < 250 && !Screen.texts(activity).contains(text); i++) {
			Thread.sleep(10);
			Screen.advance(0.01f);
		}
		Screen.advance(0.5f);
		assertTrue(text + " in " + Screen.texts(activity), Screen.texts(activity).contains(text));
	}

	/**
	 * Taps the first shown element of the half that is wholly on screen and not covered by
	 * another, after giving the target its colour (right) or another one (wrong).
	 */
	@SuppressWarnings("unchecked")
	private static void tapElement(StartActivity activity, Object game, String half, boolean right) {
		Sprite target = (Sprite) get(game, "colorToFind" + half);
		List<Sprite> elements = (List<Sprite>) get(game, "elements" + half);
		// Up to 30 rounds, each followed by 0.3 s of engine time (9 s in all), for an element to
		// be attached, visible, within 0 to CAMERA_WIDTH and not under another element.
		for (int step = 0; step < 30; step++) {
			for (Sprite element : elements) {
				if (element.getParent() != null && element.isVisible() && element.getX() >= 0
						&& element.getX() + element.getWidth() <= StartActivity.CAMERA_WIDTH && !covered(element, elements)) {
					Integer colour = (Integer) element.getUserData();
					// For a hit, the target takes the element's colour index. For a miss, the
					// target moves to the next colour only when it matches: with 3 colours and an
					// element of colour 2, the target becomes (2+1)%3 = 0.
					if (right) {
						target.setUserData(colour);
					} else if (colour.equals(target.getUserData())) {
						target.setUserData((colour + 1) % ((String[]) get(game, "colors")).length);
					}
					Screen.tap(activity, element);
					return;
				}
			}
			Screen.advance(0.3f);
		}
		throw new AssertionError("No element on screen");
	}

	private static boolean covered(Sprite element, List<Sprite> elements) {
		// An element counts as covered when another attached element contains its centre, since a
		// tap there could reach the other one.
		float[] centre = Screen.center(element);
		for (Sprite other : elements) {
			if (other != element && other.getParent() != null && other.contains(centre[0], centre[1])) {
				return true;
			}
		}
		return false;
	}

	private static SharedPreferences scores(StartActivity activity) {
		return activity.getSharedPreferences("scores", Context.MODE_PRIVATE);
	}

	/**
	 * Each interstitial shown writes one AppBrain log line, so the number of lines is the number
	 * of interstitials.
	 */
	private static int interstitials() {
		return ShadowLog.getLogsForTag("AppBrain").size();
	}

	@Test
	public void onePlayerScoresLosesTimeAndSavesTheGameWhenTheClockRunsOut() throws Exception {
		StartActivity activity = Screen.start();
		new SceneManager(activity).loadTimeSelectionScene(1);
		Screen.advance(0.5f);
		Screen.tap(activity, Screen.text(activity, activity.getString(R.string.title_one_minute)));
		Screen.advance(0.5f);
		assertEquals(SceneType.CHRONO_GAME, activity.currentScene);
		Object game = game(activity);
		// Two ticks in, the one-minute clock reads 00:59; from here isPaused holds the clock still
		// while tapping.
		tick(game, 2);
		assertEquals("00:59", shows(activity, game, "time"));
		activity.isPaused = true;

		Sprite target = (Sprite) get(game, "colorToFind");
		// The target is set to black first, so the colour check after the hit proves the game gave
		// it the colour from colors for its new index.
		target.setColor(0, 0, 0);
		tapElement(activity, game, "", true);
		assertEquals("1", shows(activity, game, "score"));
		String colour = ((String[]) get(game, "colors"))[(Integer) target.getUserData()];
		assertEquals("the target has a new colour", Color.parseColor(colour), target.getColor().getARGBPackedInt());
		// A wrong tap takes 3 seconds (00:59 to 00:56) and leaves the score as it was.
		tapElement(activity, game, "", false);
		assertEquals("00:56", shows(activity, game, "time"));
		assertEquals("1", shows(activity, game, "score"));

		// With 0:01 left and the clock running again, the next tick reaches 00:00 and ends the
		// game. gamesPlayed1 and bestScore1 in the "scores" preferences carry the game's length in
		// minutes as their suffix.
		setClock(game, "", 0, 1);
		activity.isPaused = false;
		waitFor(game, "time", "00:00");
		awaitText(activity, activity.getString(R.string.text_score) + " 1");
		assertEquals(1, scores(activity).getInt("gamesPlayed1", 0));
		assertEquals(1, scores(activity).getInt("bestScore1", 0));

		Screen.tapAndWait(activity, Screen.text(activity, activity.getString(R.string.text_back_to_home)));
		assertEquals(SceneType.MAIN, activity.currentScene);
		new SceneManager(activity).loadTimeSelectionScene(1);
		Screen.advance(0.5f);
		List<String> texts = Screen.texts(activity);
		// The time choice shows each value as the next text after its label, with a leading space.
		assertEquals(" 1", texts.get(texts.indexOf(activity.getString(R.string.text_games_played)) + 1));
		assertEquals(" 1", texts.get(texts.indexOf(activity.getString(R.string.text_best_score)) + 1));
	}

	@Test
	public void aWrongTapBorrowsFromTheMinutesAndWithThreeSecondsLeftEndsTheGame() throws Exception {
		StartActivity activity = Screen.start();
		new SceneManager(activity).loadChronoGameScene1(1);
		Object game = game(activity);
		tick(game, 2);
		activity.isPaused = true;

		// At 1:01 a wrong tap borrows a minute: 61 - 3 = 58 seconds, shown as 00:58.
		setClock(game, "", 1, 1);
		tapElement(activity, game, "", false);
		assertEquals("00:58", shows(activity, game, "time"));
		activity.isPaused = false;
		// With the clock running, a tick is handed on. The wrong tap at 0:03 then goes straight to
		// 00:00 and ends the game with score 0, and the pending tick must not change the time
		// afterwards.
		Thread.sleep(1200);
		setClock(game, "", 0, 3);
		tapElement(activity, game, "", false);
		assertEquals("00:00", shows(activity, game, "time"));
		Screen.advance(0.5f);
		assertTrue(Screen.texts(activity).contains(activity.getString(R.string.text_score) + " 0"));
		assertEquals("a tick handed on before the end does not run after it", "00:00", shows(activity, game, "time"));
		assertEquals(1, scores(activity).getInt("gamesPlayed1", 0));
	}

	@Test
	public void combosOfThreeSixAndTenHitsAddOneTwoAndTenSeconds() throws Exception {
		StartActivity activity = Screen.start();
		new SceneManager(activity).loadChronoGameScene1(1);
		Object game = game(activity);
		tick(game, 2);
		activity.isPaused = true;
		// Start at 0:20. Two hits, then a miss gives 17 s and restarts the combo. In the next ten
		// hits, the 3rd adds 1 s (18), the 6th 2 s (20) and the 10th 10 s (30); the score is 2 +
		// 10 = 12.
		setClock(game, "", 0, 20);

		tapElement(activity, game, "", true);
		tapElement(activity, game, "", true);
		tapElement(activity, game, "", false);
		assertEquals("a wrong tap ends the combo", "00:17", shows(activity, game, "time"));
		String[] times = {"00:17", "00:17", "00:18", "00:18", "00:18", "00:20", "00:20", "00:20", "00:20", "00:30"};
		for (int hit = 0; hit < times.length; hit++) {
			tapElement(activity, game, "", true);
			assertEquals("after hit " + (hit + 1), times[hit], shows(activity, game, "time"));
		}
		assertEquals("12", shows(activity, game, "score"));
	}

	@Test
	public void theBonusAddsFiveSecondsCarryingIntoTheMinutes() throws Exception {
		StartActivity activity = Screen.start();
		new SceneManager(activity).loadChronoGameScene1(1);
		Object game = game(activity);
		tick(game, 1);
		// After the first tick the clock is set to 0:50, so the next ticks pass the time at which
		// the bonus mark appears, and bonus1 can be tapped.
		setClock(game, "", 0, 50);
		tick(game, 2);
		activity.isPaused = true;

		// 57 + 5 = 62 seconds, so the minute carries and the clock reads 01:02.
		setClock(game, "", 0, 57);
		Screen.tap(activity, (Sprite) get(game, "bonus1"));
		assertEquals("01:02", shows(activity, game, "time"));
	}

	@Test
	public void aBonusMarkComesAgainInAnotherMinuteAndTicksWaitForTheEngine() throws Exception {
		StartActivity activity = Screen.start();
		new SceneManager(activity).loadChronoGameScene1(2);
		Object game = game(activity);
		// In a two-minute one-player game, the bonus is added to bonuses2 when the clock passes
		// 1:20 and again at 0:40.
		setClock(game, "", 1, 20);
		waitFor(game, "time", "01:19");
		setClock(game, "", 0, 40);
		waitFor(game, "time", "00:39");
		assertEquals("1:20 and 0:40 both spawn the bonus", 2, ((List<?>) get(game, "bonuses2")).size());

		new SceneManager(activity).loadChronoGameScene2(2);
		game = game(activity);
		// Half a second of real time without running the engine must leave index at 0, because
		// ticks only take effect on the engine update.
		Thread.sleep(500);
		assertEquals("a tick changes nothing until the engine updates", 0, get(game, "index"));
		// In the two-player two-minute game, player 1's bonus marks come at 2:10 and 0:30.
		setClock(game, "1", 2, 10);
		waitFor(game, "time1", "02:09");
		setClock(game, "1", 0, 30);
		waitFor(game, "time1", "00:29");
		assertEquals("2:10 and 0:30 both spawn the bonus", 2, ((List<?>) get(game, "bonuses1")).size());
	}

	@Test
	public void restartPlaysTheSameLengthAgainAndEveryFifthGameShowsAnInterstitial() throws Exception {
		StartActivity activity = Screen.start();
		// The counter starts at 3, so this game is the fourth and shows no interstitial. Its score
		// of 0 does not beat the stored best of 3, so no new-best text appears.
		scores(activity).edit().putInt("bestScore2", 3).commit();
		StartActivity.chronoGamesCounter = 3;
		new SceneManager(activity).loadChronoGameScene1(2);
		Object game = game(activity);
		waitFor(game, "time", "02:00");
		setClock(game, "", 0, 1);
		awaitText(activity, activity.getString(R.string.text_score) + " 0");
		assertEquals(0, interstitials());
		assertFalse(Screen.texts(activity).contains(activity.getString(R.string.text_new_best_score)));

		// Restart reacts to the touch going down. It starts a new game object of the same length,
		// the fifth game, which ends with one interstitial.
		Screen.touch(activity, MotionEvent.ACTION_DOWN, Screen.center(Screen.text(activity, activity.getString(R.string.text_restart))));
		Object again = game(activity);
		assertNotSame(game, again);
		waitFor(again, "time", "02:00");
		setClock(again, "", 0, 1);
		awaitText(activity, activity.getString(R.string.text_score) + " 0");
		assertEquals(1, interstitials());

		// Both games count under the two-minute keys, the best score of 3 is kept, and no
		// one-minute key is written.
		assertEquals(2, scores(activity).getInt("gamesPlayed2", 0));
		assertEquals("the best is kept when not beaten", 3, scores(activity).getInt("bestScore2", 0));
		assertFalse(scores(activity).contains("gamesPlayed1"));
	}

	@Test
	public void twoPlayersHaveTheirOwnTargetsClocksAndScoresAndTheHigherScoreWins() throws Exception {
		StartActivity activity = Screen.start();
		new SceneManager(activity).loadTimeSelectionScene(2);
		Screen.advance(0.5f);
		Screen.tap(activity, Screen.text(activity, activity.getString(R.string.title_one_minute)));
		Screen.advance(0.5f);
		Object game = game(activity);
		tick(game, 2);
		activity.isPaused = true;

		Sprite target1 = (Sprite) get(game, "colorToFind1");
		Sprite target2 = (Sprite) get(game, "colorToFind2");
		// Player 1's hits leave player 2's target as it was, and player 2 then gets the same
		// targets player 1 had, in the same order.
		Object first2 = target2.getUserData();
		tapElement(activity, game, "1", true);
		Object after1 = target1.getUserData();
		tapElement(activity, game, "1", true);
		assertEquals("2", shows(activity, game, "score1"));
		assertEquals("0", shows(activity, game, "score2"));
		assertEquals(first2, target2.getUserData());
		tapElement(activity, game, "2", true);
		assertEquals("player 2 gets player 1's targets in turn", after1, target2.getUserData());
		tapElement(activity, game, "2", true);
		assertEquals(target1.getUserData(), target2.getUserData());
		tapElement(activity, game, "2", true);
		assertEquals("3", shows(activity, game, "score2"));

		// Player 1 runs out first, with 2 points. gameResult1 stays empty while player 2 still
		// plays, but player 1's score is shown.
		setClock(game, "1", 0, 3);
		tapElement(activity, game, "1", false);
		Screen.advance(0.5f);
		assertEquals("", ((Text) get(game, "gameResult1")).getText().toString());
		assertTrue(Screen.texts(activity).contains(activity.getString(R.string.text_score) + " 2"));

		// Player 2's clock runs out on its own. The higher score (3 against 2) wins, and player
		// 1's clock stays at 00:00.
		setClock(game, "2", 0, 2);
		activity.isPaused = false;
		waitFor(game, "time2", "00:01");
		assertEquals("00:00", shows(activity, game, "time1"));
		awaitText(activity, activity.getString(R.string.text_score) + " 3");
		assertEquals(activity.getString(R.string.text_you_lose), shows(activity, game, "gameResult1"));
		assertEquals(activity.getString(R.string.text_you_win), shows(activity, game, "gameResult2"));
	}

	@Test
	public void playerOneWinsWhenPlayerTwoFinishedFirstAndTheFifthGameShowsAnInterstitial() throws Exception {
		StartActivity activity = Screen.start();
		// With the counter at 4, this game is the fifth, so it ends with one interstitial.
		StartActivity.chronoGamesCounter = 4;
		new SceneManager(activity).loadChronoGameScene2(1);
		Object game = game(activity);
		tick(game, 2);
		activity.isPaused = true;

		// Player 2 ends first with 0 points. Player 1 then scores 1 and ends, and wins 1 to 0.
		setClock(game, "2", 0, 3);
		tapElement(activity, game, "2", false);
		tapElement(activity, game, "1", true);
		setClock(game, "1", 0, 3);
		tapElement(activity, game, "1", false);
		Screen.advance(0.5f);
		assertEquals(activity.getString(R.string.text_you_win), shows(activity, game, "gameResult1"));
		assertEquals(activity.getString(R.string.text_you_lose), shows(activity, game, "gameResult2"));
		assertEquals(1, interstitials());
	}

	@Test
	public void clocksRunningOutOnTheSameTickGiveADrawAndOneInterstitial() throws Exception {
		StartActivity activity = Screen.start();
		StartActivity.chronoGamesCounter = 4;
		new SceneManager(activity).loadChronoGameScene2(1);
		Object game = game(activity);
		tick(game, 1);
		// Both clocks at 0:01 run out on the same tick, which gives a draw on both halves, one
		// interstitial and the counter back at 0.
		setClock(game, "1", 0, 1);
		setClock(game, "2", 0, 1);

		awaitText(activity, activity.getString(R.string.text_draw));
		assertEquals(activity.getString(R.string.text_draw), shows(activity, game, "gameResult1"));
		assertEquals(activity.getString(R.string.text_draw), shows(activity, game, "gameResult2"));
		assertEquals(1, interstitials());
		assertEquals(0, StartActivity.chronoGamesCounter);
	}
}
