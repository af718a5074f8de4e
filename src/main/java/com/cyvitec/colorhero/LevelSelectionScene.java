/*
 * Builds and runs the level picker for the current world: thirty level tiles on a sprite twice the
 * camera width, fifteen per page, which the player drags or pages through with two arrow buttons.
 * The constructor must run first, loading solved flags and star counts from the "scores"
 * preferences. showScene then uses them to pick each tile's image, lock tag and star row. Scene
 * touches go first to the tiles and buttons, then to the scroll detector, whose callbacks move the
 * surface and start eased snaps. pageIdle and inertiaMove are shared by the arrow handlers and the
 * scroll callbacks so that only one slide drives the surface at a time.
 */
package com.cyvitec.colorhero;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseCubicOut;

public class LevelSelectionScene implements ScrollDetector.IScrollDetectorListener {

	/**
	 * Fields
	 */
	boolean isScrolling;
	/**
	 * Horizontal gap between tile columns, set in showScene to 0.3 of the tile width.
	 */
	protected float itemGap;
	protected float spriteSize;
	protected float pageWidth;
	/**
	 * Current horizontal offset of mSurface; 0 shows the first page and minX shows the second.
	 */
	protected float currentX = 0;
	protected float minX;
	protected float maxX;
	/**
	 * Last per-event horizontal drag delta from onScroll, scaled by INERTIA_COEF when the drag
	 * ends to throw the surface further.
	 */
	protected float lastMove;
	/**
	 * The running arrow slide or snap on mSurface; onScrollStarted removes it so that a new drag
	 * stops it.
	 */
	protected MoveModifier inertiaMove;
	/**
	 * Left edge of the tile grid; showScene adds a camera width for the second page and subtracts
	 * it again before placing the arrows.
	 */
	protected float left;
	protected float top;
	protected SurfaceScrollDetector scrollDetector;
	/**
	 * True when no arrow slide or snap owns mSurface; arrow taps, drag moves and drag ends are
	 * ignored while it is false.
	 */
	private boolean pageIdle = true;
	private Sprite nextPage;
	private Sprite previousPage;
	
	protected static float INERTIA_DURATION = 0.5f;
	/**
	 * Multiplies lastMove to get the throw distance, so a final delta of -40 puts the target 200
	 * units further left before snapping.
	 */
	protected static float INERTIA_COEF = 5.0f;
	
	/**
	 * Local default constants
	 */
	private static int LEVEL_LOCKED = 100;
	/**
	 * Tag values stored on each tile sprite and read back in its touch handler to choose between
	 * starting the level and showing the locked dialog.
	 */
	private static int LEVEL_UNLOCKED = 200;
	
	/**
	 * Game states
	 */
	private boolean[] isSolved = new boolean[30];
	/**
	 * Like isSolved, indexed by position within the world, 0 to 29; entries for unsolved levels
	 * keep the default 0, so no stars are drawn for them.
	 */
	private int[] stars = new int[30];
	
	private float[] colorRed = {0.52f, 0.26f, 0.03f};
	private float[] colorGreen = {0.65f, 0.46f, 0.27f};
	private float[] colorBlue = {0.29f, 0.19f, 0.13f};
	
	Scene mScene;
	Sprite mSurface;
	StartActivity base;
	SceneManager sm;
	private boolean unlock;
	
	/**
	 * Reads the world's thirty results up front; a level counts as solved when its saved score
	 * exists, and that score is kept as its star count.
	 */
	public LevelSelectionScene(final StartActivity base, SceneManager sm){
		this.base = base;
		this.sm = sm;
		unlock = BillingUtils.isAllLevelsUnlocked(base);
		SharedPreferences mScores = base.getSharedPreferences("scores", Context.MODE_PRIVATE);
		// Preference keys are global level numbers, so in world 2 index 0 reads key "60".
		int startLevel = base.world * 30;
		for (int i = 0; i < 30; i++){
			int score = mScores.getInt(String.valueOf(startLevel + i), -1);
			// The -1 default marks a level with no saved score.
			if (score > -1){
				isSolved[i] = true;
				stars[i] = score;
			}else{
				isSolved[i] = false;
			}
		}
	}

