/*
 * Builds the screen where the user picks one or two players, then hands off to the time-selection
 * screen with that count. showScene creates two tappable panels, an exit icon, a title, a drifting
 * particle backdrop and a black fade-in overlay, and makes the scene current on the engine. The
 * panels, the exit icon and the scene's own touch handler share per-sprite user data as a press
 * flag, so a release acts only if the press began on the same sprite. startGame1 and startGame2
 * fade the screen to black and, when the fade ends, ask the SceneManager for the next scene.
 */
package com.cyvitec.colorhero;

import android.content.Context;
import android.content.SharedPreferences;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.ExpireParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class PlayersSelectionScene {
	/**
	 * Parallel colour tables: index i across the six arrays gives one start and end RGB pair for
	 * the particle tint; only index 2 is read here.
	 */
	private float[] startRed = { 0.0f, 0.15f, 0.89f };
	private float[] startGreen = { 0.0f, 0.7f, 0.1f };
	private float[] startBlue = { 1.0f, 0.05f, 0.07f };
	private float[] endRed = { 0.0f, 1.0f, 0.83f };
	private float[] endGreen = { 1.0f, 0.96f, 0.03f };
	private float[] endBlue = { 1.0f, 0.27f, 0.6f };
	
	StartActivity base;
	SceneManager sm;
	Scene scene;

	public PlayersSelectionScene(StartActivity base, SceneManager sm) {
		this.base = base;
		this.sm = sm;
	}

	public void showScene() {
		final VertexBufferObjectManager pVertexBufferObject = base
				.getVertexBufferObjectManager();

		final Sprite normal = new Sprite(0, 0, base._world,
				pVertexBufferObject) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Press feedback: enlarge, click, and set the flag to 1 so the following release
				// knows the press started on this panel.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					setScale(1.1f);
					
					if (base.isSound) {
						base.select.play();
					}
					setUserData(1);

				}
				// A release starts the game only if the flag is still 1. The scene handler clears
				// every flag on each new press before this sprite sees it.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
					if (getUserData().equals(1)) {
						Analytics.logPlayersNumberWasSelectedEvent("1 player");
						startGame1();
					}

				return true;
			}

		};
		float normalSize = normal.getWidth();
		final float delta = normalSize * 0.2f;
		// Vertical layout uses the panel width as its size. Example with CAMERA_HEIGHT 800 and
		// width 200: delta 40, margin 32, so the first panel's y is (800-400+40)/2-32 = 188. The
		// second panel below sits at 188+200+40 = 428.
		float bottomMargin = StartActivity.CAMERA_HEIGHT*0.04f;
		normal.setPosition(
				(StartActivity.CAMERA_WIDTH - normal.getWidth() ) / 2, 
				(StartActivity.CAMERA_HEIGHT- 2 * normalSize + delta) / 2 - bottomMargin);
		normal.setColor(0.87f, 0.2f, 0.45f);
		// The stroke sprite and the label are children, so they move and scale with the panel.
		Sprite normalStroke = new Sprite(0, 0, base._worldStroke,
				pVertexBufferObject);
		normal.attachChild(normalStroke);
		Text normalText = new Text(0, 0, base.hintsCountFont,
				base.getString(R.string.title_one_player), pVertexBufferObject);
		normalText.setPosition((normal.getWidth() - normalText.getWidth()) / 2,
				(normal.getHeight() - normalText.getHeight()) / 2);
		normal.attachChild(normalText);

		final Sprite chrono = new Sprite(0, 0, base._world,
				pVertexBufferObject) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					setScale(1.1f);
					
					if (base.isSound) {
						base.select.play();
					}
					setUserData(1);
				}
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
					if (getUserData().equals(1)) {
						Analytics.logPlayersNumberWasSelectedEvent("2 players");
						startGame2();
					}

				return true;
			}

		};
		chrono.setPosition(normal.getX(), normal.getY() + normal.getHeight()+delta);
		chrono.setColor(0.87f, 0.2f, 0.28f);
		Sprite chronoStroke = new Sprite(0, 0, base._worldStroke,
				pVertexBufferObject);
		chrono.attachChild(chronoStroke);
		Text chronoText = new Text(0, 0, base.hintsCountFont,
				base.getString(R.string.title_two_players), pVertexBufferObject);
		chronoText
				.setPosition((chrono.getWidth() - chronoText.getWidth()) / 2,
						(chrono.getHeight() - chronoText.getHeight()) / 2);
		chrono.attachChild(chronoText);
		
		Text titleText = new Text(0, 0, base.worldsFont,
				base.getString(R.string.title_select_players),
				pVertexBufferObject);
		titleText.setPosition((StartActivity.CAMERA_WIDTH - titleText.getWidth()) / 2,	
				(StartActivity.CAMERA_HEIGHT *0.02f));

		final Sprite quit = new Sprite(0, 0, base._exit, pVertexBufferObject) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					sm.loadModeSelectionScene();
					if (base.isSound)
						base.select.play();
				}
				return true;
			}

			@Override
			public boolean contains(float pX, float pY) {

				// For a positive width this is always 1.7 × width. A touch counts if it lies
				// within that radius of the sprite's position point. For a 40-pixel icon the
				// radius is 68.
				float dist = Math.max(getWidth(), getWidth() * 1.7f);
				return MathUtils.distance(getX(), getY(), pX, pY) < dist;
			}

		};
		quit.setPosition(quit.getWidth()/2.5f, StartActivity.CAMERA_HEIGHT*0.029f);

		// The scene handler runs before super dispatches to the touch areas. On a press it clears
		// all flags, then the touched sprite sets its own. On a release it calls reset on all
		// sprites, undoing the 1.1 scale, before the sprite's release check.
		scene = new Scene() {
			@Override
			public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					normal.setUserData(0);
					chrono.setUserData(0);
					quit.setUserData(0);
				}
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					normal.reset();
					chrono.reset();
					quit.reset();
				}

				return super.onSceneTouchEvent(pSceneTouchEvent);
			}
		};
		// The theme comes from the "options" preferences. A missing "blackTheme" key counts as
		// false and gives the dark grey background.
		SharedPreferences mOptions = base.getSharedPreferences("options", Context.MODE_PRIVATE);
		boolean isBlack = mOptions.getBoolean("blackTheme", false);
		if (isBlack)
			scene.setBackground(new Background(0, 0, 0));
		else
			scene.setBackground(new Background(0.2f, 0.2f, 0.2f));

		normal.setUserData(0);
		chrono.setUserData(0);
		quit.setUserData(0);

		final float RATE_MIN = 0;
		final float RATE_MAX = 2;
		final int PARTICLES_MAX = 16;
		// Particle System
		SpriteParticleSystem particleSystem = new SpriteParticleSystem(
				new RectangleParticleEmitter(StartActivity.CAMERA_WIDTH,
						StartActivity.CAMERA_HEIGHT * 0.4f, 1,
						StartActivity.CAMERA_HEIGHT * 0.5f), RATE_MIN,RATE_MAX, PARTICLES_MAX,
				base.menuParticleTextureRegion,
				pVertexBufferObject);

		// X velocity lies between -W/8 and -W/16, so particles always drift left. Y velocity lies
		// within ±H/42, giving a slight up or down drift.
		particleSystem
				.addParticleInitializer(new VelocityParticleInitializer<Sprite>(
						-(StartActivity.CAMERA_WIDTH/8), -(StartActivity.CAMERA_WIDTH/16),
								StartActivity.CAMERA_HEIGHT/42, -(StartActivity.CAMERA_HEIGHT/42)
							));
		particleSystem
				.addParticleInitializer(new ExpireParticleInitializer<Sprite>(17f));
		int i = 2;
		// Over the first 7 of each particle's 17 seconds the tint moves from (0.89, 0.1, 0.07) to
		// (0.83, 0.03, 0.6), taken from index 2 of the tables.
		particleSystem.addParticleModifier(new ColorParticleModifier<Sprite> (0,7,
						startRed[i],endRed[i],startGreen[i],endGreen[i],startBlue[i],endBlue[i]
								));
		// Attach order sets draw order: particles at the back, then the panels, exit icon and
		// title, with the overlay added last on top.
		scene.attachChild(particleSystem);
		scene.registerTouchArea(normal);
		scene.attachChild(normal);
		scene.registerTouchArea(chrono);
		scene.attachChild(chrono);
		scene.registerTouchArea(quit);
		scene.attachChild(quit);
		scene.attachChild(titleText);

		final Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH * 3,
				StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		// Three screens wide and black, it fades from opaque to clear in 0.2 s, giving the fade-in
		// on entry.
		dark.registerEntityModifier(new AlphaModifier(0.2f, 1,0));
		scene.attachChild(dark);
		base.getEngine().setScene(scene);
	}

	private void startGame1() {
		// The overlay starts fully transparent and reaches opaque in 0.2 s. Only when the modifier
		// finishes does it load the time-selection scene for one player, so the switch happens
		// behind a black screen.
		final Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH,
				StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		dark.setAlpha(0);
		AlphaModifier darkMod = new AlphaModifier(0.2f, 0, 1,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						sm.loadTimeSelectionScene(1);
					}

				});
		dark.registerEntityModifier(darkMod);
		scene.attachChild(dark);

	}

	private void startGame2() {
		// Same fade as startGame1, but it passes 2 so the next scene is set up for two players.
		final Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH,
				StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		dark.setAlpha(0);
		AlphaModifier darkMod = new AlphaModifier(0.2f, 0, 1,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						sm.loadTimeSelectionScene(2);
					}

				});
		dark.registerEntityModifier(darkMod);
		scene.attachChild(dark);
	}
}
