/*
 * Runs the game on AndEngine with a fixed 720x1280 camera: it loads every font, texture region and
 * sound into public fields that the scenes read, then hands scene building to a SceneManager that
 * starts on the main menu. It also holds what the scenes share. The sound switch and the hint
 * count live in the "options" preferences. Purchases go through IabHelper, and its callback stores
 * the SKU with BillingUtils and updates the hints. The shop, out-of-hints and mistakes dialogs are
 * Android dialogs. AppBrain interstitials show only while ads are not removed. A PNG screenshot is
 * shared through ScreenshotProvider. The hint methods read mOptions, which is set only in
 * onCreateResources, so that must run first.
 */
package com.cyvitec.colorhero;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.extension.svg.opengl.texture.atlas.bitmap.SVGBitmapTextureAtlasTextureRegionFactory;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder.TextureAtlasBuilderException;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

import com.android.vending.billing.IabHelper;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.appnext.appnextsdk.Appnext;
import com.cyvitec.colorhero.gfx.main_bg;
import com.cyvitec.colorhero.gfx.main_menu_buttons;
import com.cyvitec.colorhero.gfx.menu_levels;
import com.cyvitec.colorhero.gfx.menu_mode;
import com.cyvitec.colorhero.gfx.stuff;
import com.cyvitec.colorhero.util.GradientFont;

/**
 * Starts the game: builds the engine, loads fonts, textures and sounds, and shows the main menu.
 * It also holds what the scenes share: settings, hints, purchases, dialogs and ads.
 */
public class StartActivity extends SimpleBaseGameActivity implements IabHelper.OnIabPurchaseFinishedListener {

	/**
	 * Scenes lay out in these fixed camera units whatever the screen size; the tests also use
	 * CAMERA_WIDTH to tell whether an element is wholly on screen.
	 */
	public static final int CAMERA_WIDTH = 720;
	public static final int CAMERA_HEIGHT = 1280;

	/**
	 * Returned by getHintsCount until a "hints" value has been written.
	 */
	private static final int START_HINTS = 3;

	/**
	 * Scenes set currentScene to one of these, and onKeyDown chooses the target of Back from it.
	 */
	public enum SceneType {
		MAIN, OPTIONS, HELP, WORLD_SELECTION, MODE_SELECTION, PLAYERS_SELECTION, TIME_SELECTION, LEVEL_SELECTION, GAME, CHRONO_GAME
	}

	/**
	 * Only one listener is held at a time; it gets the new count after each setHintsCount,
	 * including -1 for unlimited.
	 */
	public interface HintsUpdaterListener {
		void onHintsUpdate(int hints);
	}

	/**
	 * True while a purchase started from the shop runs; the shop then shows again with the new count.
	 */
	public static boolean fromShop;
	/**
	 * Static, so the count survives the activity instance and every chrono game adds to the same
	 * one; the chrono tests set it before a game to control whether that game ends with an
	 * interstitial.
	 */
	public static int chronoGamesCounter;

	public Camera camera;
	public SceneType currentScene;
	public GameScene gameScene;
	public boolean isSound;
	/**
	 * Set false in onResume and true in onPause; the tests also set it directly to hold the game
	 * clocks and scene fades still.
	 */
	public boolean isPaused;
	public int world;
	public int puzzleGamesCounter;
	/**
	 * Added in onCreateScene as a view over the game surface, pinned to the bottom.
	 */
	public AppBrainBanner adView;

	/**
	 * Each font is a GradientFont with its own 1024x1024 atlas; all run from white to a tint (see
	 * createFont).
	 */
	public Font menuFont;
	public Font winFont;
	public Font modeFont;
	public Font modeItemFont;
	public Font worldsFont;
	public Font hintsCountFont;
	public Font hintsReminderFont;
	public Font solvedFont;
	public Font solvedFontSmall;
	public Font tinyFont;

