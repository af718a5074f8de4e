/*
 * Builds and shows the options screen: a header with a back button, then full-width rows for
 * sound, rating and sharing, stacked from 22% of the screen height, with a fade in from black. The
 * sound row holds two toggle sprites in the same spot. Only one of them is visible and registered
 * for touches at a time. Tapping it swaps them, updates the activity's isSound flag and saves the
 * flag as "sound" in the preferences opened by the constructor. Rate and share hand off to other
 * apps through intents, and the back button returns to the menu through the SceneManager.
 */
package com.cyvitec.colorhero;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class OptionsScene {

    private StartActivity base;
    private Scene scene;
    /**
     * Opened once per instance and reused by both sound toggles to save the setting.
     */
    private SharedPreferences mOptions;
    private Sprite soundOn;
    private Sprite soundOff;
    private Sprite themeItemSprite;
    private SceneManager sm;

    public OptionsScene(StartActivity base, SceneManager sm) {
        this.base = base;
        this.sm = sm;
        // This is the same "options" file from which ModeSelectionScene reads "blackTheme".
        mOptions = base.getSharedPreferences("options", Context.MODE_PRIVATE);
    }

    public void showScene() {
        scene = new Scene();
        VertexBufferObjectManager pVertexBufferObject = base.getVertexBufferObjectManager();

        Sprite bg = new Sprite(0f, 0f, base._main_menuBG,
                pVertexBufferObject);
        bg.setSize(StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT);
        scene.setBackground(new SpriteBackground(bg));

        final Sprite soundsPlace;
        soundsPlace = new Sprite(0, 0, base._options_item1,
                pVertexBufferObject);
        soundsPlace.setWidth(StartActivity.CAMERA_WIDTH);
        soundsPlace.setPosition(0, StartActivity.CAMERA_HEIGHT * 0.22f);
        Text sounds = new Text(StartActivity.CAMERA_WIDTH * 0.06f, 70, base.winFont, base.getResources().getString(R.string.sound), pVertexBufferObject);
        soundsPlace.attachChild(sounds);
        scene.attachChild(soundsPlace);

        // Turns sound off on press. It moves visibility and touch registration to the off sprite,
        // so the next tap reaches that one, then writes false with commit(), which saves before
        // returning.
        soundOn = new Sprite(StartActivity.CAMERA_WIDTH - StartActivity.CAMERA_WIDTH * 0.2f, 67, base._soundON,
                pVertexBufferObject) {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    soundOn.setVisible(false);
                    soundOff.setVisible(true);
                    scene.unregisterTouchArea(soundOn);
                    scene.registerTouchArea(soundOff);
                    base.isSound = false;
                    SharedPreferences.Editor editor = mOptions.edit();
                    editor.putBoolean("sound", base.isSound);
                    editor.commit();
                }
                return true;
            }
        };
        // Turns sound back on. The select sound plays without a check here because isSound has
        // just been set to true.
        soundOff = new Sprite(StartActivity.CAMERA_WIDTH - StartActivity.CAMERA_WIDTH * 0.2f, 67, base._soundOFF,
                pVertexBufferObject) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    soundOff.setVisible(false);
                    soundOn.setVisible(true);
                    scene.unregisterTouchArea(soundOff);
                    scene.registerTouchArea(soundOn);
                    base.isSound = true;
                    SharedPreferences.Editor editor = mOptions.edit();
                    editor.putBoolean("sound", base.isSound);
                    editor.commit();
                    base.select.play();
                }
                return true;
            }
        };
        soundsPlace.attachChild(soundOn);
        soundsPlace.attachChild(soundOff);
        // The initial state follows base.isSound. Only the visible toggle is registered, so a tap
        // at that spot never reaches the hidden one.
        if (base.isSound) {
            soundOn.setVisible(true);
            soundOff.setVisible(false);
            scene.registerTouchArea(soundOn);
        } else {
            soundOff.setVisible(true);
            soundOn.setVisible(false);
            scene.registerTouchArea(soundOff);
        }

        Sprite ratePlace = new Sprite(0, 0, base._options_item2,
                pVertexBufferObject);
        ratePlace.setWidth(StartActivity.CAMERA_WIDTH);
        // Each row starts where the previous one ends. For example, with a CAMERA_HEIGHT of 1280
        // and a sound row 200 tall, the rate row begins at 281.6 + 200 = 481.6.
        ratePlace.setPosition(0, soundsPlace.getY() + soundsPlace.getHeight());
        Text rate = new Text(StartActivity.CAMERA_WIDTH * 0.06f, 16, base.winFont, base.getResources().getString(R.string.rate), pVertexBufferObject);

        ratePlace.attachChild(rate);
        scene.attachChild(ratePlace);
        // Child coordinates are relative to the row, so an x at 80% of the camera width puts the
        // button near the right end of the full-width row.
        Sprite rateSprite = new Sprite(StartActivity.CAMERA_WIDTH - StartActivity.CAMERA_WIDTH * 0.2f, 16, base._rate,
                pVertexBufferObject) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)) {
                    if (base.isSound) { base.select.play(); }
                    Analytics.logGiveReview("options");
                    // Logs a review event tagged "options", then opens the app's Play Store page
                    // with ACTION_VIEW.
                    base.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=com.cyvitec.colorhero")));
                }
                return true;
            }
        };
        ratePlace.attachChild(rateSprite);
        scene.registerTouchArea(rateSprite);

        Sprite sharePlace = new Sprite(0, 0, base._options_item1,
                pVertexBufferObject);
        sharePlace.setWidth(StartActivity.CAMERA_WIDTH);
        sharePlace.setPosition(0, ratePlace.getY() + ratePlace.getHeight());
        // Reuses the first row's texture, mirrored vertically.
        sharePlace.setFlippedVertical(true);
        Text share = new Text(StartActivity.CAMERA_WIDTH * 0.06f, 16, base.winFont, base.getResources().getString(R.string.share), pVertexBufferObject);
        sharePlace.attachChild(share);
        scene.attachChild(sharePlace);
        Sprite shareSprite = new Sprite(StartActivity.CAMERA_WIDTH - StartActivity.CAMERA_WIDTH * 0.2f, 18, base._share,
                pVertexBufferObject) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)) {
                    if (base.isSound) { base.select.play(); }
                    // Plain-text send intent. The subject is the localized share message and the
                    // body is the store link.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            base.getResources().getString(R.string.share_message));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=com.cyvitec.colorhero");
                    base.startActivity(emailIntent);
                }
                return true;
            }
        };
        sharePlace.attachChild(shareSprite);
        scene.registerTouchArea(shareSprite);

        Sprite header = new Sprite(0, 0, base._menu_header,
                pVertexBufferObject);
        header.setWidth(StartActivity.CAMERA_WIDTH);
        // Back button, which acts on release only. It is a child of the header, but it is
        // registered directly with the scene so it still receives touches.
        Sprite quit = new Sprite(0, 0, base._exit,
                pVertexBufferObject) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    if (base.isSound) { base.select.play(); }
                    sm.loadMenuScene();
                }
                return true;
            }

        };
        quit.setPosition(10, 36);
        header.attachChild(quit);
        Text titleText = new Text(0, 0, base.modeFont, base.getString(R.string.title_options), pVertexBufferObject);
        // x = quit's x plus its width. For example, a quit width of 80 gives x = 90.
        titleText.setPosition(quit.getX() + quit.getWidth(), 50);
        header.attachChild(titleText);
        scene.attachChild(header);
        scene.registerTouchArea(quit);
        // Fade-in overlay: a black rectangle three screens wide goes from alpha 1 to 0 in 0.2
        // seconds. It is attached last so it covers the whole screen.
        final Rectangle dark =  new Rectangle(0, 0, StartActivity.CAMERA_WIDTH * 3, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
        dark.setColor(Color.BLACK);
        AlphaModifier darkMod = new AlphaModifier(0.2f, 1, 0);
        dark.registerEntityModifier(darkMod);
        scene.attachChild(dark);
        base.getEngine().setScene(scene);
    }

}
