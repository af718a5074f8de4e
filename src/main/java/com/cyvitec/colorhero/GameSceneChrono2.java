/*
 * Runs a two-player, split-screen timed colour hunt. Player 1 plays the lower half and player 2
 * the upper half, whose labels are rotated 180 degrees, and each taps moving squares whose colour
 * matches the swatch in their own strip. The constructor sets both clocks and loads textures.
 * showScene builds the fixed layout and calls initScene, which creates eight mirrored sprite pairs
 * with their MoveModifiers and starts a one-second TimerTask. Each tick attaches one pair until
 * all are in, spawns time bonuses, restarts finished moves and counts both clocks down, while taps
 * add or remove seconds. When both clocks have reached zero the timer is cancelled and the two
 * scores are compared.
 */
package com.cyvitec.colorhero;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL11;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.svg.opengl.texture.atlas.bitmap.SVGBitmapTextureAtlasTextureRegionFactory;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.IModifier.IModifierListener;

/**
 * The constructor only prepares state and textures; nothing is drawn or timed until showScene
 * builds the scene and, through initScene, schedules the timer.
 */
public class GameSceneChrono2 {
	private StartActivity base;
	private SceneManager sm;
	private Scene scene;
	/**
	 * The one random source used for target colours, element colours and the y positions of every
	 * path.
	 */
	private Random r;
	private VertexBufferObjectManager mVertexBufferObjectManager;

	/**
	 * Side length in pixels of every square sprite, set to 15% of the camera width; the SVGs are
	 * rendered at this size too.
	 */
	private int itemSize;
	/**
	 * gapTop and gapBottom are always equal, 1.2 item sizes, and give the height of the strips
	 * that hold each player's swatch, clock and score.
	 */
	private int gapTop;
	private int gapBottom;
	private int CAMERA_WIDTH;
	private int CAMERA_HEIGHT;

	/**
	 * The user data of each swatch holds the index into colors that its player must tap; element
	 * taps compare their own user data against it.
	 */
	private Sprite colorToFind1;
	private Sprite colorToFind2;
	private Text time1;
	private Text time2;
	private Text score1;
	private Text score2;

	/**
	 * Index i in elements1, elements2, moves1 and moves2 always refers to the same pair, and each
	 * sprite's tag is i so that modifier listeners can find the matching entries.
	 */
	private List<Sprite> elements1 = new ArrayList<Sprite>();
	private List<Sprite> elements2 = new ArrayList<Sprite>();
	
	private List<MoveModifier> moves1 = new ArrayList<MoveModifier>();
	private List<MoveModifier> moves2 = new ArrayList<MoveModifier>();
	
	private final int count = 8;
	private String[] colors = {"#ff0000", "#ff00cc", "#cc00ff",
							   "#9900ff", "#0000ff", "#00ccff",
							   "#00ffff", "#00ffcc", "#00ff66",
							   "#99ff00", "#ffff00", "#ffcc00",
							   "#ff9900", "#ff6600" };
	/**
	 * Colour indices currently carried by the pairs; it never holds more than count entries, so
	 * with 14 colours getRandomColor always finds a free one.
	 */
	private HashSet<Integer> activeColors = new HashSet<Integer>();

	/**
	 * Seconds a sprite takes to cross the screen on its first pass; minDuration is the lower bound
	 * that later, shortened passes stop at.
	 */
	private final float startDuration = 4.3f;
	private final float minDuration = 1.5f;
	/**
	 * Number of pairs already attached to the scene; once it reaches count, every finished
	 * crossing makes the next one shorter.
	 */
	private int index;
	private Sprite bonus1;
	private ITextureRegion bonus1TextureRegion;

	TimerTask timerTask;
	private List<Integer> bonuses1 = new ArrayList<Integer>();
	private List<Integer> bonuses2 = new ArrayList<Integer>();
	// target colours shared by both players, so the trailing player gets the same sequence
	private List<Integer> stackOfColors = new ArrayList<Integer>();

	private Text comboText1;
	private Text comboText2;
	private ITextureRegion itemTextureRegion;
	/**
	 * Per-player clock, kept as minutes and seconds with seconds held in 0..59 by the carry and
	 * borrow code.
	 */
	byte minutes1, minutes2, seconds1, seconds2;
	private Text wrongText1;
	private Sprite bonus2;
	private Text wrongText2;
	/**
	 * Correct taps by each player, which is also that player's read position in stackOfColors.
	 */
	private int pointsCounter1;
	private int pointsCounter2;
	private Text gameResult1;
	private Text gameResult2;
	/**
	 * Consecutive correct taps since the last wrong tap, or since the streak last reached 15.
	 */
	private int combo1;
	private int combo2;
	/**
	 * Set by levelComplete1 or levelComplete2; it stops that player's clock, and once both are set
	 * the game ends.
	 */
	private boolean player1IsOver;
	private boolean player2IsOver;
	/**
	 * Factor applied to the crossing time after each pass once all pairs are attached.
	 */
	private float timeDelta;
	private boolean blackTheme;