	/**
	 * Filled in onCreateResources from texture packs and SVG files; scenes build their sprites
	 * from these shared regions.
	 */
	public ITextureRegion _main_menuBG;
	public ITextureRegion _quit;
	public ITextureRegion _menuItems;
	public ITextureRegion _play;
	public ITextureRegion _play_contour;
	public ITextureRegion _shop;
	public ITextureRegion _help_text_bg;
	public ITextureRegion _options_item1;
	public ITextureRegion _options_item2;
	public ITextureRegion _menu_header;
	public ITextureRegion _mode_menu_item_contour;
	public ITextureRegion _mode_menu_item;
	public ITextureRegion _hints_place;
	public ITextureRegion _hint;
	public ITextureRegion _level_locked;
	public ITextureRegion _level_open;
	public ITextureRegion _level;
	public ITextureRegion _level_solved;
	public ITextureRegion _worldLocked;
	public ITextureRegion _exit;
	public ITextureRegion _nextLevels;
	public ITextureRegion _star_fill;
	public ITextureRegion _star_stroke;
	public ITextureRegion _star_micro;
	public ITextureRegion _star_tiny;
	public ITextureRegion _star_tiny_half;
	public ITextureRegion _win_bg;
	public ITextureRegion _win_title_place;
	public ITextureRegion _menuBG;
	public ITextureRegion _facebook;
	public ITextureRegion _mistake;
	public ITextureRegion _nextLevel;
	public ITextureRegion _nothing;
	public ITextureRegion _rate;
	public ITextureRegion _share;
	public ITextureRegion _restart;
	public ITextureRegion _soundON;
	public ITextureRegion _soundOFF;
	public ITextureRegion _world;
	public ITextureRegion _worldStroke;
	public ITextureRegion menuParticleTextureRegion;

	/**
	 * If one sound fails to load, the IOException skips the rest of the block, so that sound and
	 * every later one stay null.
	 */
	public Sound select;
	public Sound put;
	public Sound pick;
	public Sound star;
	public Sound win;

	/**
	 * Holds the "sound" switch (default on) and the "hints" count.
	 */
	private SharedPreferences mOptions;
	private SceneManager sceneManager;
	private HintsUpdaterListener hintsUpdaterListener;
	private final IabHelper iabHelper = new IabHelper();

	@Override
	protected EngineOptions onCreateEngineOptions() {
		// The visible area runs from (0,0) to (720,1280) in scene units.
		camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		return new EngineOptions(camera);
	}

