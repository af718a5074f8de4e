/*
 * Builds and shows a menu scene where the player picks a one-minute or two-minute timed game, with
 * a header holding an exit button and a title. Each choice button is armed on touch-down and fires
 * only on a touch-up that follows a press on that same button. The scene's own touch override
 * clears the arm flags and hides the contours before the touch areas see each event. A chosen time
 * fades the screen to black over 0.2 s, then asks the scene manager for the one- or two-player
 * chrono game with duration argument 1 or 2.
 */
package com.cyvitec.colorhero;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class TimeSelectionScene2 {

	// Game variables

	private float[] startRed = { 0f, 0.15f, 0.89f };
	private float[] startGreen = { 0f, 0.7f, 0.10f };
	private float[] startBlue = { 1.0f, 0.05f, 0.07f };

	private float[] endRed = { 0f, 1f, 0.83f };
	private float[] endGreen = { 1f, 0.96f, 0.03f };
	private float[] endBlue = { 1f, 0.27f, 0.6f };

	// Entities
	StartActivity base;

	// Scenes
	Scene scene;

	// util
	SceneManager sm;
	/**
	 * Set once in the constructor; 1 loads loadChronoGameScene1, any other value loads
	 * loadChronoGameScene2.
	 */
	private int players;

	// Constructor
	public TimeSelectionScene2(StartActivity base, SceneManager sm, int players) {
		this.base = base;
		this.sm = sm;
		this.players = players;
	}

	public void showScene() {
		// One minute button
		VertexBufferObjectManager vb = base.getVertexBufferObjectManager();

		final Sprite normal = new Sprite(0, 0,
				base._mode_menu_item, vb) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// ACTION_DOWN arms the button: it shows the contour (child 0) and sets userData to
				// 1, which the ACTION_UP branch requires.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					this.getChildByIndex(0).setVisible(true); // Contour
					if (base.isSound)
						base.select.play();
					this.setUserData(1);
				}
				// The scene resets every button's userData to 0 on each ACTION_DOWN before areas
				// get the event, so a press that starts elsewhere and is released here does not
				// start a game.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
						&& this.getUserData().equals(1)) {
					
					Analytics.logTimePeriodWasSelectedEvent("1 minute");
					Analytics.logScreenWasDisplayedEvent("Chrono mode 2 players 1 minute");
					
					startGame1();

				}

				// Returning true consumes every action on this area, not only down and up.
				return true;
			}

		};
		normal.setWidth(base.CAMERA_WIDTH);
		// Buttons stack at 35% (one minute) and 50% (two minutes) of the camera height.
		normal.setPosition(0, base.CAMERA_HEIGHT * 0.35f);

		// The contour must be attached first so it is child index 0, the index the touch handlers
		// and the scene override toggle; it sits 30 px above the button.
		final Sprite normalStroke = new Sprite(0, -30, base._mode_menu_item_contour,
				vb);
		normalStroke.setWidth(base.CAMERA_WIDTH);
		normalStroke.setVisible(false);
		normal.attachChild(normalStroke);

		final Text normalText = new Text(0, 0, base.winFont,
				base.getString(R.string.title_one_minute), vb);
		// Centres the label in the button, e.g. a 480-wide button and a 200-wide text give x =
		// 140.
		normalText.setPosition((normal.getWidth() - normalText.getWidth()) / 2,
				(normal.getHeight() - normalText.getHeight()) / 2);
		normal.attachChild(normalText);

		// Two minutes button
		final Sprite chrono = new Sprite(0, 0,
				base._mode_menu_item, vb) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Same arm-on-down, fire-on-up logic as the one-minute button.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					this.getChildByIndex(0).setVisible(true); // Contour
					if (base.isSound)
						base.select.play();
					this.setUserData(1);
				}
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
						&& this.getUserData().equals(1)) {
					
					Analytics.logTimePeriodWasSelectedEvent("2 minutes");
					Analytics.logScreenWasDisplayedEvent("Chrono mode 2 players 2 minutes");

					startGame2();
				}

				return true;
			}

		};
		chrono.setWidth(base.CAMERA_WIDTH);
		chrono.setPosition(0, base.CAMERA_HEIGHT * 0.5f);

		final Sprite chronoStroke = new Sprite(0, -30,
				base._mode_menu_item_contour, vb);
		chronoStroke.setWidth(base.CAMERA_WIDTH);
		chronoStroke.setVisible(false);
		chrono.attachChild(chronoStroke);

		final Text chronoText = new Text(0, 0, base.winFont,
				base.getString(R.string.title_two_minutes), vb);
		chronoText.setPosition((chrono.getWidth() - chronoText.getWidth()) / 2,
				(chrono.getHeight() - chronoText.getHeight()) / 2);
		chrono.attachChild(chronoText);

		// This code runs before super dispatches to touch areas. On DOWN both flags are cleared
		// before the touched button sets its own, and on UP both contours are hidden before the
		// released button checks its flag.
		scene = new Scene() {

			@Override
			public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					normal.setUserData(0);
					chrono.setUserData(0);
				}

				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					normal.getChildByIndex(0).setVisible(false);
					chrono.getChildByIndex(0).setVisible(false);
				}
				return super.onSceneTouchEvent(pSceneTouchEvent);
			}

		};

		Sprite bg = new Sprite(0, 0,
				base._main_menuBG, vb);
		bg.setSize(base.CAMERA_WIDTH, base.CAMERA_HEIGHT);
		scene.setBackground(new SpriteBackground(bg));

		Sprite header = new Sprite(0, 0,
				base._menu_header, vb);
		header.setWidth(base.CAMERA_WIDTH);

		Sprite quit = new Sprite(0, 0, base._exit, vb) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// The exit button acts on ACTION_UP alone, with no arm check.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					// On mouse up (click), go to world selection scene
					if (base.isSound)
						base.select.play();
					sm.loadWorldSelectionScene();
				}
				return true;
			}
		};
		quit.setPosition(10, 36);
		header.attachChild(quit);

		Text titleText = new Text(0, 0, base.modeFont, base.getString(R.string.title_select_time), vb);
		// The title starts right at the exit button's right edge.
		titleText.setPosition(quit.getX() + quit.getWidth(), 50);
		header.attachChild(titleText);

		// The exit button is registered as a touch area here but is attached through the header,
		// not directly to the scene.
		scene.registerTouchArea(normal);
		scene.attachChild(normal);
		scene.registerTouchArea(chrono);
		scene.attachChild(chrono);
		scene.registerTouchArea(quit);
		scene.attachChild(header);

		// Fade-in veil from opaque to clear over 0.2 s. It is attached last so it draws above all
		// menu entities.
		Rectangle dark = new Rectangle(0, 0, base.CAMERA_WIDTH * 3,
				base.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		AlphaModifier darkMod = new AlphaModifier(0.2f, 1f, 0f);
		dark.registerEntityModifier(darkMod);
		scene.attachChild(dark);

		// Loading scene to screen
		base.getEngine().setScene(scene);

	}

	/**
	 * Attaches a black overlay that fades from clear to opaque over 0.2 s. The next scene is
	 * loaded only once the fade has finished.
	 */
	private void startGame1() {
		Rectangle dark = new Rectangle(0, 0, base.CAMERA_WIDTH,
				base.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		dark.setAlpha(0f);
		AlphaModifier darkMod = new AlphaModifier(0.2f, 0f, 1f,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							// The argument 1 goes to whichever chrono scene matches the player
							// count.
							if (players == 1) {
								sm.loadChronoGameScene1(1);
							} else {
								sm.loadChronoGameScene2(1);
							}
						}
					});

			dark.registerEntityModifier(darkMod);
			scene.attachChild(dark);
	}

	/**
	 * Same fade-out as startGame1, but it passes 2 to the chrono scene loader.
	 */
	private void startGame2() {
		Rectangle dark = new Rectangle(0, 0, base.CAMERA_WIDTH,
				base.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		dark.setAlpha(0f);
		AlphaModifier darkMod = new AlphaModifier(0.2f, 0f, 1f,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {

						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							if (players == 1) {
								sm.loadChronoGameScene1(2);
							} else {
								sm.loadChronoGameScene2(2);
							}
						}
					});

			dark.registerEntityModifier(darkMod);
			scene.attachChild(dark);
	}

}
