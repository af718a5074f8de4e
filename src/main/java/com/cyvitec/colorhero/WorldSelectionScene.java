/*
 * Builds and runs the menu screen where the player picks one of five puzzle worlds or a one- or
 * two-player chrono game. The constructor reads saved scores to find how many levels of each world
 * are solved, their stars and which worlds are unlocked. showScene turns these fields into sprites
 * on a tall surface sprite and makes the scene current. The class is also the listener of its own
 * SurfaceScrollDetector: drag callbacks move that surface within [minY, maxY], and a finished drag
 * adds a short eased glide. Selecting an item fades the screen to black before the SceneManager
 * swaps scenes, and locked worlds open an Android dialog on the UI thread.
 */
package com.cyvitec.colorhero;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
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
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseCubicOut;

public class WorldSelectionScene implements ScrollDetector.IScrollDetectorListener {
	
	/**
	 * Length of the glide after a drag, in seconds; INERTIA_COEF multiplies the last drag step to
	 * get the glide distance.
	 */
	private static float INERTIA_DURATION = 0.5f;
	private static float INERTIA_COEF	  = 5f;

	private float minY; // Limite inferior.
	private float maxY;  // Limite superior.
	/**
	 * Tracks the surface's y while dragging. The glide moves the surface without updating this
	 * field, so onScrollStarted reloads it from the surface.
	 */
	private float currentY = 0f; //Posicion actual.
	/**
	 * Holds only the delta of the final onScroll call, not the drag total, so the glide length
	 * follows the speed of the last finger step.
	 */
	private float lastMove; // Ultimo movimiento.
    private MoveModifier inertiaMove;
	private StartActivity base;
	private Scene scene;
	private SurfaceScrollDetector scrollDetector;
	private SceneManager sm;
	/**
	 * True from the start of a drag until its glide ends. Menu items ignore ACTION_UP while it is
	 * true, so lifting the finger after a drag, or tapping during the glide, opens nothing.
	 */
	private boolean isScrolling;
	private boolean canMove; // false while the inertia movement is running
	private Sprite mSurface;
	private float itemHeight;
	private float itemWidth;
	private float strokeWidth;
	/**
	 * Solved counts per world, each 0 to 30; the *TotalStars fields below sum the stored scores of
	 * those solved levels.
	 */
	private int easySolved;
	private int mediumSolved;
	private int hardSolved;
	private int vipSolved;
	private int vip2Solved;
	private int easyTotalStars;
	private int mediumTotalStars;
	private int hardTotalStars;
	private int vipTotalStars;
	private int vip2TotalStars;
	private float time;
	/**
	 * A world is open when every level of the world before it has a score, or when all levels are
	 * bought.
	 */
	private boolean mediumIsOpen;
	private boolean hardIsOpen;
	private boolean vipIsOpen;
	private boolean vip2IsOpen;
	

	public WorldSelectionScene(StartActivity start_activity, SceneManager sceneManager) {
		base = start_activity;
		sm = sceneManager;
		isScrolling = false;
		canMove = true;
		// The surface can rise by 35% of the camera height and never drop below its start; with a
		// height of 1280, minY is -448.
		minY = -(StartActivity.CAMERA_HEIGHT * 0.35f);
		maxY = 0f;
		
		// Read once, here. showScene only draws these fields, so progress made later shows only in
		// a new instance.
		getSolvedLevels();
	}
	