	@Override
	protected void onCreateResources() {
		// This must come first: getHintsCount and setHintsCount read mOptions, and the sound
		// setting is read here.
		mOptions = getSharedPreferences("options", Context.MODE_PRIVATE);
		isSound = mOptions.getBoolean("sound", true);

		// Arguments are pixel size, start colour and end colour as ARGB; for example winFont is 56
		// px, white fading to 0xffffe082.
		menuFont = createFont(32, 0xffffffff, 0xffbbdefb);
		winFont = createFont(56, 0xffffffff, 0xffffe082);
		modeFont = createFont(48, 0xffffffff, 0xffc5cae9);
		modeItemFont = createFont(52, 0xffffffff, 0xffffcc80);
		worldsFont = createFont(60, 0xffffffff, 0xffb2ebf2);
		hintsCountFont = createFont(44, 0xffffffff, 0xfffff59d);
		hintsReminderFont = createFont(32, 0xffffffff, 0xffffe0b2);
		solvedFont = createFont(48, 0xffffffff, 0xffc8e6c9);
		solvedFontSmall = createFont(30, 0xffffffff, 0xffc8e6c9);
		tinyFont = createFont(28, 0xffffffff, 0xffeceff1);

		// Each loadFromAsset reads a pack description XML from gfx/ and loads its texture; regions
		// are taken by the ID constants of the matching gfx class.
		TexturePackLoader packLoader = new TexturePackLoader(getAssets(), "gfx/");
		_main_menuBG = packLoader.loadFromAsset("main_bg.xml").get(main_bg.MAIN_BG_SMALL_ID);

		TexturePack buttons = packLoader.loadFromAsset("main_menu_buttons.xml");
		_quit = buttons.get(main_menu_buttons.CLOSE_BUTTON_ID);
		_menuItems = buttons.get(main_menu_buttons.MAIN_MENU_BUTTON_ID);
		_play = buttons.get(main_menu_buttons.PLAY_BUTTON_ID);
		_play_contour = buttons.get(main_menu_buttons.PLAY_BUTTON_CONTOUR_ID);
		_shop = buttons.get(main_menu_buttons.SHOP_BUTTON_ID);

		TexturePack levels = packLoader.loadFromAsset("menu_levels.xml");
		_help_text_bg = levels.get(menu_levels.HELP_TEXT_BG_SMALL_ID);
		_options_item1 = levels.get(menu_levels.OPTIONS_ITEM1_SMALL_ID);
		_options_item2 = levels.get(menu_levels.OPTIONS_ITEM2_SMALL_ID);

		TexturePack mode = packLoader.loadFromAsset("menu_mode.xml");
		_menu_header = mode.get(menu_mode.MENU_HEADER_SMALL_ID);
		_mode_menu_item_contour = mode.get(menu_mode.MODE_ITEM_SELECTION_SMALL_ID);
		_mode_menu_item = mode.get(menu_mode.MODE_ITEM_SMALL_ID);

		TexturePack stuffPack = packLoader.loadFromAsset("stuff.xml");
		_hints_place = stuffPack.get(stuff.HINT_PLACE_SMALL_ID);
		_hint = stuffPack.get(stuff.LAMP_ID);
		_level_locked = stuffPack.get(stuff.LEVEL_LOCKED_ID);
		_level_open = stuffPack.get(stuff.LEVEL_OPEN_ID);
		// _level is the same region as _level_open, not a separate one.
		_level = _level_open;
		_level_solved = stuffPack.get(stuff.LEVEL_SOLVED_ID);
		_worldLocked = stuffPack.get(stuff.LOCK_ID);
		_exit = stuffPack.get(stuff.MENU_BACK_ID);
		_nextLevels = stuffPack.get(stuff.NEXT_LEVEL_ID);
		_star_fill = stuffPack.get(stuff.STAR_ID);
		_star_stroke = stuffPack.get(stuff.STAR_CONTOUR_ID);
		_star_micro = stuffPack.get(stuff.STAR_MICRO_ID);
		_star_tiny = stuffPack.get(stuff.STAR_TINY_ID);
		_star_tiny_half = stuffPack.get(stuff.STAR_TINY_HALF_ID);

		// The sound field win hides the pack's interface of the same name.
		TexturePack winPack = packLoader.loadFromAsset("win.xml");
		_win_bg = winPack.get(com.cyvitec.colorhero.gfx.win.WIN_BG_ID);
		_win_title_place = winPack.get(com.cyvitec.colorhero.gfx.win.WIN_TITLE_PLACE_ID);

		// This has to be set before the createSVGRegion calls below, which pass bare file names.
		SVGBitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// Each SVG is drawn at exactly the pixel size given, into its own atlas of that size; for
		// example the logo is 600x250.
		_menuBG = createSVGRegion("logo.svg", 600, 250);
		_facebook = createSVGRegion("facebook.svg", 100, 100);
		_mistake = createSVGRegion("mistake.svg", 60, 60);
		_nextLevel = createSVGRegion("next_level.svg", 720, 36);
		_nothing = createSVGRegion("nothing.svg", 4, 4);
		_rate = createSVGRegion("rate.svg", 120, 80);
		_share = createSVGRegion("share.svg", 120, 80);
		_restart = createSVGRegion("restart.svg", 80, 80);
		_soundON = createSVGRegion("sound_on.svg", 120, 80);
		_soundOFF = createSVGRegion("sound_off.svg", 120, 80);
		_world = createSVGRegion("world.svg", 400, 400);
		_worldStroke = createSVGRegion("world_stroke.svg", 400, 400);
		menuParticleTextureRegion = createSVGRegion("particle.svg", 16, 16);

		// Sound files are read from sfx/ in the assets.
		SoundFactory.setAssetBasePath("sfx/");
		try {
			select = SoundFactory.createSoundFromAsset(getSoundManager(), this, "select.wav");
			put = SoundFactory.createSoundFromAsset(getSoundManager(), this, "put.wav");
			pick = SoundFactory.createSoundFromAsset(getSoundManager(), this, "pick.wav");
			star = SoundFactory.createSoundFromAsset(getSoundManager(), this, "star.wav");
			win = SoundFactory.createSoundFromAsset(getSoundManager(), this, "win.wav");
		} catch (IOException e) {
			// The error is only logged and loading goes on, so the game starts without the sounds
			// that did not load.
			Debug.e(e);
		}
	}

