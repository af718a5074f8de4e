/*
 * Builds and displays the help screen with AndEngine. Each showScene call creates a new Scene from
 * textures and fonts held by StartActivity. It stacks a normal-mode panel, a chrono-mode panel, a
 * header with an exit button and a black fade-in overlay, then makes that scene the engine's
 * current one. Touching the exit button hands control to the SceneManager to load the menu.
 */
package com.cyvitec.colorhero;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class HelpScene {

private StartActivity base;
	
	private SceneManager sm;
	
	private Scene scene;
	
	private String[] helpColors = {"#8469f7", "#8455c6", "#844194", "#7b2c63", "#7b1431" }; 
		
	public HelpScene(StartActivity base, SceneManager sm) {
		this.base = base;
		this.sm = sm;
	}
	
	public void showScene() {
		// A fresh Scene is built on every call, so repeated calls replace the previous screen
		// instead of reusing it.
		scene = new Scene();
		
		VertexBufferObjectManager pVertexBufferObject = base.getVertexBufferObjectManager();
		
		final Sprite bg = new Sprite(0, 0, base._main_menuBG, pVertexBufferObject);
		bg.setSize(StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT);
		scene.setBackground(new SpriteBackground(bg));
		
		Sprite puzzlePlace = new Sprite(0, 0, base._options_item1, pVertexBufferObject);
		puzzlePlace.setWidth(StartActivity.CAMERA_WIDTH);

		// Panels are placed by fractions of camera height: the normal-mode title block sits 12%
		// down and the chrono block 52% down.
		puzzlePlace.setPosition(0, StartActivity.CAMERA_HEIGHT * 0.12f);
		Text titleText = new Text(0, 0, base.modeFont, base.getString(R.string.title_normal_mode), pVertexBufferObject);
		// Centers horizontally: a 200-wide title on a 480-wide camera starts at (480 - 200) / 2 =
		// 140.
		titleText.setPosition((StartActivity.CAMERA_WIDTH - titleText.getWidth())/2, 65);
		puzzlePlace.attachChild(titleText);
		scene.attachChild(puzzlePlace);
		
		Sprite puzzleTextPlace = new Sprite(0, 0, base._help_text_bg, pVertexBufferObject);
		puzzleTextPlace.setWidth(StartActivity.CAMERA_WIDTH);
		// Raised 30 units so the text panel overlaps the bottom of the title sprite above it.
		puzzleTextPlace.setPosition(0, puzzlePlace.getY() + puzzlePlace.getHeightScaled() - 30);
		scene.attachChild(puzzleTextPlace);
		
		// The 1000 is the character capacity of the Text; words wrap at 88% of the panel width,
		// beside the 50-unit left offset.
		Text helpText = new Text(0, 0, base.tinyFont, base.getString(R.string.text_help), 1000,
								new TextOptions(AutoWrap.WORDS,  puzzleTextPlace.getWidthScaled() * 0.88f, 0, HorizontalAlign.LEFT), pVertexBufferObject);
		helpText.setLeading(StartActivity.CAMERA_HEIGHT/300);
		helpText.setPosition(50, 20);
		helpText.setScaleY(0.80f);
		puzzleTextPlace.attachChild(helpText);
		
		Sprite chronoPlace = new Sprite(0, 0, base._options_item1, pVertexBufferObject);
		chronoPlace.setWidth(StartActivity.CAMERA_WIDTH);
		// Flipped vertically so this block mirrors the one above, which is why its title sits near
		// the top at y 16.
		chronoPlace.setFlippedVertical(true);
		chronoPlace.setPosition(0, StartActivity.CAMERA_HEIGHT * 0.52f);
		
		final Text titleText2 = new Text(0, 0, base.modeFont, base.getString(R.string.title_chrono_mode), pVertexBufferObject);
		titleText2.setPosition((StartActivity.CAMERA_WIDTH - titleText2.getWidth())/2, 16);
		chronoPlace.attachChild(titleText2);
		scene.attachChild(chronoPlace);
		
		Sprite chronoTextPlace = new Sprite(0, 0, base._help_text_bg, pVertexBufferObject);
		chronoTextPlace.setWidth(StartActivity.CAMERA_WIDTH);
		chronoTextPlace.setPosition(0, chronoPlace.getY() + chronoPlace.getHeightScaled() - 60);
		scene.attachChild(chronoTextPlace);
		
		Text helpText2 = new Text(0, 0, base.tinyFont, base.getString(R.string.text_help_chrono), 1000,
				new TextOptions(AutoWrap.WORDS,  puzzleTextPlace.getWidthScaled() * 0.88f, 0, HorizontalAlign.LEFT), pVertexBufferObject);
		helpText2.setLeading(StartActivity.CAMERA_HEIGHT/300);
		helpText2.setPosition(50, 40);
		helpText2.setScaleY(0.85f);
		chronoTextPlace.attachChild(helpText2);
		
		Sprite header = new Sprite(0, 0, base._menu_header, pVertexBufferObject);
		header.setWidth(StartActivity.CAMERA_WIDTH);
		
		final Sprite quit = new Sprite(0, 0, base._exit, pVertexBufferObject) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Acts only when the finger is released, playing the select sound when sound is
				// on; returning true consumes every touch phase.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					if (base.isSound) {
						base.select.play();
					}
					sm.loadMenuScene();
				}
				return true;
			}
		};
		quit.setPosition(10, 36);
		header.attachChild(quit);
		
		Text titleText3 = new Text(0, 0, base.modeFont, base.getString(R.string.title_help), pVertexBufferObject);
		titleText3.setPosition(quit.getX() + quit.getWidth(), 50);
		header.attachChild(titleText3);
		scene.attachChild(header);
		
		// Without this registration onAreaTouched is never called for the exit sprite.
		scene.registerTouchArea(quit);
		
		// Black overlay that fades out when the scene appears.
		final Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH * 3, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		// Attached after every other child so it draws on top; the AlphaModifier fades it from
		// alpha 1 to 0 over 0.2 seconds, revealing the screen.
		dark.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));
		scene.attachChild(dark);
		
		base.getEngine().setScene(scene);
	}
}
