/*
 * Shows the chrono-mode time choice: a one-minute and a two-minute button, each followed by
 * games-played and best-score lines read from the "scores" preferences, under a header whose back
 * button returns to world selection. The constructor only loads the stored numbers; showScene
 * builds every entity, fades the screen in and hands the scene to the engine. A button fires only
 * when a press both starts and ends on it, tracked through its user data. Choosing a time fades to
 * black, then asks the SceneManager for the one- or two-player chrono game.
 */
package com.cyvitec.colorhero;

import android.content.Context;
import android.content.SharedPreferences;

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

public class TimeSelectionScene {

	StartActivity base;
	SceneManager sm;
	Scene scene;
	/**
	 * Suffix 1 is shown under the one-minute button and suffix 2 under the two-minute one; they
	 * are read once, so the screen shows the values as of construction.
	 */
	private int gamesPlayed1;
	private int gamesPlayed2;
	private int bestScore1;
	private int bestScore2;
	/**
	 * Read in startChronoGame: 1 loads the single-player chrono game, any other value the
	 * two-player one.
	 */
	private int players;
	
	private float[] startRed = {0f, 0.15f, 0.89f};
	private float[] startGreen = {0f, 0.7f, 0.1f};
	private float[] startBlue = {1f, 0.05f, 0.07f};
	private float[] endRed = {0f, 1f, 0.83f};
	private float[] endGreen = {1f, 0.96f, 0.03f};
	private float[] endBlue = {1f, 0.27f, 0.6f};
	public TimeSelectionScene(StartActivity b, SceneManager s, int players) {
		base = b;
		sm = s;
		this.players = players;
	
		SharedPreferences mScores;
		// Missing keys read as 0, so a first run shows zero games and a best score of 0.
		mScores = base.getSharedPreferences("scores", Context.MODE_PRIVATE);
		gamesPlayed1 = mScores.getInt("gamesPlayed1", 0);
		gamesPlayed2 = mScores.getInt("gamesPlayed2", 0);
		
		bestScore1 = mScores.getInt("bestScore1", 0);
		bestScore2 = mScores.getInt("bestScore2", 0);
		
	}
	