	/**
	 * Creates a bold default-typeface font with antialiasing on a 1024x1024 bilinear atlas and
	 * loads it at once, so it is ready before any scene uses it.
	 */
	private Font createFont(float size, int colorFrom, int colorTo) {
		Font font = new GradientFont(getFontManager(), new BitmapTextureAtlas(getTextureManager(), 1024, 1024, TextureOptions.BILINEAR),
				Typeface.DEFAULT_BOLD, size, true, colorFrom, colorTo);
		font.load();
		return font;
	}

	/**
	 * Builds an atlas the size of the image, draws the SVG into it and loads it. If building
	 * throws, the error is logged and the region is still returned, but its atlas has not been
	 * loaded.
	 */
	private ITextureRegion createSVGRegion(String name, int width, int height) {
		BuildableBitmapTextureAtlas atlas = new BuildableBitmapTextureAtlas(getTextureManager(), width, height, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		ITextureRegion region = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, this, name, width, height);
		try {
			atlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
			atlas.load();
		} catch (TextureAtlasBuilderException e) {
			Debug.e(e);
		}
		return region;
	}

	@Override
	protected Scene onCreateScene() {
		// The banner is created before any scene exists, so it is on screen from the main menu on.
		adView = new AppBrainBanner(this);
		addContentView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// loadMenuScene has to put a scene on the engine, because the engine's current scene is
		// what this method returns.
		sceneManager = new SceneManager(this);
		sceneManager.loadMenuScene();
		return getEngine().getScene();
	}

	@Override
	protected void onResume() {
		// The flag is cleared after the base class resumes, so everything reading isPaused sees
		// the game as running again.
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		// Set after the base class pauses; the tests show that game clocks and scene fades stop
		// counting while it is true.
		super.onPause();
		isPaused = true;
	}