	/**
	 * min is the game length in minutes. A 1-minute game uses 0.94 as the speed-up factor and any
	 * other length uses 0.97, so short games speed up faster.
	 */
	public GameSceneChrono2(StartActivity base, SceneManager sm, byte min) {
		this.base = base;
		this.sm = sm;
		r = new Random();
		mVertexBufferObjectManager = base.getVertexBufferObjectManager();
		CAMERA_WIDTH = StartActivity.CAMERA_WIDTH;
		CAMERA_HEIGHT = StartActivity.CAMERA_HEIGHT;
		// For a 480-pixel-wide camera, itemSize is 72 and both gaps are (int)(72 * 1.2) = 86.
		itemSize = (int) (CAMERA_WIDTH * 0.15f);
		gapBottom = (int) (itemSize * 1.2f);
		gapTop = gapBottom;

		minutes1 = min;
		minutes2 = min;
		// Seconds start at 1 because the first timer tick runs at once and brings the clock down
		// to min:00.
		seconds1 = 1;
		seconds2 = 1;
		pointsCounter1 = 0;
		pointsCounter2 = 0;
		combo1 = 0;
		combo2 = 0;
		player1IsOver = false;
		player2IsOver = false;
		if (min == 1) timeDelta = 0.94f;
		else timeDelta = 0.97f;
		// The "blackTheme" entry in the "options" preferences chooses a pure black background
		// instead of dark grey.
		SharedPreferences settings = base.getSharedPreferences("options", Context.MODE_PRIVATE);
		blackTheme = settings.getBoolean("blackTheme", false);

		// Must come after itemSize is set, because the SVGs are rasterised at that size.
		loadGraphics();
	}