	public void showScene() {
		VertexBufferObjectManager pVertexBufferObject = base.getVertexBufferObjectManager();
		
		// Its first child must be the contour sprite, because this handler and the scene's handler
		// both toggle getChildByIndex(0); the contour is therefore attached before the label. User
		// data 1 marks a press that began here, and ACTION_UP starts the one-minute game only if
		// that mark is still set.
		final Sprite normal = new Sprite(0, 0, base._mode_menu_item, pVertexBufferObject) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
				{
					this.getChildByIndex(0).setVisible(true);
					if (base.isSound)
						base.select.play();
					this.setUserData(1);
				}
				
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
				{
					if (this.getUserData().equals(1)) {
						Analytics.logTimePeriodWasSelectedEvent("1 minute");
						Analytics.logScreenWasDisplayedEvent("Chrono mode 1 player 1 minute");
						startChronoGame(1);
					}
				}
				
				return true;
			}
			
		};
		normal.setWidth(StartActivity.CAMERA_WIDTH);
		normal.setPosition(0, StartActivity.CAMERA_HEIGHT * 0.25f);
		
		Text gamesPlayedTitle1 = new Text(0, 0, base.menuFont, base.getString(R.string.text_games_played), pVertexBufferObject);
		// The leading space keeps the number off its title, since the number is placed exactly
		// where the title ends.
		Text gamesPlayedResult1 = new Text(0, 0, base.menuFont, " " + String.valueOf(gamesPlayed1), pVertexBufferObject);
		Text bestScoreTitle1 = new Text(0, 0, base.menuFont, base.getString(R.string.text_best_score), pVertexBufferObject);
		Text bestScoreResult1 = new Text(0, 0, base.menuFont, " " + String.valueOf(bestScore1), pVertexBufferObject);

		Text gamesPlayedTitle2 = new Text(0, 0, base.menuFont, base.getString(R.string.text_games_played), pVertexBufferObject);
		Text gamesPlayedResult2 = new Text(0, 0, base.menuFont, " " + String.valueOf(gamesPlayed2), pVertexBufferObject);
		Text bestScoreTitle2 = new Text(0, 0, base.menuFont, base.getString(R.string.text_best_score), pVertexBufferObject);
		Text bestScoreResult2 = new Text(0, 0, base.menuFont, " " + String.valueOf(bestScore2), pVertexBufferObject);
		
		// The title is centred as if it were 1.2 times its width, leaving room for the number
		// after it: with a 480-wide camera and a 200-wide title, x = (480 - 240) / 2 = 120 and the
		// number starts at 320. The line sits 0.3 text heights below the button.
		gamesPlayedTitle1.setPosition((StartActivity.CAMERA_WIDTH - gamesPlayedTitle1.getWidth() * 1.2f) / 2, normal.getY() + normal.getHeight() + gamesPlayedTitle1.getHeight() * 0.3f);
		gamesPlayedResult1.setPosition(gamesPlayedTitle1.getX() + gamesPlayedTitle1.getWidth(), gamesPlayedTitle1.getY());
		// The best-score line starts 1.1 title heights below the games-played line.
		bestScoreTitle1.setPosition((StartActivity.CAMERA_WIDTH - bestScoreTitle1.getWidth() * 1.2f) / 2, gamesPlayedTitle1.getY() + gamesPlayedTitle1.getHeight() + gamesPlayedTitle1.getHeight() * 0.1f);
		bestScoreResult1.setPosition(bestScoreTitle1.getX() + bestScoreTitle1.getWidth(), bestScoreTitle1.getY());
		
		// Contour shown while the button is held; in the button's own coordinates it sits 30 units
		// above its top edge, and it starts hidden.
		Sprite normalStroke = new Sprite(0, -30, base._mode_menu_item_contour, pVertexBufferObject);
		normalStroke.setWidth(StartActivity.CAMERA_WIDTH);
		normalStroke.setVisible(false);
		normal.attachChild(normalStroke);
		Text normalText = new Text(0, 0, base.winFont, base.getString(R.string.title_one_minute), pVertexBufferObject);
		normalText.setPosition((normal.getWidth() - normalText.getWidth())/2, (normal.getHeight() - normalText.getHeight())/2);
		normal.attachChild(normalText);
		
		// The two-minute button, with the same press tracking and child order as the one-minute
		// button.
		final Sprite chrono = new Sprite(0, 0, base._mode_menu_item, pVertexBufferObject) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
				{
					this.getChildByIndex(0).setVisible(true);
					if (base.isSound)
						base.select.play();
					this.setUserData(1);
				}
				
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
				{
					if (this.getUserData().equals(1)) {
						Analytics.logTimePeriodWasSelectedEvent("2 minutes");
						Analytics.logScreenWasDisplayedEvent("Chrono mode 1 player 2 minutes");
						startChronoGame(2);
					}
				}
				
				return true;
			}
			
		};
		chrono.setWidth(StartActivity.CAMERA_WIDTH);
		chrono.setPosition(0, StartActivity.CAMERA_HEIGHT * 0.5f);
		
		gamesPlayedTitle2.setPosition((StartActivity.CAMERA_WIDTH - gamesPlayedTitle2.getWidth() * 1.2f) / 2, chrono.getY() + chrono.getHeight() + gamesPlayedTitle2.getHeight() * 0.3f);
		gamesPlayedResult2.setPosition(gamesPlayedTitle2.getX() + gamesPlayedTitle2.getWidth(), gamesPlayedTitle2.getY());
		bestScoreTitle2.setPosition((StartActivity.CAMERA_WIDTH - bestScoreTitle2.getWidth() * 1.2f) / 2, gamesPlayedTitle2.getY() + gamesPlayedTitle2.getHeight() + gamesPlayedTitle2.getHeight() * 0.1f);
		bestScoreResult2.setPosition(bestScoreTitle2.getX() + bestScoreTitle2.getWidth(), bestScoreTitle2.getY());
		
		Sprite chronoStroke = new Sprite(0, -30, base._mode_menu_item_contour, pVertexBufferObject);
		chronoStroke.setWidth(StartActivity.CAMERA_WIDTH);
		chronoStroke.setVisible(false);
		chrono.attachChild(chronoStroke);
		Text chronoText = new Text(0, 0, base.winFont, base.getString(R.string.title_two_minutes), pVertexBufferObject);
		chronoText.setPosition((chrono.getWidth() - chronoText.getWidth())/2, (chrono.getHeight() - chronoText.getHeight())/2);
		chrono.attachChild(chronoText);
		
		
		// Scene.onSceneTouchEvent in AndEngine passes the event on to registered touch areas, so
		// this code runs before any button handler. On ACTION_DOWN both marks are cleared before
		// the touched button sets its own; on ACTION_UP both contours are hidden before the button
		// under the finger checks its mark. Pressing one button and releasing on the other starts
		// nothing.
		scene = new Scene() {

			@Override
			public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
				{
					normal.setUserData(0);
					chrono.setUserData(0);
				}
				
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
				{
					normal.getChildByIndex(0).setVisible(false);
					chrono.getChildByIndex(0).setVisible(false);
				}
				return super.onSceneTouchEvent(pSceneTouchEvent);
			}
			
		};
		
		Sprite bg = new Sprite(0, 0, base._main_menuBG, pVertexBufferObject);
		bg.setSize(StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT);
		scene.setBackground(new SpriteBackground(bg));
		
		Sprite header = new Sprite(0, 0, base._menu_header, pVertexBufferObject);
		header.setWidth(StartActivity.CAMERA_WIDTH);
		
		// Reacts only to ACTION_UP, without the press tracking of the time buttons, and returns to
		// world selection.
		Sprite quit = new Sprite(0, 0, base._exit, pVertexBufferObject) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
				{
					if (base.isSound)
						base.select.play();
					sm.loadWorldSelectionScene();
				}
				return true;
			}
			
		};
		// Coordinates are relative to the header it is attached to; it is still registered with
		// the scene below so it gets touches.
		quit.setPosition(10, 36);
		header.attachChild(quit);
		
		Text titleText = new Text(0, 0, base.modeFont, base.getString(R.string.title_select_time), pVertexBufferObject);
		titleText.setPosition(quit.getX() + quit.getWidth(), 50);
		
		header.attachChild(titleText);
		scene.attachChild(header);
		
		scene.registerTouchArea(normal);
		scene.attachChild(normal);
		
		scene.registerTouchArea(chrono);
		scene.attachChild(chrono);
		
		// Only the three registered sprites get onAreaTouched; the text entities only display.
		scene.registerTouchArea(quit);
		scene.attachChild(gamesPlayedTitle1);
		scene.attachChild(gamesPlayedResult1);
		scene.attachChild(bestScoreTitle1);
		scene.attachChild(bestScoreResult1);
		scene.attachChild(gamesPlayedTitle2);
		scene.attachChild(gamesPlayedResult2);
		scene.attachChild(bestScoreTitle2);
		scene.attachChild(bestScoreResult2);
		
		// Attached last so it draws above everything; its alpha goes from 1 to 0 over 0.2 seconds,
		// revealing the screen.
		Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH * 3, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		dark.registerEntityModifier(new AlphaModifier(0.2f, 1.0f, 0.0f));
		scene.attachChild(dark);
		
		base.getEngine().setScene(scene);
	}

	/**
	 * Fades a black rectangle from transparent to opaque over 0.2 seconds, attached last so it
	 * covers the buttons, and switches scenes only in onModifierFinished, after the screen is
	 * fully dark.
	 */
	private void startChronoGame(final int time) {
		Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		dark.setAlpha(0.0f);
		AlphaModifier darkMod = new AlphaModifier(0.2f, 0.0f, 1.0f, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				if (players == 1)
					sm.loadChronoGameScene1(time);
				else
					sm.loadChronoGameScene2(time);
			}
		});
		
		dark.registerEntityModifier(darkMod);
		scene.attachChild(dark);

	}
}