	/**
	 * Back goes where the current scene's own back button goes. A chrono game has none, so Back does
	 * nothing there.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than Back, and Back before any scene has set currentScene, get the default
		// handling.
		if (keyCode != KeyEvent.KEYCODE_BACK || currentScene == null) {
			return super.onKeyDown(keyCode, event);
		}
		switch (currentScene) {
		case MAIN:
			// Leaving from the main menu shows an interstitial first, if ads are still on, and
			// then closes the activity.
			displayAppBrainInterstitial();
			finish();
			break;
		// The players choice returns to the mode choice, while time and level choices return to
		// the world choice.
		case PLAYERS_SELECTION:
			sceneManager.loadModeSelectionScene();
			break;
		case TIME_SELECTION:
		case LEVEL_SELECTION:
			sceneManager.loadWorldSelectionScene();
			break;
		case GAME:
			// The level's timer task is cancelled before leaving, so the clock of the level being
			// left stops; gameScene must already point at the running game.
			gameScene.timerTask.cancel();
			sceneManager.loadLevelSelectionScene();
			break;
		// Back is consumed but does nothing during a chrono game.
		case CHRONO_GAME:
			break;
		// OPTIONS, HELP, WORLD_SELECTION and MODE_SELECTION all go back to the main menu.
		default:
			sceneManager.loadMenuScene();
			break;
		}
		// Returning true for every Back handled here keeps the default Back action from also
		// finishing the activity.
		return true;
	}

	public int getHintsCount() {
		// A value of -1 means unlimited hints.
		return mOptions.getInt("hints", START_HINTS);
	}

	/**
	 * -1 means unlimited hints. The listener hears every change.
	 */
	public void setHintsCount(int hints) {
		// commit writes synchronously, so the listener and any later getHintsCount already see the
		// new value.
		mOptions.edit().putInt("hints", hints).commit();
		if (hintsUpdaterListener != null) {
			hintsUpdaterListener.onHintsUpdate(hints);
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops the notifications.
	 */
	public void setHintsUpdaterListener(HintsUpdaterListener listener) {
		hintsUpdaterListener = listener;
	}

	public void purchaseHints(String sku) {
		// Used for every SKU the shop offers, including unlock_all; the result comes back in
		// onIabPurchaseFinished.
		iabHelper.launchPurchaseFlow(this, sku, this);
	}

	@Override
	public void onIabPurchaseFinished(String sku, boolean purchased) {
		// A failed or cancelled purchase saves nothing and leaves the hints as they were.
		if (!purchased) {
			return;
		}
		// Saves a flag for this SKU and turns ads off, whatever the SKU is.
		BillingUtils.savePurchase(this, sku);
		int hints = getHintsCount();
		// For example, with 5 hints, 20_hints gives 25 and 50_hints gives 55. With -1 the count
		// stays -1, and infinite_hints always sets -1. Other SKUs such as unlock_all keep the
		// count, but it is still written again and the listener is told.
		if ("infinite_hints".equals(sku)) {
			hints = -1;
		} else if ("20_hints".equals(sku) && hints != -1) {
			hints += 20;
		} else if ("50_hints".equals(sku) && hints != -1) {
			hints += 50;
		}
		setHintsCount(hints);
		// When the purchase was started from the shop, the shop opens again and shows the new
		// total.
		if (fromShop) {
			showShopDialog();
		}
	}

	private Dialog createDialog(int layoutId) {
		// A full-screen translucent theme with no title bar, so the layout draws over the game.
		Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(layoutId);
		return dialog;
	}

	/**
	 * A listener that only closes the given dialog; the cancel buttons of the dialogs use it.
	 */
	private View.OnClickListener dismissOnClick(final Dialog dialog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
	}

	public void showShopDialog() {
		final Dialog dialog = createDialog(R.layout.shop_dialog);
		int hints = getHintsCount();
		TextView hintsText = (TextView) dialog.findViewById(R.id.tv_hints);
		// Unlimited hints (-1) are shown as "*" and not as a number.
		hintsText.setText(getString(R.string.text_total_hints, hints == -1 ? "*" : String.valueOf(hints)));
		// Each button starts the purchase of the SKU given here.
		setPackButton(dialog, R.id.btn_20_hints, "20_hints");
		setPackButton(dialog, R.id.btn_50_hints, "50_hints");
		setPackButton(dialog, R.id.btn_infinite_hints, "infinite_hints");
		setPackButton(dialog, R.id.btn_unlock_all, "unlock_all");
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(dismissOnClick(dialog));
		dialog.show();
	}

	private void setPackButton(final Dialog dialog, int buttonId, final String sku) {
		dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop closes before the purchase flow starts, and fromShop is set so that
				// onIabPurchaseFinished reopens it.
				dialog.dismiss();
				fromShop = true;
				purchaseHints(sku);
			}
		});
	}

	/**
	 * Shown when the hints have run out: open the shop, or cancel.
	 */
	public void showSelectDialog() {
		final Dialog dialog = createDialog(R.layout.select_dialog);
		// Button01 logs the shop opening with the reason "No hints left" and opens the shop;
		// Button02 only closes the dialog.
		dialog.findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Analytics.logShopWasOpened("No hints left");
				showShopDialog();
			}
		});
		dialog.findViewById(R.id.Button02).setOnClickListener(dismissOnClick(dialog));
		dialog.show();
	}

	public void showMistakesDialog(int mistakes) {
		final Dialog dialog = createDialog(R.layout.mistakes_dialog);
		TextView total = (TextView) dialog.findViewById(R.id.total);
		// The mistake count is put into the text_mistakes string.
		total.setText(getString(R.string.text_mistakes, mistakes));
		dialog.findViewById(R.id.Button).setOnClickListener(dismissOnClick(dialog));
		dialog.show();
	}

	public void displayAppBrainInterstitial() {
		// The preferences are read on each call, so a purchase stops interstitials at once.
		if (BillingUtils.isAdsEnabled(this)) {
			AppBrain.showInterstitial(this);
		}
	}

	/**
	 * Between levels the same check and the same interstitial are used.
	 */
	public void displayInterstitialBetweenLevels() {
		displayAppBrainInterstitial();
	}

	public void shopAppNext() {
		new Appnext(this).showBubble();
	}

	/**
	 * Shares the screenshot of a solved level as an image.
	 */
	public void publish(Bitmap bitmap, String level) {
		Analytics.logFacebookShared(level);
		// The file goes to the cache folder, where ScreenshotProvider looks it up by name; for
		// level "7" the file is level7.png.
		File file = new File(getCacheDir(), "level" + level + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The stream is closed even when compress throws.
				out.close();
			}
		} catch (IOException e) {
			// When the file can't be written, nothing is shared.
			Debug.e(e);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, ScreenshotProvider.getUri(file));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_facebook_message, level));
		// The read grant is what lets the receiving app open the content URI of the provider.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}
}