	/**
	 * Call once after construction. It creates the scene, the three divider lines, the shared
	 * first target, the clocks, the scores and the two bonus sprites, then calls initScene and
	 * hands the scene to the engine.
	 */
	public void showScene() {
		scene = new Scene();

		if (blackTheme) scene.setBackground(new Background(0f, 0f, 0f)); 
		else scene.setBackground(new Background(0.2f, 0.2f, 0.2f));

		// The centre line splits the two halves; line1 and line2 mark the edges of the bottom and
		// top strips.
		Line line = new Line(0, CAMERA_HEIGHT / 2, CAMERA_WIDTH, CAMERA_HEIGHT / 2, mVertexBufferObjectManager);
		scene.attachChild(line);
		Line line1 = new Line(0, CAMERA_HEIGHT - gapBottom, CAMERA_WIDTH, CAMERA_HEIGHT - gapBottom, mVertexBufferObjectManager);
		scene.attachChild(line1); 
		Line line2 = new Line(0, gapTop, CAMERA_WIDTH, gapTop, mVertexBufferObjectManager);
		scene.attachChild(line2);

		// The swatch is centred horizontally and sits vertically centred inside the bottom strip.
		colorToFind1 = new Sprite((CAMERA_WIDTH - itemSize) / 2, CAMERA_HEIGHT - gapBottom + (gapBottom - itemSize) / 2, itemTextureRegion, mVertexBufferObjectManager);
		// Both players start from the same random target. That first target is not stored in
		// stackOfColors, so stack entry k is the target shown after the (k+1)th hit.
		int colorIndex = r.nextInt(colors.length);
		int color = Color.parseColor(colors[colorIndex]);
		colorToFind1.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
		colorToFind1.setUserData(colorIndex);
		scene.attachChild(colorToFind1);

		colorToFind2 = new Sprite((CAMERA_WIDTH - itemSize) / 2, (gapTop - itemSize) / 2, itemTextureRegion, mVertexBufferObjectManager);
		colorToFind2.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
		colorToFind2.setUserData(colorIndex);
		scene.attachChild(colorToFind2);

		// The string passed to the constructor sets the label's glyph capacity at 11 characters,
		// enough for "mm:ss". The label shows "01:00" whatever the game length until the first
		// tick writes the real time.
		time1 = new Text(0, 0, base.winFont, "0123456789:", mVertexBufferObjectManager);
		time1.setColor(1f, 1f, 1f);
		time1.setText("01:00");
		time1.setPosition(CAMERA_WIDTH - time1.getWidth() * 1.2f, CAMERA_HEIGHT - gapBottom + (gapBottom - time1.getHeight()) / 2);
		scene.attachChild(time1);

		time2 = new Text(0, 0, base.winFont, "0123456789:", mVertexBufferObjectManager);
		time2.setColor(1f, 1f, 1f);
		time2.setText("01:00");
		time2.setPosition(time2.getWidth() * 0.2f, (gapBottom - time2.getHeight()) / 2);
		// Player 2's labels are rotated so they read upright from the opposite side of the device.
		time2.setRotation(180f);
		scene.attachChild(time2);

		score1 = new Text(0, 0, base.winFont, "0123456789", mVertexBufferObjectManager);
		score1.setColor(1f, 1f, 1f);
		score1.setText("0");
		score1.setPosition(time1.getWidth() * 0.2f, CAMERA_HEIGHT - gapBottom + (gapBottom - time1.getHeight()) / 2);
		scene.attachChild(score1);

		score2 = new Text(0, 0, base.winFont, "0123456789", mVertexBufferObjectManager);
		score2.setColor(1f, 1f, 1f);
		score2.setText("0");
		score2.setPosition(CAMERA_WIDTH - time2.getWidth() * 0.35f, (gapBottom - time2.getHeight()) / 2);
		score2.setRotation(180f);
		scene.attachChild(score2);

		// The bonus waits off-screen at x = -itemSize and is not a touch area until the timer
		// spawns it.
		bonus1 = new Sprite(-itemSize, 0, bonus1TextureRegion, mVertexBufferObjectManager) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					// Adds 5 seconds and carries into minutes, for example 0:57 becomes 1:02 and
					// 0:55 becomes 1:00.
					if (seconds1 == 59) {
						minutes1++;
						seconds1 = 4;
					} else if (seconds1 == 58) {
						minutes1++;
						seconds1 = 3;
					} else if (seconds1 == 57) {
						minutes1++;
						seconds1 = 2;
					} else if (seconds1 == 56) {
						minutes1++;
						seconds1 = 1;
					} else if (seconds1 == 55) {
						minutes1++;
						seconds1 = 0;
					} else {
						seconds1 += 5;
					}
					String min = Integer.toString(minutes1);
					String sec = Integer.toString(seconds1);
					if (minutes1 < 10) min = "0" + min;
					if (seconds1 < 10) sec = "0" + sec;
					time1.setText(min + ":" + sec);
					// Unregistering means one spawned bonus gives at most one +5; the next spawn
					// registers it again.
					scene.unregisterTouchArea(bonus1);
					selectEffect2(this);
				}
				return true;
			}
		};
		scene.attachChild(bonus1);
		
		// Same as bonus1 but for player 2's clock; it receives its 180-degree rotation each time
		// the timer spawns it.
		bonus2 = new Sprite(-itemSize, 0, bonus1TextureRegion, mVertexBufferObjectManager) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (seconds2 == 59) {
						minutes2++;
						seconds2 = 4;
					} else if (seconds2 == 58) {
						minutes2++;
						seconds2 = 3;
					} else if (seconds2 == 57) {
						minutes2++;
						seconds2 = 2;
					} else if (seconds2 == 56) {
						minutes2++;
						seconds2 = 1;
					} else if (seconds2 == 55) {
						minutes2++;
						seconds2 = 0;
					} else {
						seconds2 += 5;
					}
					String min = Integer.toString(minutes2);
					String sec = Integer.toString(seconds2);
					if (minutes2 < 10) min = "0" + min;
					if (seconds2 < 10) sec = "0" + sec;
					time2.setText(min + ":" + sec);
					scene.unregisterTouchArea(bonus2);
					selectEffect2(this);
				}
				return true;
			}
		};
		scene.attachChild(bonus2);

		initScene();

		// Touch areas are tried from the front. Every handler here returns true, so a tap on
		// overlapping sprites is handled only by the first area that takes it.
		scene.setOnAreaTouchTraversalFrontToBack();
		scene.setOnSceneTouchListenerBindingOnActionDownEnabled(true);
		base.getEngine().setScene(scene);
	}

	/**
	 * Creates the count mirrored pairs and their moves, then starts the one-second timer. The
	 * sprites are only created here; the timer attaches them one at a time.
	 */
	private void initScene() {
		for(int i = 0; i < count; i++) {
			// The y range stays inside the lower play area. For a height of 800 with gap 86 and
			// item 72, nextInt(242) + 400 gives 400..641, and 641 + 72 is still above the bottom
			// strip at 714.
			int startY = r.nextInt(CAMERA_HEIGHT / 2 - gapTop - itemSize) + CAMERA_HEIGHT / 2;
			int endY = r.nextInt(CAMERA_HEIGHT / 2 - gapTop - itemSize) + CAMERA_HEIGHT / 2;
			final Sprite element1 = new Sprite(CAMERA_WIDTH, startY, itemTextureRegion, mVertexBufferObjectManager) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
						// Both user data values are Integer colour indices, so equals compares the
						// colours by value.
						if (getUserData().equals(colorToFind1.getUserData())) {
							int colorIndex;
							// The leading or tied player draws a fresh target and appends it, and
							// the trailing player replays the leader's sequence. For example, if
							// player 1 has 5 hits and player 2 has 2, player 2's next hit reads
							// stackOfColors.get(2). The stack size therefore always equals the
							// larger of the two counters.
							if (pointsCounter1 >= pointsCounter2) {
								colorIndex = r.nextInt(colors.length);
								stackOfColors.add(colorIndex);
								pointsCounter1++;
							}
							else {
								colorIndex = stackOfColors.get(pointsCounter1++);
							}
							int color = Color.parseColor(colors[colorIndex]);
							colorToFind1.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
							colorToFind1.setUserData(colorIndex);

							// The tapped sprite is hidden behind a fading copy, while the swatch
							// only pulses and stays visible.
							selectEffect(this, true);
							selectEffect(colorToFind1, false);

							// The score is read back from its label; it moves in step with
							// pointsCounter1.
							int currentScore = Integer.parseInt(score1.getText().toString());
							score1.setText(String.valueOf(++currentScore));									

							// Time rewards for a streak: at 3 hits +1 s, at 6 hits +2 s, at 10
							// hits +10 s, and at 15 hits +15 s before the streak resets, giving 28
							// seconds per full streak.
							combo1++;
							if (combo1 == 15) {
								plus15_1();
								showCombo1(this.getColor(), this.getX(), this.getY());
								combo1 = 0;
							}
							else if (combo1 == 10) {
								plusTen1();
								showCombo1(this.getColor(), this.getX(), this.getY());
							}
							else if (combo1 == 6) {
								plusTwo1();
								showCombo1(this.getColor(), this.getX(), this.getY());
							}
							else if (combo1 == 3) {
								plusOne1();
								showCombo1(this.getColor(), this.getX(), this.getY());
							}
						}
						else {
							// A wrong tap ends the streak and costs 3 seconds.
							combo1 = 0;
							selectEffect(this, true);

							showWrong1(this.getColor(), this.getX(), this.getY());

							if (minutes1 == 0 && seconds1 == 0) levelComplete1();
							else if (minutes1 == 0 && seconds1 <= 3) {
								minutes1 = 0;
								seconds1 = 0;
								levelComplete1();
							}
							else {
								// Borrows a minute when the seconds would drop below zero, for
								// example 1:01 becomes 0:58.
								if (seconds1 == 0) {minutes1--; seconds1 = 57;}
								else if (seconds1 == 1) {minutes1--; seconds1 = 58;}
								else if (seconds1 == 2) {minutes1--; seconds1 = 59;}
								else seconds1 -= 3;
							}
							String min = Integer.toString(minutes1);
							String sec = Integer.toString(seconds1);
							if (minutes1 < 10) min = "0" + min;
							if (seconds1 < 10) sec = "0" + sec;
							time1.setText(min + ":" + sec);
						}
					}
					return true;
				}
			};
			// Player 2's copy of the pair. The same startY is passed here, but its move places it
			// on the mapped path in the top half.
			final Sprite element2 = new Sprite(CAMERA_WIDTH, startY, itemTextureRegion, mVertexBufferObjectManager) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
						if (getUserData().equals(colorToFind2.getUserData())) {
							int colorIndex;
							if (pointsCounter2 >= pointsCounter1) {
								colorIndex = r.nextInt(colors.length);
								stackOfColors.add(colorIndex);
								pointsCounter2++;
							}
							else {
								colorIndex = stackOfColors.get(pointsCounter2++);
							}
							int color = Color.parseColor(colors[colorIndex]);
							colorToFind2.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
							colorToFind2.setUserData(colorIndex);
							
							selectEffect(this, true);
							selectEffect(colorToFind2, false);

							int currentScore = Integer.parseInt(score2.getText().toString());
							score2.setText(String.valueOf(++currentScore));
							// At 10 the score becomes two digits wide, so the rotated label is
							// moved from 0.35 to 0.5 of the clock's width away from the right
							// edge.
							if (currentScore == 10) score2.setPosition(CAMERA_WIDTH - time2.getWidth() * 0.5f, (gapBottom - time2.getHeight()) / 2);

							combo2++;
							if (combo2 == 15) {
								plus15_2();
								showCombo2(this.getColor(), this.getX(), this.getY());
								combo2 = 0;
							}
							if (combo2 == 10) {
								plusTen2();
								showCombo2(this.getColor(), this.getX(), this.getY());
							}
							else if (combo2 == 6) {
								plusTwo2();
								showCombo2(this.getColor(), this.getX(), this.getY());
							}
							else if (combo2 == 3) {
								plusOne2();
								showCombo2(this.getColor(), this.getX(), this.getY());
							}
						}
						else {
							combo2 = 0;
							selectEffect(this, true);

							showWrong2(this.getColor(), this.getX(), this.getY());

							if (minutes2 == 0 && seconds2 == 0) levelComplete2();
							else if (minutes2 == 0 && seconds2 <= 3) {
								minutes2 = 0;
								seconds2 = 0;
								levelComplete2();
							}
							else {
								if (seconds2 == 0) {minutes2--; seconds2 = 57;}
								else if (seconds2 == 1) {minutes2--; seconds2 = 58;}
								else if (seconds2 == 2) {minutes2--; seconds2 = 59;}
								else seconds2 -= 3;
							}
							String min = Integer.toString(minutes2);
							String sec = Integer.toString(seconds2);
							if (minutes2 < 10) min = "0" + min;
							if (seconds2 < 10) sec = "0" + sec;
							time2.setText(min + ":" + sec);
						}
					}
					return true;
				}
			};

			// Moves the sprite from the right edge to just past the left edge, from startY to
			// endY, over startDuration seconds.
			final MoveModifier move1 = new MoveModifier(startDuration, CAMERA_WIDTH, -itemSize, startY, endY);
			move1.addModifierListener(new IModifierListener<IEntity>() {
				public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {}

				// When player 1's copy finishes, pair i gets a new colour, a new path and a
				// possibly shorter duration. Player 2's copy is reset with the same values so both
				// halves stay in step.
				public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {
					elements1.get(pModifiedObject.getTag()).reset();
					int colorIndex = getRandomColor();
					int color = Color.parseColor(colors[colorIndex]);
					// The new index is added before the old one is removed. It cannot equal the
					// old one, because the old one was still in the set when getRandomColor chose,
					// so the set size stays the same.
					activeColors.add(colorIndex);
					activeColors.remove(elements1.get(pModifiedObject.getTag()).getUserData());
					elements1.get(pModifiedObject.getTag()).setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
					elements1.get(pModifiedObject.getTag()).setUserData(colorIndex);
					int startY = r.nextInt(CAMERA_HEIGHT / 2 - gapTop - itemSize) + CAMERA_HEIGHT / 2;
					int endY = r.nextInt(CAMERA_HEIGHT / 2 - gapTop - itemSize) + CAMERA_HEIGHT / 2;
					float duration = pModifier.getDuration();
					// The speed-up starts only after all pairs are attached. In a 1-minute game
					// the crossing time goes 4.3, 4.042, 3.799 and so on, and never drops below
					// 1.5 seconds.
					if (index >= count) {
						duration = duration * timeDelta;
					}
					if (duration < minDuration) duration = minDuration;
					moves1.get(pModifiedObject.getTag()).reset(duration, CAMERA_WIDTH, -itemSize, startY, endY);
					elements2.get(pModifiedObject.getTag()).reset();
					elements2.get(pModifiedObject.getTag()).setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
					elements2.get(pModifiedObject.getTag()).setUserData(colorIndex);
					// Maps a bottom-half y to the top half by subtracting half the height and
					// adding gapTop; with 800 and 86, y 400 becomes 86.
					moves2.get(pModifiedObject.getTag()).reset(duration, CAMERA_WIDTH, -itemSize, startY - CAMERA_HEIGHT / 2 + gapTop, endY - CAMERA_HEIGHT / 2 + gapTop);
				}
			});

			// The same conversion as in the listener, so player 2's first path mirrors player 1's.
			startY = startY - CAMERA_HEIGHT / 2 + gapTop;
			endY = endY - CAMERA_HEIGHT / 2 + gapTop;
			final MoveModifier move2 = new MoveModifier(startDuration, CAMERA_WIDTH, -itemSize, startY, endY);
			move2.addModifierListener(new IModifierListener<IEntity>() {
				public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {}

				// When player 2's copy finishes on its own, it copies the colour, duration and y
				// endpoints (value B) that player 1's copy of pair i currently has.
				public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {
					elements2.get(pModifiedObject.getTag()).reset();
					elements2.get(pModifiedObject.getTag()).setColor(elements1.get(pModifiedObject.getTag()).getColor());
					elements2.get(pModifiedObject.getTag()).setUserData(elements1.get(pModifiedObject.getTag()).getUserData());
					moves2.get(pModifiedObject.getTag()).reset(moves1.get(pModifiedObject.getTag()).getDuration(), CAMERA_WIDTH, -itemSize, moves1.get(pModifiedObject.getTag()).getFromValueB(), moves1.get(pModifiedObject.getTag()).getToValueB());
				}
			});

			// Initial colours are drawn through activeColors as well, so the eight pairs start
			// with eight different colours.
			int colorIndex = getRandomColor();
			int color = Color.parseColor(colors[colorIndex]);
			activeColors.add(colorIndex);

			element1.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
			element1.setTag(i);
			element1.setUserData(colorIndex);
			element2.setColor(Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f);
			element2.setTag(i);
			element2.setUserData(colorIndex);

			elements1.add(element1);
			moves1.add(move1);
			// The modifiers are registered now, but the sprites join the scene only when the timer
			// attaches them.
			elements1.get(i).registerEntityModifier(moves1.get(i));
			elements2.add(element2);
			moves2.add(move2);
			elements2.get(i).registerEntityModifier(moves2.get(i));
		}
		
		// This runs every second on a Timer thread and does nothing while the activity is paused.
		// The tick itself is handed to the update thread, where the touches that change the clocks
		// and the scene run too.
		final Timer timer = new Timer();
		timerTask = new TimerTask() {
			// Cancelling the task ends the Timer's thread too.
			@Override
			public boolean cancel() {
				timer.cancel();
				return super.cancel();
			}

			@Override
			public void run() {
				// isPaused is read from the activity; while it is true the tick is skipped, so
				// neither clock moves.
				if (base.isPaused != true) {
					base.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
					// A bonus spawns when a clock shows :50, :30 or :10. The key
					// minutes*60+seconds records moments already used, so a moment reached again
					// after time is added does not spawn another; 1:50 keys 110 and 0:50 keys 50.
					if (seconds1 == 50 || seconds1 == 30 || seconds1 == 10) {
						Integer i = minutes1 * 60 + seconds1;
						if (!bonuses1.contains(i)) {
							bonuses1.add(i);
							bonus1.reset();
							int startY = r.nextInt(CAMERA_HEIGHT / 2 - gapTop - itemSize) + CAMERA_HEIGHT / 2;
							int endY = r.nextInt(CAMERA_HEIGHT / 2 - gapTop - itemSize) + CAMERA_HEIGHT / 2;
							// The bonus crosses in half the current duration of pair 0's move, so
							// it speeds up along with the pairs.
							MoveModifier move = new MoveModifier(moves1.get(0).getDuration() * 0.5f, CAMERA_WIDTH, -itemSize, startY, endY);
							bonus1.registerEntityModifier(move);
							scene.registerTouchArea(bonus1);
						}
					}

					if (seconds2 == 50 || seconds2 == 30 || seconds2 == 10) {
						Integer i = minutes2 * 60 + seconds2;
						if (!bonuses2.contains(i)) {
							bonuses2.add(i);
							bonus2.reset();
							bonus2.setRotation(180f);
							int startY = r.nextInt(CAMERA_HEIGHT / 2 - gapTop - itemSize) + CAMERA_HEIGHT / 2;
							int endY = r.nextInt(CAMERA_HEIGHT / 2 - gapTop - itemSize) + CAMERA_HEIGHT / 2;
							// The same top-half mapping as the elements, so player 2's bonus runs
							// in the upper half.
							MoveModifier move = new MoveModifier(moves2.get(0).getDuration() * 0.5f, CAMERA_WIDTH, -itemSize, startY - CAMERA_HEIGHT / 2 + gapTop, endY - CAMERA_HEIGHT / 2 + gapTop);
							bonus2.registerEntityModifier(move);
							scene.registerTouchArea(bonus2);
						}
					}

					// One pair joins per tick. The first tick runs at once, so the eight pairs
					// enter one second apart.
					if (index < count) {
						scene.attachChild(elements1.get(index));
						scene.registerTouchArea(elements1.get(index));
						scene.attachChild(elements2.get(index));
						scene.registerTouchArea(elements2.get(index++));
					}

					// Any move that reports finished is registered again on its sprite.
					for (int j = 0; j < count; j++) {
						if (moves1.get(j).isFinished()) elements1.get(j).registerEntityModifier(moves1.get(j));
						if (moves2.get(j).isFinished()) elements2.get(j).registerEntityModifier(moves2.get(j));
					}
					

					// Counts down with a borrow, so 1:00 becomes 0:59. A player who has finished
					// keeps a frozen clock.
					if (player1IsOver == false) {
						if (seconds1 == 0) {
							minutes1--;
							seconds1 = 59;
						}
						else {
							seconds1--;
						}
						String min = Integer.toString(minutes1);
						String sec = Integer.toString(seconds1);
						if (minutes1 < 10) min = "0" + min;
						if (seconds1 < 10) sec = "0" + sec;
						time1.setText(min + ":" + sec);	
						// Reaching 0:00 by normal countdown ends that player's game.
						if (minutes1 == 0 && seconds1 == 0) {
							levelComplete1();
						}
					}
					
					if (player2IsOver == false) {
						if (seconds2 == 0) {
							minutes2--;
							seconds2 = 59;
						}
						else {
							seconds2--;
						}
						String min = Integer.toString(minutes2);
						String sec = Integer.toString(seconds2);
						if (minutes2 < 10) min = "0" + min;
						if (seconds2 < 10) sec = "0" + sec;
						time2.setText(min + ":" + sec);
						if (minutes2 == 0 && seconds2 == 0) {
							levelComplete2();
						}
					}
					}
					});
				}
			}
		};
		// index must be zero before scheduling, because a delay of 0 lets the first tick run
		// immediately.
		index = 0;
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Rasterises item.svg and bonus1.svg from gfx/ into two atlases, each exactly one itemSize
	 * square. A failed atlas build is only logged with Debug.e, and construction continues.
	 */
	private void loadGraphics() {
		BuildableBitmapTextureAtlas itemAtlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		SVGBitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		itemTextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, base, "item.svg", itemSize, itemSize);

		try {
			itemAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
			itemAtlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		BuildableBitmapTextureAtlas bonus1Atlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		bonus1TextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(bonus1Atlas, base, "bonus1.svg", itemSize, itemSize);

		try {
			bonus1Atlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
			bonus1Atlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}
	}

	/**
	 * Draws indices until one is not in activeColors. The loop ends because at most 8 of the 14
	 * indices are ever in the set.
	 */
	int getRandomColor() {
		int random = r.nextInt(colors.length);
		while(activeColors.contains(random)) {
			random = r.nextInt(colors.length);
		}
		return random;
	}

	/**
	 * Places a copy of element at its position that grows to 1.5 times and fades out over 0.3 s,
	 * then removes itself. When gone is true, the original sprite is also hidden.
	 */
	private void selectEffect(final Sprite element, boolean gone) {
		final Sprite clone = new Sprite(element.getX(), element.getY(), itemTextureRegion, mVertexBufferObjectManager);
		clone.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		element.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		clone.setColor(element.getColor());
		// The copy is attached to the element's parent, so element must already be in the scene.
		element.getParent().attachChild(clone);
		ScaleModifier scale = new ScaleModifier(0.3f, 1, 1.5f);
		AlphaModifier alpha = new AlphaModifier(0.3f, 1, 0);
		ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
		modifier.addModifierListener(new IModifierListener<IEntity>() {
			public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {}

			public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {
				// Detaching is posted to the update thread rather than done inside the modifier
				// callback.
				base.runOnUpdateThread(new Runnable() {
					@Override public void run() {
						clone.getParent().detachChild(clone);
					}
				});
			}
		});
		clone.registerEntityModifier(modifier);
		if (gone) {
			element.setVisible(false);
			element.registerEntityModifier(alpha);
		}
	}

	/**
	 * Uses a single reusable label. On reuse it is reset and detached before being attached again,
	 * so a quick second mistake restarts the same label instead of stacking a new one.
	 */
	private void showWrong1(org.andengine.util.color.Color color, float x, float y) {
		if (wrongText1 == null) wrongText1 = new Text(0, 0, base.winFont, base.getString(R.string.wrong), mVertexBufferObjectManager);
		else {
			wrongText1.reset();
			scene.detachChild(wrongText1);
		}
		wrongText1.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		wrongText1.setColor(color);
		// Centres the label on the tapped sprite: x minus half the label width plus half an item.
		wrongText1.setPosition(x - wrongText1.getWidth() / 2 + itemSize / 2, y - wrongText1.getHeight() / 2 + itemSize / 2);
		wrongText1.setScaleCenter(wrongText1.getWidth() / 2, wrongText1.getHeight() / 2);
		ScaleModifier scale = new ScaleModifier(0.3f, 1, 1.5f);
		AlphaModifier alpha = new AlphaModifier(0.3f, 1, 0);
		ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
		wrongText1.registerEntityModifier(modifier);
		scene.attachChild(wrongText1);
	}
	
	private void showWrong2(org.andengine.util.color.Color color, float x, float y) {
		if (wrongText2 == null) wrongText2 = new Text(0, 0, base.winFont, base.getString(R.string.wrong), mVertexBufferObjectManager);
		else {
			wrongText2.reset();
			scene.detachChild(wrongText2);
		}
		wrongText2.setRotation(180f);
		wrongText2.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		wrongText2.setColor(color);
		wrongText2.setPosition(x - wrongText2.getWidth() / 2 + itemSize / 2, y - wrongText2.getHeight() / 2 + itemSize / 2);
		wrongText2.setScaleCenter(wrongText2.getWidth() / 2, wrongText2.getHeight() / 2);
		ScaleModifier scale = new ScaleModifier(0.3f, 1, 1.5f);
		AlphaModifier alpha = new AlphaModifier(0.3f, 1, 0);
		ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
		wrongText2.registerEntityModifier(modifier);
		scene.attachChild(wrongText2);
	}

	/**
	 * Adds 15 seconds with carry, for example 0:47 becomes 1:02 and 0:30 becomes 0:45.
	 */
	private void plus15_1() {
		if (seconds1 >= 45 && seconds1 <= 59) {
			minutes1++;
			seconds1 -= 45;
		} else {
			seconds1 += 15;
		}
		String min = Integer.toString(minutes1);
		String sec = Integer.toString(seconds1);
		if (minutes1 < 10) min = "0" + min;
		if (seconds1 < 10) sec = "0" + sec;
		time1.setText(min + ":" + sec);
	}

	/**
	 * Adds 10 seconds with carry, for example 0:52 becomes 1:02.
	 */
	private void plusTen1() {
		if (seconds1 >= 50 && seconds1 <= 59) {
			minutes1++;
			seconds1 -= 50;
		} else {
			seconds1 += 10;
		}
		String min = Integer.toString(minutes1);
		String sec = Integer.toString(seconds1);
		if (minutes1 < 10) min = "0" + min;
		if (seconds1 < 10) sec = "0" + sec;
		time1.setText(min + ":" + sec);
	}

	/**
	 * Adds 1 second with carry, so 0:59 becomes 1:00.
	 */
	private void plusOne1() {
		if (seconds1 == 59) {
			minutes1++;
			seconds1 = 0;
		} else {
			seconds1++;
		}
		String min = Integer.toString(minutes1);
		String sec = Integer.toString(seconds1);
		if (minutes1 < 10) min = "0" + min;
		if (seconds1 < 10) sec = "0" + sec;
		time1.setText(min + ":" + sec);
	}

	/**
	 * Adds 2 seconds with carry, so 0:58 becomes 1:00 and 0:59 becomes 1:01.
	 */
	private void plusTwo1() {
		if (seconds1 == 59) {
			minutes1++;
			seconds1 = 1;
		} else if (seconds1 == 58) {
			minutes1++;
			seconds1 = 0;
		} else {
			seconds1 += 2;
		}
		String min = Integer.toString(minutes1);
		String sec = Integer.toString(seconds1);
		if (minutes1 < 10) min = "0" + min;
		if (seconds1 < 10) sec = "0" + sec;
		time1.setText(min + ":" + sec);
	}
	
	
	/**
	 * Same carry rule as plus15_1, applied to player 2's clock and label.
	 */
	private void plus15_2() {
		if (seconds2 >= 45 && seconds2 <= 59) {
			minutes2++;
			seconds2 -= 45;
		} else {
			seconds2 += 15;
		}
		String min = Integer.toString(minutes2);
		String sec = Integer.toString(seconds2);
		if (minutes2 < 10) min = "0" + min;
		if (seconds2 < 10) sec = "0" + sec;
		time2.setText(min + ":" + sec);
	}

	private void plusTen2() {
		if (seconds2 >= 50 && seconds2 <= 59) {
			minutes2++;
			seconds2 -= 50;
		} else {
			seconds2 += 10;
		}
		String min = Integer.toString(minutes2);
		String sec = Integer.toString(seconds2);
		if (minutes2 < 10) min = "0" + min;
		if (seconds2 < 10) sec = "0" + sec;
		time2.setText(min + ":" + sec);
	}

	private void plusOne2() {
		if (seconds2 == 59) {
			minutes2++;
			seconds2 = 0;
		} else {
			seconds2++;
		}
		String min = Integer.toString(minutes2);
		String sec = Integer.toString(seconds2);
		if (minutes2 < 10) min = "0" + min;
		if (seconds2 < 10) sec = "0" + sec;
		time2.setText(min + ":" + sec);
	}

	private void plusTwo2() {
		if (seconds2 == 59) {
			minutes2++;
			seconds2 = 1;
		} else if (seconds2 == 58) {
			minutes2++;
			seconds2 = 0;
		} else {
			seconds2 += 2;
		}
		String min = Integer.toString(minutes2);
		String sec = Integer.toString(seconds2);
		if (minutes2 < 10) min = "0" + min;
		if (seconds2 < 10) sec = "0" + sec;
		time2.setText(min + ":" + sec);
	}

	/**
	 * The label reads the streak when called. Callers run it before resetting at 15, so it shows
	 * 15 rather than 0.
	 */
	private void showCombo1(org.andengine.util.color.Color color, float x, float y) {
		if (comboText1 == null) comboText1 = new Text(0, 0, base.winFont, base.getString(R.string.combo) + " " + String.valueOf(combo1), mVertexBufferObjectManager);
		else {
			comboText1.reset();
			comboText1.setText(base.getString(R.string.combo) + " " + String.valueOf(combo1));
			scene.detachChild(comboText1);
		}
		comboText1.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		comboText1.setColor(color);
		comboText1.setPosition(x - comboText1.getWidth() / 2 + itemSize / 2, y - comboText1.getHeight() / 2 + itemSize / 2);
		comboText1.setScaleCenter(comboText1.getWidth() / 2, comboText1.getHeight() / 2);
		ScaleModifier scale = new ScaleModifier(0.5f, 1, 1.5f);
		AlphaModifier alpha = new AlphaModifier(0.5f, 1, 0);
		ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
		comboText1.registerEntityModifier(modifier);
		scene.attachChild(comboText1);
	}

	/**
	 * Player 2's version of showCombo1, with the label rotated 180 degrees for the opposite side.
	 */
	private void showCombo2(org.andengine.util.color.Color color, float x, float y) {
		if (comboText2 == null) comboText2 = new Text(0, 0, base.winFont, base.getString(R.string.combo) + " " + String.valueOf(combo2), mVertexBufferObjectManager);
		else {
			comboText2.reset();
			comboText2.setText(base.getString(R.string.combo) + " " + String.valueOf(combo2));
			scene.detachChild(comboText2);	
		}
		comboText2.setRotation(180f);
		comboText2.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		comboText2.setColor(color);
		comboText2.setPosition(x - comboText2.getWidth() / 2 + itemSize / 2, y - comboText2.getHeight() / 2 + itemSize / 2);
		comboText2.setScaleCenter(comboText2.getWidth() / 2, comboText2.getHeight() / 2);
		ScaleModifier scale = new ScaleModifier(0.5f, 1, 1.5f);
		AlphaModifier alpha = new AlphaModifier(0.5f, 1, 0);
		ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
		comboText2.registerEntityModifier(modifier);
		scene.attachChild(comboText2);
	}

	/**
	 * Ends player 1's game. It removes player 1's touch areas, marks the player finished and
	 * slides in a result panel. If player 2 had already finished, it also stops the timer, writes
	 * both verdicts and shows the ad view.
	 */
	private void levelComplete1() {
		for (Sprite s : elements1) {
			scene.unregisterTouchArea(s);
		}
		player1IsOver = true;
		Rectangle winBG = new Rectangle(0, 0, CAMERA_WIDTH * 0.8f, CAMERA_HEIGHT * 0.2f, mVertexBufferObjectManager);
		winBG.setColor(0.3f, 0.3f, 0.3f);
		
		// The 26-letter string sets the label's glyph capacity before it is cleared; the verdict
		// is written only when both players are done.
		gameResult1 = new Text(0, 0, base.winFont, "qwertyuiopasdfghjklzxcvbnm", mVertexBufferObjectManager);
		gameResult1.setText("");
		winBG.attachChild(gameResult1);
		
		if (player2IsOver) {
			timerTask.cancel();
			showGameResult();
			// Both verdict labels are positioned against this panel's size; both panels are
			// created with the same dimensions.
			gameResult1.setPosition((winBG.getWidth() - gameResult1.getWidth()) / 2, winBG.getHeight() * 0.5f);
			gameResult2.setPosition((winBG.getWidth() - gameResult2.getWidth()) / 2, winBG.getHeight() - winBG.getHeight() * 0.5f - gameResult2.getHeight());
			// adView is an Android view, so it is changed on the UI thread rather than the engine
			// thread.
			base.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					base.adView.refreshDrawableState();
					base.adView.setVisibility(View.VISIBLE);
				}
			});
		}

		Text scoreText = new Text(0, 0, base.winFont, base.getString(R.string.text_score) + " " + score1.getText(), mVertexBufferObjectManager);
		scoreText.setPosition((winBG.getWidth() - scoreText.getWidth()) / 2, winBG.getHeight() * 0.1f);
		winBG.attachChild(scoreText);
		// The panel starts off-screen to the left and slides to the centre in 0.4 s. Player 1's
		// panel has its top edge on the centre line.
		winBG.setPosition(-winBG.getWidth(), CAMERA_HEIGHT / 2);
		MoveXModifier moveX = new MoveXModifier(0.4f, -winBG.getWidth(), (CAMERA_WIDTH - winBG.getWidth()) / 2);
		winBG.registerEntityModifier(moveX);
		if (player2IsOver) {
			// A static counter shared across games; every fifth game in which both players finish
			// shows an interstitial after the panel stops.
			if (++StartActivity.chronoGamesCounter == 5) {
				StartActivity.chronoGamesCounter = 0;
				moveX.addModifierListener(new IModifierListener<IEntity>() {
					public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {}

					public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {
						base.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								base.displayInterstitialBetweenLevels();
							}
						});
					}
				});
			}
		}
		scene.attachChild(winBG);
		if (base.isSound) base.win.play();
	}
	
	/**
	 * Player 2's version of levelComplete1. Its panel sits one pixel above the centre line and its
	 * labels are rotated for the other side.
	 */
	private void levelComplete2() {
		for (Sprite s : elements2) {
			scene.unregisterTouchArea(s);
		}
		player2IsOver = true;
		Rectangle winBG = new Rectangle(0, 0, CAMERA_WIDTH * 0.8f, CAMERA_HEIGHT * 0.2f, mVertexBufferObjectManager);
		winBG.setColor(0.3f, 0.3f, 0.3f);
		
		gameResult2 = new Text(0, 0, base.winFont, "qwertyuiopasdfghjklzxcvbnm", mVertexBufferObjectManager);
		gameResult2.setText("");
		gameResult2.setRotation(180f);
		winBG.attachChild(gameResult2);
		
		if (player1IsOver) {
			timerTask.cancel();
			showGameResult();
			gameResult1.setPosition((winBG.getWidth() - gameResult1.getWidth()) / 2, winBG.getHeight() * 0.5f);
			gameResult2.setPosition((winBG.getWidth() - gameResult2.getWidth()) / 2, winBG.getHeight() - winBG.getHeight() * 0.5f - gameResult2.getHeight());
			base.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					base.adView.refreshDrawableState();
					base.adView.setVisibility(View.VISIBLE);
				}
			});
		}

		Text scoreText = new Text(0, 0, base.winFont, base.getString(R.string.text_score) + " " + score2.getText(), mVertexBufferObjectManager);
		// With the label rotated, placing it near the panel's bottom edge puts it at the top for
		// player 2.
		scoreText.setPosition((winBG.getWidth() - scoreText.getWidth()) / 2, winBG.getHeight() - winBG.getHeight() * 0.1f - scoreText.getHeight());
		scoreText.setRotation(180f);
		winBG.attachChild(scoreText);
		winBG.setPosition(-winBG.getWidth(), CAMERA_HEIGHT / 2 - winBG.getHeight() - 1);
		MoveXModifier moveX = new MoveXModifier(0.4f, -winBG.getWidth(), (CAMERA_WIDTH - winBG.getWidth()) / 2);
		winBG.registerEntityModifier(moveX);
		if (player1IsOver) {
			if (++StartActivity.chronoGamesCounter == 5) {
				StartActivity.chronoGamesCounter = 0;
				moveX.addModifierListener(new IModifierListener<IEntity>() {
					public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {}

					public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pModifiedObject) {
						base.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								base.displayInterstitialBetweenLevels();
							}
						});
					}
				});
			}
		}
		scene.attachChild(winBG);
		if (base.isSound) base.win.play();
	}
	
	/**
	 * Called only by the second player to finish, when both result labels exist. It compares the
	 * scores read back from their labels: the higher score wins and equal scores draw.
	 */
	private void showGameResult() {
		int finalScore1 = Integer.parseInt(score1.getText().toString());
		int finalScore2 = Integer.parseInt(score2.getText().toString());
		if (finalScore1 > finalScore2) {
			gameResult1.setText(base.getString(R.string.text_you_win));
			gameResult2.setText(base.getString(R.string.text_you_lose));
		} else if (finalScore1 < finalScore2) {
			gameResult1.setText(base.getString(R.string.text_you_lose));
			gameResult2.setText(base.getString(R.string.text_you_win));
		} else {
			gameResult1.setText(base.getString(R.string.text_draw));
			gameResult2.setText(base.getString(R.string.text_draw));
		}
	}
	
	/**
	 * Fades the tapped bonus to invisible while growing it to 1.3 times over 0.2 s. Unlike
	 * selectEffect, no copy is made and the bonus keeps its move.
	 */
	private void selectEffect2(final Sprite element) {
		element.setBlendFunction(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		ScaleModifier scale = new ScaleModifier(0.2f, 1, 1.3f);
		AlphaModifier alpha = new AlphaModifier(0.2f, 1, 0);
		ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
		element.registerEntityModifier(modifier);
	}
}