	/**
	 * Builds a fresh scene on each call and makes it the engine's current scene; isSolved and
	 * stars must already be filled by the constructor.
	 */
	public void showScene(){
		mScene = new Scene(){
			@Override
			public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
				// Tiles and buttons get the event first; the scroll detector then sees every event
				// as well, and returning true consumes it.
				super.onSceneTouchEvent(pSceneTouchEvent);
				scrollDetector.onTouchEvent(pSceneTouchEvent);

				return true;
			}
		};
		
		spriteSize = base._level.getWidth();
		// Column pitch is 1.3 tile widths and row pitch a tile plus 30; with a 100-wide tile,
		// column 2 sits at left + 260 and row 4 at top + 520.
		itemGap = spriteSize * 0.3f;
		int itemGapVertical = 30;
		top = 240f;
		left = 145f - 19f;

		final VertexBufferObjectManager pVertexBufferObject = base
				.getVertexBufferObjectManager();

		// The surface spans both pages side by side; scrolling moves this sprite, not the camera.
		mSurface = new Sprite(0, 0, StartActivity.CAMERA_WIDTH * 2, StartActivity.CAMERA_HEIGHT, base._nothing, pVertexBufferObject);

		Sprite bg = new Sprite(0, 0, base._main_menuBG, pVertexBufferObject);
		bg.setSize(StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT);
		
		mScene.setBackground(new SpriteBackground(bg));
		