	/**
	 * Fills the counters and open flags from the private "scores" preferences, where level n's
	 * score is stored under the key String.valueOf(n).
	 */
	private void getSolvedLevels(){
		easySolved = 0;
		mediumSolved = 0;
		hardSolved = 0;
		vipSolved = 0;
		vip2Solved = 0;
		easyTotalStars = 0;
		mediumTotalStars = 0;
		hardTotalStars = 0;
		vipTotalStars = 0;
		vip2TotalStars = 0;
		SharedPreferences mScores = base.getSharedPreferences("scores", android.content.Context.MODE_PRIVATE);
		
		int startLevel = 0;
		mediumIsOpen = true;
		// World w covers keys 30w to 30w+29. A missing key returns the default -1, which marks an
		// unsolved level.
		for(int i = 0; i < 30; i++){
			int score = mScores.getInt(String.valueOf(startLevel+i), -1);
			if(score == -1){
				// One gap is enough to keep the next world locked. The loop goes on, so the other
				// solved levels are still counted: with 29 easy levels solved, easySolved is 29
				// and mediumIsOpen is false.
				mediumIsOpen = false;
				continue;
			}
			easySolved ++;
			easyTotalStars += score;
		}
		startLevel = 30;
		hardIsOpen = true;
		for(int i = 0; i < 30; i++){
			int score = mScores.getInt(String.valueOf(startLevel+i), -1);
			if(score == -1){
				hardIsOpen = false;
				continue;
			}
			mediumSolved ++;
			mediumTotalStars += score;
		}
		startLevel = 60;
		vipIsOpen = true;
		for(int i = 0; i < 30; i++){
			int score = mScores.getInt(String.valueOf(startLevel+i), -1);
			if(score == -1){
				vipIsOpen = false;
				continue;
			}
			hardSolved ++;
			hardTotalStars += score;
		}
		vip2IsOpen = true;
		startLevel = 90; 
		for(int i = 0; i < 30; i++){
			int score = mScores.getInt(String.valueOf(startLevel+i), -1);
			if(score == -1){
				vip2IsOpen = false;
				continue;
			}
			vipSolved ++;
			vipTotalStars += score;
		}
		startLevel = 120;
		// No world follows this one, so its gaps clear no flag.
		for(int i = 0; i < 30; i++){
			int score = mScores.getInt(String.valueOf(startLevel+i), -1);
      if(score == -1){
				continue;
			}
			vip2Solved ++;
			vip2TotalStars += score;
		}
		// A purchased unlock opens every world but leaves the solved counts and star sums as read.
		if(BillingUtils.isAllLevelsUnlocked(base)){
			mediumIsOpen = true;
			hardIsOpen = true;
			vipIsOpen = true;
			vip2IsOpen = true;
		}
	}
	
	// builds the tiny stars showing the average score of a world
	private Sprite getStars(int totalStars, int solved){
		VertexBufferObjectManager pVertexBufferObject = base.getVertexBufferObjectManager();
		
		// Holder sprite, 4.5 tiny-star widths wide and 1.5 high. The stars are placed inside it
		// from its right edge.
		float width = base._star_tiny.getWidth() * 4.5f;
		float height = base._star_tiny.getHeight() * 1.5f;

		Sprite bg = new Sprite(0, 0, width, height, base._nothing, pVertexBufferObject);
		
		// Callers pass solved > 0. Example: 50 stars over 20 levels gives average 2.5,
		// averageWhole 2 and averageRest 0.5.
		double average = (double) totalStars/solved;
		int averageWhole = (int) average;
		double averageRest = average - averageWhole;
		
		Sprite tinyStar1 = new Sprite(0, 0, base._star_tiny, pVertexBufferObject);
		// Below 1.5 (such as 1.2, or 0.4) shows one full star at width minus 1.5 star widths.
		if (average < 2 && averageRest < 0.5) {
			tinyStar1.setPosition(bg.getWidth() - tinyStar1.getWidth()*1.5f, tinyStar1.getHeight()*0.3f);
			bg.attachChild(tinyStar1); 
		}
		else if (average < 2 && averageRest >= 0.5) {
			tinyStar1.setPosition(bg.getWidth() - tinyStar1.getWidth()*2, tinyStar1.getHeight()*0.3f);
			Sprite tinyStar2 = new Sprite(0, 0, base._star_tiny_half, pVertexBufferObject);
			tinyStar2.setPosition(bg.getWidth() - tinyStar1.getWidth()*1.0f, tinyStar1.getHeight()*0.3f);
			bg.attachChild(tinyStar1);
			bg.attachChild(tinyStar2);
		}
		else if (average < 3 && averageRest < 0.5) {
			tinyStar1.setPosition(bg.getWidth() - tinyStar1.getWidth()*2, tinyStar1.getHeight()*0.3f);
			Sprite tinyStar2 = new Sprite(0, 0, base._star_tiny, pVertexBufferObject);
			tinyStar2.setPosition(bg.getWidth() - tinyStar1.getWidth()*1.0f, tinyStar1.getHeight()*0.3f);
			bg.attachChild(tinyStar1);
			bg.attachChild(tinyStar2);
		}
		else if (average < 3 && averageRest >= 0.5) {
			tinyStar1.setPosition(bg.getWidth() - tinyStar1.getWidth()*3, tinyStar1.getHeight()*0.3f);
			Sprite tinyStar2 = new Sprite(0, 0, base._star_tiny, pVertexBufferObject);
			tinyStar2.setPosition(bg.getWidth() - tinyStar1.getWidth()*2.0f, tinyStar1.getHeight()*0.3f);
			Sprite tinyStar3 = new Sprite(0, 0, base._star_tiny_half, pVertexBufferObject);
			tinyStar3.setPosition(bg.getWidth() - tinyStar1.getWidth()*1.0f, tinyStar1.getHeight()*0.3f);
			bg.attachChild(tinyStar1);
			bg.attachChild(tinyStar2);
			bg.attachChild(tinyStar3);
		}
		else{
			tinyStar1.setPosition(bg.getWidth() - tinyStar1.getWidth()*3, tinyStar1.getHeight()*0.3f);
			Sprite tinyStar2 = new Sprite(0, 0, base._star_tiny, pVertexBufferObject);
			tinyStar2.setPosition(bg.getWidth() - tinyStar1.getWidth()*2.0f, tinyStar1.getHeight()*0.3f);
			Sprite tinyStar3 = new Sprite(0, 0, base._star_tiny, pVertexBufferObject);
			tinyStar3.setPosition(bg.getWidth() - tinyStar1.getWidth()*1.0f, tinyStar1.getHeight()*0.3f);
			bg.attachChild(tinyStar1);
			bg.attachChild(tinyStar2);
			bg.attachChild(tinyStar3);
		}
		return bg;
	}
	
