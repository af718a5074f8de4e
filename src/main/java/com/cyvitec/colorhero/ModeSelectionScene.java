/*
 * Builds and shows the mode selection screen: a title, two mode buttons stacked near the middle, a
 * back button at the top and drifting particles, then fades in from black. showScene must run
 * first, because it creates the scene that both transition methods later add their fade-out
 * overlay to. A mode button counts as selected only when the press and the release both land on
 * it. The sprite's user data serves as the pressed flag, and the scene clears that flag on every
 * new press. Puzzle mode leads to world selection, chrono mode to player selection and the back
 * button to the menu, all through the SceneManager.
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

public class ModeSelectionScene {

    StartActivity base;
    SceneManager sm;
    /**
     * Created by showScene and kept so the transition methods can attach their overlay to the
     * screen that is showing.
     */
    Scene scene;
    /**
     * Start and end colour channels for the particles. showScene reads only element 0 of each
     * array, which gives a fade from blue (0, 0, 1) to cyan (0, 1, 1).
     */
    private float[] startRed = {0f, 0.15f, 0.89f};
    private float[] startGreen = { 0.00f, 0.70f, 0.10f };
    private float[] startBlue = { 1.00f, 0.05f, 0.07f };
    private float[] endRed = { 0.00f, 1.00f, 0.83f };
    private float[] endGreen = { 1.00f, 0.96f, 0.03f };
    private float[] endBlue = { 1.00f, 0.27f, 0.60f };

    public ModeSelectionScene(StartActivity base, SceneManager sm) {
        this.base = base;
        this.sm = sm;
    }

    public void showScene() {
        VertexBufferObjectManager pVertexBufferObject = base.getVertexBufferObjectManager();

        // Puzzle button. ACTION_DOWN enlarges it to 1.1, plays the select sound when enabled and
        // sets the user data to 1. ACTION_UP starts the transition only if the user data is still
        // 1, which holds only when the press began on this sprite, because the scene sets every
        // button back to 0 before each press reaches the buttons.
        final Sprite normal = new Sprite(0, 0, base._world,
                pVertexBufferObject) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    setScale(1.1f);
                    if (base.isSound) { base.select.play(); }
                    setUserData(1);
                }
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && getUserData().equals(1)) {
                    Analytics.logModeWasSelectedEvent("Puzzle mode");
                    startWorldSelection();
                }
                return true;
            }
        };
        // Spacing is derived from the button width. For example, a width of 300 and a
        // CAMERA_HEIGHT of 1280 give delta 60, a margin of 51.2 and y = (1280 - 600 + 60) / 2 -
        // 51.2 = 318.8.
        final float normalWidth = normal.getWidth();
        float delta = normalWidth * 0.2f;
        float bottomMargin = StartActivity.CAMERA_HEIGHT * 0.04f;
        normal.setPosition((StartActivity.CAMERA_WIDTH - normal.getWidth()) / 2,
                ((StartActivity.CAMERA_HEIGHT - 2 * normalWidth + delta) / 2) - bottomMargin);
        normal.setColor(0.14f, 0.55f, 0.8f);
        Sprite normalStroke = new Sprite(0, 0, base._worldStroke,
                pVertexBufferObject);
        normal.attachChild(normalStroke);
        Text normalText = new Text(0, 0, base.worldsFont, base.getString(R.string.title_normal),
                pVertexBufferObject);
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
                    if (base.isSound) { base.select.play(); }
                    setUserData(1);
                }
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && getUserData().equals(1)) {
                    Analytics.logModeWasSelectedEvent("Chrono mode");
                    startPlayersSelection();
                }
                return true;
            }
        };
        // Sits directly below the puzzle button, one delta apart, at the same x.
        chrono.setPosition(normal.getX(), normal.getY() + normal.getHeight() + delta);
        chrono.setColor(0.11f, 0.39f, 0.57f);
        Sprite chronoStroke = new Sprite(0, 0, base._worldStroke,
                pVertexBufferObject);
        chrono.attachChild(chronoStroke);
        Text chronoText = new Text(0, 0, base.worldsFont, base.getString(R.string.title_chrono),
                pVertexBufferObject);
        // Dividing by 2.2 rather than 2 gives a smaller y than true centring. The description is
        // then placed 1.1 title heights after the title's y.
        chronoText.setPosition((chrono.getWidth() - chronoText.getWidth()) / 2,
                (chrono.getHeight() - chronoText.getHeight()) / 2.2f);
        chrono.attachChild(chronoText);
        Text chronoText2 = new Text(0, 0, base.menuFont, base.getString(R.string.title_chrono_desc),
                pVertexBufferObject);
        chronoText2.setPosition((chrono.getWidth() - chronoText2.getWidth()) / 2, chronoText.getY() + chronoText.getHeight() * 1.1f);
        chrono.attachChild(chronoText2);

        Text titleText = new Text(0, 0, base.worldsFont,
                base.getString(R.string.title_select_mode),
                pVertexBufferObject);
        titleText.setPosition((StartActivity.CAMERA_WIDTH - titleText.getWidth()) / 2, StartActivity.CAMERA_HEIGHT * 0.02f);

        // Back button. It reacts only to ACTION_UP and keeps no pressed flag, so a release over it
        // returns to the menu even when the press started elsewhere.
        final Sprite quit = new Sprite(0, 0, base._exit,
                pVertexBufferObject) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    sm.loadMenuScene();
                    if(base.isSound) {
                        base.select.play();
                    }
                }
                return true;
            }

            // Enlarged circular hit area around the button's position
            @Override
            public boolean contains(float pX, float pY) {
                // The hit test is a circle of radius 1.7 times the width, centred on the point
                // getX/getY return, instead of the sprite's rectangle. For any positive width,
                // Math.max picks the 1.7 value.
                float radius = Math.max(getWidth(), getWidth() * 1.7f);
                return MathUtils.distance(getX(), getY(), pX, pY) < radius;
            }
        };
        quit.setPosition(quit.getWidth() / 2.5f, StartActivity.CAMERA_HEIGHT * 0.029f);

        // This runs before super dispatches the event to the touch areas. On a press it clears
        // every flag, so only the button that receives this same press can set its flag to 1. On
        // release it calls reset(), which returns an enlarged button to scale 1 before the release
        // reaches the button handlers.
        scene = new Scene() {
            @Override
            public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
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
        // The "blackTheme" key lives in the same "options" file that OptionsScene writes.
        SharedPreferences mOptions = base.getSharedPreferences("options", Context.MODE_PRIVATE);
        // Background is black when the saved flag is true. It is dark grey (0.2) otherwise,
        // including when the key was never written.
        if (mOptions.getBoolean("blackTheme", false)) {
            scene.setBackground(new Background(0, 0, 0));
        } else {
            scene.setBackground(new Background(0.2f, 0.2f, 0.2f));
        }
        // Seeds the flags so that getUserData() is not null when equals(1) is called on it.
        normal.setUserData(0);
        chrono.setUserData(0);
        quit.setUserData(0);
        int RATE_MIN = 0;
        int RATE_MAX = 2;
        int PARTICLES_MAX = 16;
        // The emitter is a one-pixel-wide strip centred at x = CAMERA_WIDTH and 40% of the height,
        // half the screen tall, so particles appear at the right edge. Up to 2 particles spawn per
        // second, with at most 16 alive.
        SpriteParticleSystem particleSystem = new SpriteParticleSystem(
                new RectangleParticleEmitter(StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT * 0.4f, 1, StartActivity.CAMERA_HEIGHT * 0.5f), RATE_MIN, RATE_MAX, PARTICLES_MAX, base.menuParticleTextureRegion, pVertexBufferObject);
        // Horizontal speed lies between CAMERA_WIDTH/8 and CAMERA_WIDTH/16 toward negative x, and
        // vertical speed within ±CAMERA_HEIGHT/42. Each particle lives 17 seconds and changes
        // colour over its first 7.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-(StartActivity.CAMERA_WIDTH / 8),
                -(StartActivity.CAMERA_WIDTH / 16), StartActivity.CAMERA_HEIGHT / 42, -(StartActivity.CAMERA_HEIGHT / 42)));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(17));
        int index = 0;
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, 7, startRed[index], endRed[index], startGreen[index], endGreen[index], startBlue[index], endBlue[index]));
        // Attached before the buttons and title, so the particles are drawn behind them.
        scene.attachChild(particleSystem);
        scene.registerTouchArea(normal);
        scene.attachChild(normal);
        scene.registerTouchArea(chrono);
        scene.attachChild(chrono);
        scene.registerTouchArea(quit);
        scene.attachChild(quit);
        scene.attachChild(titleText);

        // Fade-in overlay: a black rectangle three screens wide goes from alpha 1 to 0 in 0.2
        // seconds. It is attached last so it covers everything. It is not a touch area, so the
        // buttons still respond during the fade.
        final Rectangle dark =  new Rectangle(0, 0, StartActivity.CAMERA_WIDTH * 3, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
        dark.setColor(Color.BLACK);
        AlphaModifier darkMod = new AlphaModifier(0.2f, 1, 0);
        dark.registerEntityModifier(darkMod);
        scene.attachChild(dark);
        base.getEngine().setScene(scene);

    }

    /**
     * Fades a new black overlay from alpha 0 to 1 in 0.2 seconds. The SceneManager is asked for
     * world selection only once the fade finishes, so the switch happens on a fully black screen.
     */
    private void startWorldSelection() {
        final Rectangle dark =  new Rectangle(0, 0, StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
        dark.setColor(Color.BLACK);
        dark.setAlpha(0f);
            AlphaModifier darkMod = new AlphaModifier(0.2f, 0, 1, new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierStarted(final IModifier<IEntity> iModifier, final IEntity iEntity) {

                }

                @Override
                public void onModifierFinished(final IModifier<IEntity> iModifier, final IEntity iEntity) {
                    sm.loadWorldSelectionScene();
                }

            } );
        dark.registerEntityModifier(darkMod);
        scene.attachChild(dark);
    }

    /**
     * Same fade to black as startWorldSelection, ending in player selection.
     */
    private void startPlayersSelection() {
        final Rectangle dark =  new Rectangle(0, 0, StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
        dark.setColor(Color.BLACK);
        dark.setAlpha(0f);
        AlphaModifier darkMod = new AlphaModifier(0.2f, 0, 1, new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> iModifier, final IEntity iEntity) {

            }

            @Override
            public void onModifierFinished(final IModifier<IEntity> iModifier, final IEntity iEntity) {
                sm.loadPlayersSelectionScene();
            }

        } );
        dark.registerEntityModifier(darkMod);
        scene.attachChild(dark);
    }
}