		// iItem counts global level numbers across both pages, so page two continues at world * 30
		// + 15.
		int iItem = base.world * 30;
		/**
		 * First screen
		 */
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 3; j++) {
				final int itemToLoad = iItem++;
				int TAG;
				ITextureRegion textureRegion;
				
				// Subtracting world * 30 turns the global number into the 0 to 29 index of the
				// per-world arrays.
				if(isSolved[itemToLoad - base.world*30]){
					TAG = LEVEL_UNLOCKED;
					textureRegion = base._level_solved;
				}else{
					// The first level of each of worlds 0 to 4 is always open, which also keeps
					// index -1 from being read for them; any other level opens when the previous
					// one is solved or everything is unlocked.
					if (unlock || itemToLoad == 0 || itemToLoad == 30 || itemToLoad == 60 || itemToLoad == 90 || itemToLoad == 120){
						TAG = LEVEL_UNLOCKED;
						textureRegion = base._level_open;
					}else{
						if (isSolved[itemToLoad - base.world*30 - 1]){
							TAG = LEVEL_UNLOCKED;
							textureRegion = base._level_open;
						}else{
							TAG = LEVEL_LOCKED;
							textureRegion = base._level_locked;
						}
					}
				}
				
				Sprite sprite = new Sprite(left + j * (spriteSize+itemGap), top + i
						* (spriteSize+itemGapVertical), textureRegion,
						pVertexBufferObject) {

					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
							// isScrolling stays true from the start of a drag until its snap
							// finishes, so lifting a finger over a tile after dragging does not
							// open it.
							if(!isScrolling){
								if(getTag() == LEVEL_UNLOCKED){
									if(base.isSound){
										base.select.play();
									}
									// The black cover is added to the scene, not the surface, so
									// the scroll offset does not move it; it fades in over 0.2 s
									// and only then loads the level.
									Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
									dark.setColor(Color.BLACK);
									dark.setAlpha(0.0f);
									AlphaModifier darkMod = new AlphaModifier(0.2f, 0, 1, new IEntityModifier.IEntityModifierListener() {
										
										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier,
												IEntity pItem) {
										}
										
										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier,
												IEntity pItem) {
											sm.loadGameScene(itemToLoad);
										}
									});
									dark.registerEntityModifier(darkMod);
									mScene.attachChild(dark);
								}else{
									if(getTag() == LEVEL_LOCKED){
										showDialog();
									}
								}
							}
						}
						return true;
					}
				};
				
				sprite.setTag(TAG);
				
				// In AndEngine the initial text sets the Text's character capacity, so this
				// two-character string limits later labels to two characters.
				final Text level_number = new Text(0, 0, base.modeItemFont, "29", pVertexBufferObject);
				// Worlds 3 and 4 number their tiles from 1, while other worlds show the global
				// number; world 1's first tile shows 31.
				if (base.world == 3){
					level_number.setText(Integer.toString(itemToLoad - 90 + 1));
				}else if (base.world == 4){
					level_number.setText(Integer.toString(itemToLoad - 120 + 1));
				}else{
					level_number.setText(Integer.toString(itemToLoad + 1));
				}
				// Centred horizontally on the tile; locked tiles get no number at all.
				level_number.setPosition((sprite.getWidth() - level_number.getWidth())/2, 65);
				
				if(TAG != LEVEL_LOCKED)
					sprite.attachChild(level_number);
				
				// Stars fill from the left: a count of 1 attaches only the left star, 2 adds the
				// middle one, 3 or more attach all three.
				int starsCount = stars[itemToLoad - base.world*30];
				Sprite tinyStar2 = new Sprite(0, 0, base._star_micro, pVertexBufferObject);
				tinyStar2.setPosition((sprite.getWidth() - tinyStar2.getWidth())/2, sprite.getHeight() - 40);
				// The outer stars sit one star width either side of the centred middle star.
				Sprite tinyStar1 = new Sprite(tinyStar2.getX() - tinyStar2.getWidth()*1.0f, tinyStar2.getY(), base._star_micro, pVertexBufferObject);
				Sprite tinyStar3 = new Sprite(tinyStar2.getX() + tinyStar2.getWidth()*1.0f, tinyStar2.getY(), base._star_micro, pVertexBufferObject);
				if(starsCount > 0){
					sprite.attachChild(tinyStar1);
					if(starsCount > 1){
						sprite.attachChild(tinyStar2);
						if(starsCount > 2){
							sprite.attachChild(tinyStar3);
						}
					}
				}
				
				// Registering makes onAreaTouched fire, and attaching to mSurface makes the tile
				// move with the scroll.
				mScene.registerTouchArea(sprite);
				mSurface.attachChild(sprite);
			}
		}
		
		
		// Shifts the origin by one camera width so the second page fills the right half of the
		// surface.
		left = left + StartActivity.CAMERA_WIDTH;
		/**
		 * Second screen
		 */
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 3; j++) {
				final int itemToLoad = iItem++;
				int TAG;
				ITextureRegion textureRegion;
				
				// Same rules as page one but with no fixed open level; page two indices start at
				// 15, so the previous-level check reads index 14 or higher.
				if(isSolved[itemToLoad - base.world*30]){
					TAG = LEVEL_UNLOCKED;
					textureRegion = base._level_solved;
				}else{
					if (unlock){
						TAG = LEVEL_UNLOCKED;
						textureRegion = base._level_open;
					}else{
						if (isSolved[itemToLoad - base.world*30 - 1]){
							TAG = LEVEL_UNLOCKED;
							textureRegion = base._level_open;
						}else{
							TAG = LEVEL_LOCKED;
							textureRegion = base._level_locked;
						}
					}
				}
				
			
				Sprite sprite = new Sprite(left + j * (spriteSize+itemGap), top + i
						* (spriteSize+itemGapVertical), textureRegion,
						pVertexBufferObject) {

					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
							if(!isScrolling){
								if(getTag() == LEVEL_UNLOCKED){
									if(base.isSound){
										base.select.play();
									}
									Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH * 2, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
									dark.setColor(Color.BLACK);
									dark.setAlpha(0.0f);
									AlphaModifier darkMod = new AlphaModifier(0.2f, 0, 1, new IEntityModifier.IEntityModifierListener() {
										
										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier,
												IEntity pItem) {
										}
										
										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier,
												IEntity pItem) {
											sm.loadGameScene(itemToLoad);
										}
									});
									dark.registerEntityModifier(darkMod);
									mScene.attachChild(dark);
								}else{
									if(getTag() == LEVEL_LOCKED){
										showDialog();
									}
								}
							}
						}
						return true;
					}
				};
				
				sprite.setTag(TAG);
				
				final Text level_number = new Text(0, 0, base.modeItemFont, "29", pVertexBufferObject);
				if (base.world == 3){
					level_number.setText(Integer.toString(itemToLoad - 90 + 1));
				}else{
					if (base.world == 4){
						level_number.setText(Integer.toString(itemToLoad - 120 + 1));
					}else{
						level_number.setText(Integer.toString(itemToLoad + 1));
					}
				}
				level_number.setPosition((sprite.getWidth() - level_number.getWidth())/2, 65);
				
				if(TAG != LEVEL_LOCKED)
					sprite.attachChild(level_number);
				
				int starsCount = stars[itemToLoad - base.world*30];
				Sprite tinyStar2 = new Sprite(0, 0, base._star_micro, pVertexBufferObject);
				tinyStar2.setPosition((sprite.getWidth() - tinyStar2.getWidth())/2, sprite.getHeight() - 40);
				Sprite tinyStar1 = new Sprite(tinyStar2.getX() - tinyStar2.getWidth()*1.0f, tinyStar2.getY(), base._star_micro, pVertexBufferObject);
				Sprite tinyStar3 = new Sprite(tinyStar2.getX() + tinyStar2.getWidth()*1.0f, tinyStar2.getY(), base._star_micro, pVertexBufferObject);
				if(starsCount > 0){
					sprite.attachChild(tinyStar1);
					if(starsCount > 1){
						sprite.attachChild(tinyStar2);
						if(starsCount > 2){
							sprite.attachChild(tinyStar3);
						}
					}
				}
				
				mScene.registerTouchArea(sprite);
				mSurface.attachChild(sprite);
			}
		}
		// Surface X ranges from -CAMERA_WIDTH, the second page, to 0, the first, and snaps at
		// multiples of pageWidth.
		pageWidth = StartActivity.CAMERA_WIDTH;
		minX = -StartActivity.CAMERA_WIDTH;
		maxX = 0;

		isScrolling = false;
		mScene.attachChild(mSurface);
		String title = "";
		// A world outside 0 to 4 keeps the empty title.
		switch(base.world){
		case 0:
			title = base.getString(R.string.title_difficulty_easy);
			break;
		case 1:
			title = base.getString(R.string.title_difficulty_medium);
			break;
		case 2:
			title = base.getString(R.string.title_difficulty_hard);
			break;
		case 3:
			title = base.getString(R.string.title_difficulty_vip);
			break;
		case 4:
			title = base.getString(R.string.title_difficulty_vip2);
			break;
		}
		Sprite header = new Sprite(0, 0, base._menu_header, pVertexBufferObject);
		header.setWidth(StartActivity.CAMERA_WIDTH);
		
		// Returns to world selection when the finger lifts; it is attached to the header and
		// registered as a touch area below.
		Sprite quit = new Sprite(0, 0, base._exit, pVertexBufferObject){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
					sm.loadWorldSelectionScene();
					if (base.isSound){
						base.select.play();
					}
				}
				return true;
			}};
			
		quit.setPosition(10, 36);
		header.attachChild(quit);
		
		Text titleText = new Text(0, 0, base.modeFont , title, pVertexBufferObject);
		
		// The title starts right after the quit icon.
		titleText.setPosition(quit.getX() + quit.getWidth(), 50);
		header.attachChild(titleText);
		
		mScene.attachChild(header);
		mScene.registerTouchArea(quit);

		/**
		 * Special buttons
		 */
		
		Sprite hintPlace = new Sprite(0, 0, base._hints_place, pVertexBufferObject) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The shop is shown through runOnUiThread, so the Android dialog is built on the
				// UI thread rather than inside the engine's touch callback.
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
					Analytics.logShopWasOpened("Level selection screen");
					base.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(base.isSound)
								base.select.play();
							base.showShopDialog();
						}
					});
				}
				return true;
			}
		};
		// Centred horizontally and raised 1.7 of its own heights above the bottom edge.
		hintPlace.setPosition((StartActivity.CAMERA_WIDTH - hintPlace.getWidth())/2, StartActivity.CAMERA_HEIGHT - hintPlace.getHeight()*1.7f);
		
		Text hintsText = new Text(0, 0, base.hintsReminderFont, base.getString(R.string.text_hints_promotions), pVertexBufferObject);
		hintsText.setPosition((hintPlace.getWidth() - hintsText.getWidth())/2, 55);
		
		// The hints banner is shown and touchable only when ads are enabled.
		if(BillingUtils.isAdsEnabled(base)){
			mScene.attachChild(hintPlace);
			hintPlace.attachChild(hintsText);
			mScene.registerTouchArea(hintPlace);
		}
		
		// Restores left to the first page's grid edge; both arrow positions below are derived from
		// it.
		left -= StartActivity.CAMERA_WIDTH;
		
		nextPage = new Sprite(0, 0, base._nextLevels, pVertexBufferObject){

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && isVisible()){
					
					if(pageIdle){
						
						// Slides the surface from the first page at 0 to the second at
						// -CAMERA_WIDTH over INERTIA_DURATION with cubic ease-out.
						inertiaMove = new MoveModifier(INERTIA_DURATION, 0, -StartActivity.CAMERA_WIDTH, 0, 0, EaseCubicOut.getInstance());
						inertiaMove.addModifierListener(new IModifier.IModifierListener<IEntity>() {
		
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) { }
		
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								nextPage.setVisible(false);
								previousPage.setVisible(true);
								pageIdle = true;
							}
		
						});
						// The arrow is hidden and pageIdle cleared at once, so the isVisible and
						// pageIdle checks reject a second tap; the listener shows the opposite
						// arrow and sets pageIdle again.
						pageIdle = false;
						nextPage.setVisible(false);
						mSurface.registerEntityModifier(inertiaMove);
						if (base.isSound){
							base.select.play();
						}
					}			
				}
				return true;
			}
			
		};
		// Flipped so the texture shared with previousPage points the other way.
		nextPage.setFlippedHorizontal(true);
		// Mirrors previousPage: centred in the right margin, whose width is left, then moved 20%
		// of that margin inward; dividing by 2.25 puts it a little above vertical centre.
		nextPage.setPosition(StartActivity.CAMERA_WIDTH - left + (left - nextPage.getWidth())/2 - left*0.2f, (StartActivity.CAMERA_HEIGHT - nextPage.getHeight())/2.25f);
		mScene.attachChild(nextPage);
		mScene.registerTouchArea(nextPage);
		
		previousPage = new Sprite(0, 0, base._nextLevels, pVertexBufferObject){

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && isVisible()){
					if(pageIdle){
						
						// The reverse slide, from -CAMERA_WIDTH back to 0.
						inertiaMove = new MoveModifier(INERTIA_DURATION, -StartActivity.CAMERA_WIDTH, 0, 0, 0, EaseCubicOut.getInstance());
						inertiaMove.addModifierListener(new IModifier.IModifierListener<IEntity>() {
		
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) { }
		
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								previousPage.setVisible(false);
								nextPage.setVisible(true);
								pageIdle = true;
							}
		
						});
						pageIdle = false;
						previousPage.setVisible(false);
						mSurface.registerEntityModifier(inertiaMove);
						if (base.isSound){
							base.select.play();
						}
					}
				}
				return true;
			}
			
		};
		previousPage.setPosition((left - previousPage.getWidth())/2 + left*0.2f, (StartActivity.CAMERA_HEIGHT - previousPage.getHeight())/2.25f);
		// Hidden at first because the scene opens on the first page.
		previousPage.setVisible(false);
		mScene.attachChild(previousPage);
		mScene.registerTouchArea(previousPage);
		
		Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		// A full-screen black cover fades out over 0.2 s to reveal the new scene.
		dark.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));
		mScene.attachChild(dark);
		
		base.getEngine().setScene(mScene);
		
		// The detector is created once per instance and reset on each call, so a rebuilt scene
		// starts with no leftover drag state.
		if(scrollDetector == null) {
			scrollDetector = new SurfaceScrollDetector(this);
		}
		scrollDetector.reset();
		scrollDetector.setEnabled(true);
	}
	
	/**
	 * Builds the locked-level dialog on the Android UI thread; world 0 shows the medium example
	 * image and every other world the hard one.
	 */
	private void showDialog(){
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (base.isSound){
					base.select.play();
				}
				
				int i;
				String text;
				if (base.world == 0){
					i = R.drawable.medium_level_example;
					text = base.getString(R.string.text_previous_easy);
				}else{
					i = R.drawable.hard_level_example;
					text = base.getString(R.string.text_previous_easy);
				}
				
				final Dialog dialog = new Dialog(base, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.image_dialog);
				dialog.getWindow().setBackgroundDrawable(
					        new ColorDrawable(android.graphics.Color.TRANSPARENT));
				
				TextView text1 = (TextView)dialog.findViewById(R.id.TextView);
				text1.setText(text);
				
				ImageView image = (ImageView) dialog.findViewById(R.id.image);
				image.setImageResource(i);
				
				Button button1 = (Button) dialog.findViewById(R.id.Button);
				button1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				Button buttonUnlock = (Button) dialog.findViewById(R.id.btn_unlock);
				buttonUnlock.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Closes the dialog, starts the "unlock_all" purchase and clears
						// StartActivity.fromShop.
						dialog.dismiss();
						base.purchaseHints("unlock_all");
						StartActivity.fromShop = false;
					}
				});				
				dialog.show();	
			}
		});
	}

	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {

			// A slide or snap runs on the scroll sprite; stopped there, it never finishes, so the
			// drag takes over at once.
			mSurface.unregisterEntityModifier(inertiaMove);
			inertiaMove = null;
			pageIdle = true;

		// The drag continues from the surface's actual position, which may be partway through a
		// slide that was just stopped.
		currentX = mSurface.getX();
		isScrolling = true;

	}

	public void onScroll(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		if(pageIdle){
			// Kept for the throw computed in onScrollFinished.
			lastMove = pDistanceX;
			float next = currentX + pDistanceX;

			// Holds the surface inside the range; with a width of 480, currentX -470 and a delta
			// of -30 give -500, which is held at -480.
			if (currentX + pDistanceX < minX) {
				next = minX;
			} else if (currentX + pDistanceX > maxX) {
				next = maxX;
			}

			currentX = next;
			mSurface.setPosition(currentX, 0);
			// Arrows show only when resting exactly on a page; between pages both are hidden.
			if(currentX == 0){
				nextPage.setVisible(true);
				previousPage.setVisible(false);
			}else{
				if(currentX == -StartActivity.CAMERA_WIDTH){
					previousPage.setVisible(true);
					nextPage.setVisible(false);
				}else{
					nextPage.setVisible(false);
					previousPage.setVisible(false);
				}
			}			
		}
	}

	public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		
		if(pageIdle){
			// Throw target: with a page width of 480, currentX -100 and lastMove -40 give -300,
			// and Math.round(-0.625) = -1 snaps it to -480, the second page.
			float _to = currentX + lastMove * INERTIA_COEF;
	
			// clamp to the scroll bounds, otherwise snap to the nearest page
			if (_to < minX) {
				_to = minX;
			}
			else if (_to > maxX) {
				_to = maxX;
			} else {
				_to = ( Math.round(_to / pageWidth) ) * pageWidth ;
			}
				
	
			inertiaMove = new MoveModifier(INERTIA_DURATION, currentX, _to, 0, 0, EaseCubicOut.getInstance());
			inertiaMove.addModifierListener(new IModifier.IModifierListener<IEntity>() {
	
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) { }
	
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					// Shows the arrow that leads to the other page, then clears isScrolling so
					// tiles accept taps again.
					if(mSurface.getX() == 0){
						nextPage.setVisible(true);
						previousPage.setVisible(false);
					}else{
						if(mSurface.getX() == -StartActivity.CAMERA_WIDTH){
							previousPage.setVisible(true);
							nextPage.setVisible(false);
						}
						
					}
					
					isScrolling = false;
					pageIdle = true;
				}
	
			});
			// Blocks arrow taps until the snap finishes or a new drag stops it.
			pageIdle = false;
			mSurface.registerEntityModifier(inertiaMove);			
		}
	}

}