	/**
	 * Rebuilds every entity on each call, sets the new scene on the engine, then enables the
	 * shared scroll detector.
	 */
	public void showScene() {
		final VertexBufferObjectManager pVertexBufferObject = base.getVertexBufferObjectManager();

		// Only strokeWidth is read below, as the left margin of the item titles.
		itemWidth = StartActivity.CAMERA_WIDTH * 0.85f;
		itemHeight = itemWidth * 0.23f;
		strokeWidth = itemWidth*0.018f;
		/****************** menu item easy mode ********************************/	
		final Sprite easy = new Sprite(0, 0, base._mode_menu_item, pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				// Touch pattern shared by all menu items: ACTION_DOWN highlights the item and
				// marks it pressed, and ACTION_UP opens it only if the press began here and no
				// drag is running.
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// Child 0 is the contour because it is attached first. Attaching anything
					// before it would show the wrong child here and in the scene's ACTION_UP
					// handler.
					getChildByIndex(0).setVisible(true);		
					if(base.isSound)base.select.play();
					// Marks this item as the pressed one. The scene sets every item back to 0 on
					// each ACTION_DOWN, before areas get the event.
					this.setUserData(1);
				}				
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !isScrolling && getUserData().equals(1)){		
					Analytics.logScreenWasDisplayedEvent("Puzzle mode, easy levels");
					// The world index 0 is set before the fade starts, so it is in place when the
					// level selection scene loads.
					base.world = 0;
					startLevelSelection();	
				}
				return true;
			}
		};

		easy.setWidth(StartActivity.CAMERA_WIDTH);
		// The first item sits at 15% of the camera height; each later item is placed 1.1 item
		// heights below the one above it.
		easy.setPosition(0, StartActivity.CAMERA_HEIGHT * 0.15f);

		// The highlight contour starts hidden, 30 px above the item; the item touch handler shows
		// it and the scene hides it.
		Sprite easyContour =  new Sprite(0, -30, base._mode_menu_item_contour, pVertexBufferObject);
		easyContour.setWidth(StartActivity.CAMERA_WIDTH);
		easyContour.setVisible(false);
		easy.attachChild(easyContour);
		
		// Stars appear only when at least one level is solved, which keeps getStars from dividing
		// by zero.
		if(easySolved > 0){
			Sprite stars = getStars(easyTotalStars, easySolved);
			stars.setPosition(easy.getWidth() - stars.getWidth() - 20, -10);
			easy.attachChild(stars);
		}
		//titulo easy mode
		Text easyText = new Text(0, 0, base.modeItemFont, base.getString(R.string.title_easy), pVertexBufferObject);
		// Centred vertically, then raised by 10 px, unlike the other single-line titles.
		easyText.setPosition(strokeWidth*2, (easy.getHeight()-easyText.getHeight())/2 - 10);
		easy.attachChild(easyText);		
		//numero de niveles solucionados =======================================
		String score = String.valueOf(easySolved);
		Text easyScoreTextSmall = new Text(0, 0, base.solvedFontSmall, "/30", pVertexBufferObject);
		// "/30" sits at 86% of the item width; the solved count is attached to it as a child.
		easyScoreTextSmall.setPosition(easy.getWidth() * 0.86f, 104);
		easy.attachChild(easyScoreTextSmall);
		Text easyScoreText = new Text(0, 0, base.solvedFont, score, pVertexBufferObject);
		// A negative x of its own width plus 2 makes the count end 2 px left of "/30", whatever
		// its number of digits.
		easyScoreText.setPosition(-easyScoreText.getWidth() - 2, -22);
		easyScoreTextSmall.attachChild(easyScoreText);
		
		/****************** menu item medium mode ****************************/
		final Sprite medium = new Sprite(0, 0, base._mode_menu_item, pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					getChildByIndex(0).setVisible(true);
					if(base.isSound)base.select.play();
					this.setUserData(1);
				}				
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !isScrolling && getUserData().equals(1)){
					// A locked world opens a dialog with the text that names the world to finish
					// and an example image, instead of loading levels.
					if(mediumIsOpen){
						Analytics.logScreenWasDisplayedEvent("Puzzle mode, medium levels");
						base.world = 1;
						startLevelSelection();
					}
					else{
						showDialog(base.getString(R.string.text_complete_easy), R.drawable.medium_level_example);
					}
				}
				return true;
			}
		};

		medium.setWidth(StartActivity.CAMERA_WIDTH);
		medium.setPosition(0, easy.getY() + easy.getHeight() * 1.1f);

		Sprite mediumContour =  new Sprite(0, -30, base._mode_menu_item_contour, pVertexBufferObject);
		mediumContour.setWidth(StartActivity.CAMERA_WIDTH);
		mediumContour.setVisible(false);
		medium.attachChild(mediumContour);
		
		// A lock icon replaces the stars, so a locked world never shows an average even when some
		// of its levels are solved.
		if(!mediumIsOpen){
			Sprite worldLocked = new Sprite(0, 0, base._worldLocked, pVertexBufferObject);
			worldLocked.setPosition(medium.getWidth()-worldLocked.getWidth()*1.8f, 5);
			medium.attachChild(worldLocked);
		}
		else if(mediumSolved > 0){
			Sprite stars = getStars(mediumTotalStars, mediumSolved);
			stars.setPosition(medium.getWidth() - stars.getWidth() - 20, -10);
			medium.attachChild(stars);
		}
		//titulo medium mode
		Text mediumText = new Text(0, 0, base.modeItemFont, base.getString(R.string.title_medium), pVertexBufferObject);
		mediumText.setPosition(strokeWidth*2, (medium.getHeight()-mediumText.getHeight())/2);
		medium.attachChild(mediumText);

		//numero de niveles solucionados ========================================
		score = String.valueOf(mediumSolved);
		Text mediumScoreTextSmall = new Text(0, 0, base.solvedFontSmall, "/30", pVertexBufferObject);
		mediumScoreTextSmall.setPosition(medium.getWidth() * 0.86f, 104);
		medium.attachChild(mediumScoreTextSmall);
		Text mediumScoreText = new Text(0, 0, base.solvedFont, score, pVertexBufferObject);
		mediumScoreText.setPosition(-mediumScoreText.getWidth() - 2, -22);
		mediumScoreTextSmall.attachChild(mediumScoreText);

		/****************** menu item hard mode **************************/
		final Sprite hard = new Sprite(0, 0, base._mode_menu_item, pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					getChildByIndex(0).setVisible(true);
					if(base.isSound)base.select.play();	
					this.setUserData(1);
				}				
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !isScrolling && getUserData().equals(1)){
					if(hardIsOpen){
						Analytics.logScreenWasDisplayedEvent("Puzzle mode, hard levels");
						base.world = 2;
						startLevelSelection();
					}
					else{
						showDialog(base.getString(R.string.text_complete_medium), R.drawable.hard_level_example);
					}
				}
				return true;
			}
		};

		hard.setWidth(StartActivity.CAMERA_WIDTH);
		hard.setPosition(0, medium.getY() + medium.getHeight() * 1.1f);

		Sprite hardContour =  new Sprite(0, -30, base._mode_menu_item_contour, pVertexBufferObject);
		hardContour.setWidth(StartActivity.CAMERA_WIDTH);
		hardContour.setVisible(false);
		hard.attachChild(hardContour);
		
		if(!hardIsOpen){
			Sprite worldLocked = new Sprite(0, 0, base._worldLocked, pVertexBufferObject);
			worldLocked.setPosition(hard.getWidth()-worldLocked.getWidth()*1.8f, 5);
			hard.attachChild(worldLocked);
		}
		else if(hardSolved > 0){
			Sprite stars = getStars(hardTotalStars, hardSolved);
			stars.setPosition(hard.getWidth() - stars.getWidth() - 20, -10);
			hard.attachChild(stars);
		}
		//titulo hard mode
		Text hardText = new Text(0, 0, base.modeItemFont, base.getString(R.string.title_hard), pVertexBufferObject);
		hardText.setPosition(strokeWidth*2, (hard.getHeight()-hardText.getHeight())/2);
		hard.attachChild(hardText);
	
		//numero de niveles solucionados ========================================
		score = String.valueOf(hardSolved);
		Text hardScoreTextSmall = new Text(0, 0, base.solvedFontSmall, "/30", pVertexBufferObject);
		hardScoreTextSmall.setPosition(hard.getWidth() * 0.86f, 104);
		hard.attachChild(hardScoreTextSmall);
		Text hardScoreText = new Text(0, 0, base.solvedFont, score, pVertexBufferObject);
		hardScoreText.setPosition(-hardScoreText.getWidth() - 2, -22);
		hardScoreTextSmall.attachChild(hardScoreText);

		/****************** menu item vip mode **************************/
		final Sprite vip = new Sprite(0, 0, base._mode_menu_item, pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					getChildByIndex(0).setVisible(true);
					if(base.isSound)base.select.play();	
					this.setUserData(1);
				}				
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !isScrolling && getUserData().equals(1)){
					if(vipIsOpen){
						Analytics.logScreenWasDisplayedEvent("Puzzle mode, square levels");
						base.world = 3;
						startLevelSelection();
					}
					else{
						showDialog(base.getString(R.string.text_complete_hard), R.drawable.square_level_example);
					}
				}
				return true;
			}
		};
		
		vip.setWidth(StartActivity.CAMERA_WIDTH);
		vip.setPosition(0, hard.getY() + hard.getHeight() * 1.1f);

		Sprite vipContour =  new Sprite(0, -30, base._mode_menu_item_contour, pVertexBufferObject);
		vipContour.setWidth(StartActivity.CAMERA_WIDTH);
		vipContour.setVisible(false);
		vip.attachChild(vipContour);
		
		if(!vipIsOpen){
			Sprite worldLocked = new Sprite(0, 0, base._worldLocked, pVertexBufferObject);
			worldLocked.setPosition(vip.getWidth()-worldLocked.getWidth()*1.8f, 5);
			vip.attachChild(worldLocked);
		}
		else if(vipSolved > 0){
			Sprite stars = getStars(vipTotalStars, vipSolved);
			stars.setPosition(vip.getWidth() - stars.getWidth() - 20, -10);
			vip.attachChild(stars);
		}
		//titulo vip mode
		Text vipText = new Text(0, 0, base.modeItemFont, "SQUARE\nCHALLENGE", pVertexBufferObject);
		// The two-line title is scaled to 0.8 around its top-left corner, so the position set next
		// still marks that corner.
		vipText.setScaleCenter(0, 0);
		vipText.setScale(0.8f);
		vipText.setPosition(strokeWidth*2, 34);
		vip.attachChild(vipText);
		
		//numero de niveles solucionados ========================================
		score = String.valueOf(vipSolved);
		Text vipScoreTextSmall = new Text(0, 0, base.solvedFontSmall, "/30", pVertexBufferObject);
		vipScoreTextSmall.setPosition(vip.getWidth() * 0.86f, 104);
		vip.attachChild(vipScoreTextSmall);
		Text vipScoreText = new Text(0, 0, base.solvedFont, score, pVertexBufferObject);
		vipScoreText.setPosition(-vipScoreText.getWidth() - 2, -22);
		vipScoreTextSmall.attachChild(vipScoreText);
		
		/****************** menu item vip2 mode **************************/
		final Sprite vip2 = new Sprite(0, 0, base._mode_menu_item, pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					getChildByIndex(0).setVisible(true);
					if(base.isSound)base.select.play();	
					this.setUserData(1);
				}				
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !isScrolling && getUserData().equals(1)){
					if(vip2IsOpen){
						Analytics.logScreenWasDisplayedEvent("Puzzle mode, flower levels");
						base.world = 4;
						startLevelSelection();
					}
					else{
						showDialog(base.getString(R.string.text_complete_square), R.drawable.flower_level_example);
					}

				}
				return true;
			}
		};

		vip2.setWidth(StartActivity.CAMERA_WIDTH);
		vip2.setPosition(0, vip.getY() + vip.getHeight() * 1.1f);

		Sprite vip2Contour =  new Sprite(0, -30, base._mode_menu_item_contour, pVertexBufferObject);
		vip2Contour.setWidth(StartActivity.CAMERA_WIDTH);
		vip2Contour.setVisible(false);
		vip2.attachChild(vip2Contour);
		
		if(!vip2IsOpen){
			Sprite worldLocked = new Sprite(0, 0, base._worldLocked, pVertexBufferObject);
			worldLocked.setPosition(vip2.getWidth()-worldLocked.getWidth()*1.8f, 5);
			vip2.attachChild(worldLocked);
		}
		else if(vip2Solved > 0){
			Sprite stars = getStars(vip2TotalStars, vip2Solved);
			stars.setPosition(vip2.getWidth() - stars.getWidth() - 20, -10);
			vip2.attachChild(stars);
		}

		//titulo vip2 mode
		Text vip2Text = new Text(0, 0, base.modeItemFont, "FLOWER\nCHALLENGE", pVertexBufferObject);
		vip2Text.setScaleCenter(0, 0);
		vip2Text.setScale(0.8f);
		vip2Text.setPosition(strokeWidth*2, 34);
		vip2.attachChild(vip2Text);

		
		//numero de niveles solucionados ========================================
		score = String.valueOf(vip2Solved);
		Text vip2ScoreTextSmall = new Text(0, 0, base.solvedFontSmall, "/30", pVertexBufferObject);
		vip2ScoreTextSmall.setPosition(vip2.getWidth() * 0.86f, 104);
		vip2.attachChild(vip2ScoreTextSmall);
		Text vip2ScoreText = new Text(0, 0, base.solvedFont, score, pVertexBufferObject);
		vip2ScoreText.setPosition(-vip2ScoreText.getWidth() - 2, -22);
		vip2ScoreTextSmall.attachChild(vip2ScoreText);
		
		/****************** menu item chrono 1 mode ********************************/	
		final Sprite chrono1 = new Sprite(0, 0, base._mode_menu_item, pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					getChildByIndex(0).setVisible(true);	
					if(base.isSound)base.select.play();
					this.setUserData(1);
				}				
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !isScrolling && getUserData().equals(1)){
					// Chrono items have no lock check; startGame1 and startGame2 differ only in
					// the player count they pass on.
					Analytics.logPlayersNumberWasSelectedEvent("1 players");
					startGame1();	
				}
				return true;
			}
		};

		chrono1.setWidth(StartActivity.CAMERA_WIDTH);
		chrono1.setPosition(0, vip2.getY() + vip2.getHeight() * 1.1f);

		Sprite chrono1Contour =  new Sprite(0, -30, base._mode_menu_item_contour, pVertexBufferObject);
		chrono1Contour.setWidth(StartActivity.CAMERA_WIDTH);
		chrono1Contour.setVisible(false);
		chrono1.attachChild(chrono1Contour);

		//titulo chrono1 mode
		Text chrono1Text = new Text(0, 0, base.winFont, base.getString(R.string.title_chrono) + ' ' + base.getString(R.string.title_one_player), pVertexBufferObject);
		chrono1Text.setPosition(strokeWidth*2, (chrono1.getHeight()-chrono1Text.getHeight())/2);
		chrono1.attachChild(chrono1Text);		
		
		/****************** menu item chrono 2 mode ********************************/	
		final Sprite chrono2 = new Sprite(0, 0, base._mode_menu_item, pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					getChildByIndex(0).setVisible(true);	
					if(base.isSound)base.select.play();
					this.setUserData(1);
				}				
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !isScrolling && getUserData().equals(1)){
					Analytics.logPlayersNumberWasSelectedEvent("2 players");
					startGame2();	
				}
				return true;
			}
		};
		
		chrono2.setWidth(StartActivity.CAMERA_WIDTH);
		// The step uses hard's height, which equals chrono1's because every item is built from the
		// same _mode_menu_item texture.
		chrono2.setPosition(0, chrono1.getY() + hard.getHeight() * 1.1f);

		Sprite chrono2Contour =  new Sprite(0, -30, base._mode_menu_item_contour, pVertexBufferObject);
		chrono2Contour.setWidth(StartActivity.CAMERA_WIDTH);
		chrono2Contour.setVisible(false);
		chrono2.attachChild(chrono2Contour);

		//titulo chrono2 mode
		Text chrono2Text = new Text(0, 0, base.winFont, base.getString(R.string.title_chrono) + ' ' + base.getString(R.string.title_two_players), pVertexBufferObject);
		chrono2Text.setPosition(strokeWidth*2, (chrono2.getHeight()-chrono2Text.getHeight())/2);
		chrono2.attachChild(chrono2Text);

		/**   Hints promotions ************************/
		
		Text hintsText = new Text(0, 0, base.menuFont, base.getString(R.string.text_hints_promotions), pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				// Opens the shop on any ACTION_UP over the text, without the press check or
				// isScrolling check that menu items use.
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
					Analytics.logShopWasOpened("Difficulty selection screen");
					
					// The shop dialog is an Android UI call, so it is posted to the activity's UI
					// thread.
					base.runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							if(base.isSound)base.select.play();
							base.showShopDialog();
						}
					});
				}
				
				return true;
			}
		};
		
		final Sprite hint = new Sprite(0, 0, base._hint, pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
					Analytics.logShopWasOpened("Difficulty selection screen");
					
					base.runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							if(base.isSound)base.select.play();
							base.showShopDialog();
						}
					});
				}
				
				return true;
			}
		};
		
		// x = (W - textW - iconW)/2 + iconW centres the icon and text as one pair, with the text
		// to the right; y is the middle of the space between medium's bottom and the camera's
		// bottom.
		hintsText.setPosition((StartActivity.CAMERA_WIDTH - hintsText.getWidth() - hint.getWidth()) / 2 +hint.getWidth(), medium.getHeight() + medium.getY() + (StartActivity.CAMERA_HEIGHT - medium.getHeight() - medium.getY() - hintsText.getHeight()) / 2);
		// The icon goes left of the text with a gap of 0.2 icon widths, and its top matches the
		// text's top.
		hint.setPosition(hintsText.getX() - hint.getWidth() * 1.2f, hintsText.getY());
		
		// *** add or register ***	
		scene = new Scene() {
			@Override
			public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
				// Clearing the pressed marks before super dispatches the event leaves only the
				// item under the finger marked with 1.
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					easy.setUserData(0);
					medium.setUserData(0);
					hard.setUserData(0);
					vip.setUserData(0);
					vip2.setUserData(0);
					chrono1.setUserData(0);
					chrono2.setUserData(0);
				}
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {					
					// Contours are hidden before dispatch; the item's ACTION_UP handler then runs
					// with its mark still set.
					easy.getChildByIndex(0).setVisible(false);
					medium.getChildByIndex(0).setVisible(false);
					vip.getChildByIndex(0).setVisible(false);
					vip2.getChildByIndex(0).setVisible(false);
					hard.getChildByIndex(0).setVisible(false);
					chrono1.getChildByIndex(0).setVisible(false);
					chrono2.getChildByIndex(0).setVisible(false);
				}
				super.onSceneTouchEvent(pSceneTouchEvent);
				// Every event, even one handled by a touch area, also reaches the scroll detector,
				// which drives the onScroll callbacks below.
				scrollDetector.onTouchEvent(pSceneTouchEvent);
				return true;
			}
		};

		Sprite bg = new Sprite(0, 0, base._main_menuBG, pVertexBufferObject);
		bg.setSize(StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT);

		scene.setBackground(new SpriteBackground(bg));
		
		Sprite header = new Sprite(0, 0, base._menu_header, pVertexBufferObject);
		header.setWidth(StartActivity.CAMERA_WIDTH);
		
		Sprite quit = new Sprite(0, 0, base._exit, pVertexBufferObject) {
			@Override		
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
					if(base.isSound)base.select.play();
					sm.loadMenuScene();
				}
				return true;
			}
		};

		quit.setPosition(10, 36);
		header.attachChild(quit);

		//titulo SELECT MODE
		Text titleText = new Text(0, 0, base.modeFont, base.getString(R.string.title_select_mode), pVertexBufferObject);
		titleText.setPosition(quit.getX() + quit.getWidth(), 50);
		header.attachChild(titleText);
		
		scene.registerTouchArea(hintsText);
		scene.registerTouchArea(hint);
		scene.registerTouchArea(easy);
		scene.registerTouchArea(medium);
		scene.registerTouchArea(hard);
		scene.registerTouchArea(vip);
		scene.registerTouchArea(vip2);
		scene.registerTouchArea(chrono1);
		scene.registerTouchArea(chrono2);
		 
		// The scrolling layer, twice the camera height. Moving its y in the scroll callbacks moves
		// every child item together.
		mSurface = new Sprite(0, 0, StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT * 2, base._nothing, pVertexBufferObject);
		scene.attachChild(mSurface);
		mSurface.attachChild(easy);
		mSurface.attachChild(medium);
		mSurface.attachChild(hard);
		mSurface.attachChild(vip);
		mSurface.attachChild(vip2);
		mSurface.attachChild(chrono1);
		mSurface.attachChild(chrono2);
		mSurface.attachChild(hintsText);
		mSurface.attachChild(hint);
		// The header is attached after the surface, so it is drawn over scrolled items; quit lives
		// in it and does not scroll.
		scene.attachChild(header);
		scene.registerTouchArea(quit);
		
		// A black overlay over everything fades from alpha 1 to 0 in 0.2 s to fade the screen in.
		// It stays attached at alpha 0.
		Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH * 3, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		dark.registerEntityModifier(new AlphaModifier(0.2f, 1, 0));
		scene.attachChild(dark);
		base.getEngine().setScene(scene);
		// One detector is kept across showScene calls; reset drops any drag still being tracked
		// from an earlier scene.
		if(scrollDetector == null)
			scrollDetector = new SurfaceScrollDetector(this);
		scrollDetector.reset();
		scrollDetector.setEnabled(true);
	}
	
	/**
	 * Fades a new black overlay in and loads the level selection scene only once it is fully
	 * opaque.
	 */
	private void startLevelSelection(){
		Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
		dark.setColor(Color.BLACK);
		dark.setAlpha(0);
		
		// 0.2 s from alpha 0 to 1; the scene swap waits for onModifierFinished.
		AlphaModifier darkMod = new AlphaModifier(0.2f, 0, 1, new IEntityModifier.IEntityModifierListener() {		
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				sm.loadLevelSelectionScene();		
			}
		});
		dark.registerEntityModifier(darkMod);
		scene.attachChild(dark);
	}
	
	/**
	 * Shows the locked-world dialog. It is built inside runOnUiThread because Android views must
	 * be created on the UI thread.
	 */
	private void showDialog(final String text, final int imageId){
		base.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				final Dialog dialog = new Dialog(base, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.image_dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); 
				TextView text1 = (TextView) dialog.findViewById(R.id.TextView);
				text1.setText(text);
				ImageView image = (ImageView) dialog.findViewById(R.id.image);
				image.setImageResource(imageId);
				// The close button only dismisses the dialog.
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
						dialog.dismiss();
						// The unlock button closes the dialog before starting the "unlock_all"
						// purchase and then clears StartActivity.fromShop.
						base.purchaseHints("unlock_all");
						StartActivity.fromShop = false;
					}
				});
				dialog.show();
			}
		});		
	}

	@Override
	public void onScrollStarted(ScrollDetector scrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		// The inertia move runs on the surface; stopped there, it never finishes, so the drag
		// takes over at once.
		mSurface.unregisterEntityModifier(inertiaMove);
		inertiaMove = null;
		canMove = true;
		// The surface may have glided since the last drag, so currentY reloads its real position
		// before new deltas are added.
		currentY = mSurface.getY();
	    isScrolling = true;		
	}
	
	@Override
	public void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		// Moves are skipped while canMove is false, which lasts from onScrollFinished until the
		// glide ends or a new drag starts.
		if (canMove) {
			lastMove = pDistanceY;
			float next = currentY + pDistanceY;
			
			// Clamps to the range. Example with minY -448: currentY -400 plus a delta of -100
			// gives -500, so next becomes -448.
			if (currentY + pDistanceY < minY)
				next = minY;
			else if(currentY + pDistanceY > maxY)
				next = maxY;
		  
			currentY = next;
			mSurface.setPosition(0, currentY);
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		if (canMove) {
			// Glide target: currentY -100 with lastMove -20 gives -100 + (-20 × 5) = -200, clamped
			// to [minY, maxY] like a drag.
			float next = currentY + lastMove * INERTIA_COEF;
			if(next < minY)
				next = minY;
			else if(next > maxY)
				next = maxY;
			
			// x stays 0 at both ends; the cubic ease-out starts fast and slows near the target.
			inertiaMove = new MoveModifier(INERTIA_DURATION, 0, 0, currentY, next, EaseCubicOut.getInstance());
			inertiaMove.addModifierListener(new IModifier.IModifierListener<IEntity>() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					// Only a finished glide re-enables taps; a glide stopped by a new drag is
					// removed and never reaches here.
					isScrolling = false;
					canMove = true;
				}
			});
			// Set before the modifier starts, and reset in onModifierFinished or when a new drag
			// stops the move.
			canMove = false;
			mSurface.registerEntityModifier(inertiaMove);
		}
	}
	
	/**
	 * Same fade as startLevelSelection, then the time selection scene for one player.
	 */
	private void startGame1() {
	Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT,
			base.getVertexBufferObjectManager());
	dark.setColor(Color.BLACK);
	dark.setAlpha(0);

	AlphaModifier darkMod = new AlphaModifier(0.2f, 0, 1, new IEntityModifier.IEntityModifierListener() {
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

			sm.loadTimeSelectionScene(1);
		}
	});

		dark.registerEntityModifier(darkMod);
		scene.attachChild(dark);
	}
	/**
	 * Same fade, then the time selection scene for two players.
	 */
	private void startGame2() {
	Rectangle dark = new Rectangle(0, 0, StartActivity.CAMERA_WIDTH, StartActivity.CAMERA_HEIGHT,
			base.getVertexBufferObjectManager());
	dark.setColor(Color.BLACK);
	dark.setAlpha(0);

	AlphaModifier darkMod = new AlphaModifier(0.2f, 0, 1, new IEntityModifier.IEntityModifierListener() {
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

			sm.loadTimeSelectionScene(2);
		}
	});

		dark.registerEntityModifier(darkMod);
		scene.attachChild(dark);
	}
}
