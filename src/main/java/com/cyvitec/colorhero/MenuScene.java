/*
 * Builds the main menu and makes it the engine's current scene. The menu has a play button, a
 * bottom row of settings, how-to-play and more-apps buttons, a quit button, a shop button, a
 * background with a dithered title sprite, a drifting particle layer and a fade-in overlay. Each
 * button uses its user data as a press flag: its own ACTION_DOWN sets it to 1, and the scene's
 * touch handler first clears every flag to 0 on any ACTION_DOWN. So a release acts only on the
 * button where the press began. Play, settings and help fade to black before the SceneManager
 * loads the next scene, while more apps, quit and shop call into the activity.
 */
package com.cyvitec.colorhero;

import static com.cyvitec.colorhero.StartActivity.CAMERA_HEIGHT;
import static com.cyvitec.colorhero.StartActivity.CAMERA_WIDTH;

import org.andengine.engine.camera.Camera;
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
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class MenuScene {

    StartActivity base;
    Scene scene;
    SceneManager sm;
    /**
     * Each index i of these six arrays forms one start/end colour preset for the particle
     * ColorParticleModifier. showScene uses i = 2, so particles fade from (0.89, 0.1, 0.07) to
     * (0.83, 0.03, 0.6).
     */
    private final float[] startRed   = {0, 0.15f, 0.89f};
    private final float[] startGreen = {0, 0.7f,  0.1f};
    private final float[] startBlue  = {1, 0.05f, 0.07f};
    
    private final float[] endRed   = {0, 1,    0.83f};
    private final float[] endGreen = {1, 0.96f, 0.03f};
    private final float[] endBlue  = {1, 0.27f, 0.6f};

	/**
	 * Only stores references; nothing is built until showScene runs, and that call reads textures,
	 * fonts and sounds from the activity.
	 */
	public MenuScene(StartActivity act, SceneManager sm) {
		this.base = act;
		this.sm=sm;
	}

    /**
     * Each call builds a fresh Scene and fresh sprites, and replaces the scene field before
     * handing the scene to the engine.
     */
    public void showScene()
    {    
    	// Create sprites and texts
        final VertexBufferObjectManager mngr = base.getVertexBufferObjectManager();
        
        // The contour sprite is hidden until play is pressed. It must be play's first child
        // (attached before play_text), because both touch handlers reach it through
        // getChildByIndex(0).
        final Sprite play_ct = new Sprite(0.f, 0.f, base._play_contour, mngr);
        play_ct.setVisible(false);
        
        final Sprite play = new Sprite(0.f, 0.f, base._play, mngr) {
        	@Override
        	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN) {
        			getChildByIndex(0).setVisible(true);
        			if (base.isSound)
        				base.select.play();
        			setUserData(1);
        		}
        		// The release counts only if this button's flag is still 1, meaning the press
        		// started here and the scene's DOWN handler did not clear it afterwards.
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && getUserData().equals(1)) {
        			base.world =0;
    	        	// The full-screen black rectangle goes from alpha 0 to 1 in 0.2 s, and only
    	        	// its finish listener switches scenes, so the change happens on a fully black
    	        	// screen. Attaching it last draws it above every other entity.
    	        	Rectangle dark = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT , base.getVertexBufferObjectManager());
    	            dark.setColor(Color.BLACK);
    	            dark.setAlpha(0f);
    	        
    	            AlphaModifier darkMod = new AlphaModifier(0.2f, 0f, 1f, new IEntityModifier.IEntityModifierListener() {          
                    	@Override public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}	
                    	@Override public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    		sm.loadWorldSelectionScene();
                    		}
                    		});
    	            dark.registerEntityModifier(darkMod);
    	        scene.attachChild(dark);
        		}
    		return true;
        	}
        };

        // Centres play horizontally with its top at 48% of the camera height. For example, a
        // 480-wide camera and a 200-wide sprite give x = 140.
        play.setPosition((CAMERA_WIDTH-play.getWidthScaled())/2.f, CAMERA_HEIGHT*0.48f); 
        play.attachChild(play_ct);
       
        final Text play_text = new Text(0, 0, base.winFont, "PLAY", mngr);
        // The label is squeezed to 80% height and tilted -15 degrees. It is then centred using
        // play's local coordinates, since child positions are relative to the parent.
        play_text.setHeight(play_text.getHeight()*0.8f);
        play_text.setRotation(-15);
        play_text.setPosition((play.getWidth()-play_text.getWidth())/2.f, (play.getHeight()-play_text.getHeight())/2.f);
        play.attachChild(play_text);
        
	        
        final Sprite options = new Sprite(0, 0, base._menuItems, mngr) {
        	@Override
        	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN){
		    		// The 1.1 scale is pressed feedback; the scene's ACTION_UP handler calls
		    		// reset(), which returns the scale to 1.
		    		setScale(1.1f);
		    		if (base.isSound)
		    			base.select.play();
		    		setUserData(1);
        		}
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && getUserData().equals(1)) {
	        			base.world =0;
	    	        	Rectangle dark = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT , base.getVertexBufferObjectManager());
	    	            dark.setColor(Color.BLACK);
	    	            dark.setAlpha(0f);
	    	        
	    	            AlphaModifier darkMod = new AlphaModifier(0.2f, 0f, 1f, new IEntityModifier.IEntityModifierListener() {          
	                    	@Override public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}	
	                    	@Override public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
	                    		sm.loadOptionsScene();
	                    		}
	                    		});
	    	            dark.registerEntityModifier(darkMod);
	    	        scene.attachChild(dark);
        		}
    		return true;
        	}
        };
         
        final Text optionsText = new Text(0, 0, base.menuFont, base.getResources().getString(R.string.settings), mngr);
        optionsText.setPosition((options.getWidth()-optionsText.getWidth())/2.f, (options.getHeight()-optionsText.getHeight())/2.f);
        options.attachChild(optionsText);
        // Sits two sprite heights above the bottom edge, with a left margin of 12% of its own
        // width. Help and more-apps share the same y, which forms one row.
        options.setPosition(options.getWidthScaled()*0.12f, CAMERA_HEIGHT-options.getHeightScaled()*2.f); 
        
        final Sprite help = new Sprite(0, 0, base._menuItems, mngr) {
        	@Override
        	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {      	
	        	if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN) {
	        		setScale(1.1f);
	        		if (base.isSound)
	        			base.select.play();
	        		setUserData(1);
	        	}
	        	if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && getUserData().equals(1)) {
		    			base.world =0;
	    	        	Rectangle dark = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT , base.getVertexBufferObjectManager());
	    	            dark.setColor(Color.BLACK);
	    	            dark.setAlpha(0f);
	    	        
	    	            AlphaModifier darkMod = new AlphaModifier(0.2f, 0f, 1f, new IEntityModifier.IEntityModifierListener() {          
	                    	@Override public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}	
	                    	@Override public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
	                    		sm.loadHelpScene();
	                    		}
	                    		});
	    	            dark.registerEntityModifier(darkMod);
	    	        scene.attachChild(dark);
	        	}
        		return true;
        	}
        };         
        
        final Text helpText = new Text(0, 0, base.menuFont, base.getResources().getString(R.string.how_to_play), mngr);
        helpText.setPosition((help.getWidth()-helpText.getWidth())/2.f, (help.getHeight()-helpText.getHeight())/2.f);
        help.attachChild(helpText);
        // Help is centred horizontally between the settings and more-apps buttons.
        help.setPosition((CAMERA_WIDTH-help.getWidthScaled())/2.f, CAMERA_HEIGHT-help.getHeightScaled()*2.f);
       
        // here is the "More" button
        
        final Sprite moreApps = new Sprite(0, 0, base._menuItems, mngr) {
        	@Override
        	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN){
		    		setScale(1.1f);
		    		if (base.isSound)
		    			base.select.play();
		    		setUserData(1);
        		}
        		// No fade or scene change here: the event is logged and the activity handles the
        		// request while the menu stays in place.
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && this.getUserData().equals(1)) {
		    			Analytics.logScreenWasDisplayedEvent("More apps");
		    			base.shopAppNext();
        		}
        		return true;
        	}
        };
         
        final Text moreText = new Text(0, 0, base.menuFont, base.getResources().getString(R.string.more_apps), mngr);  
        moreText.setPosition((moreApps.getWidth()-moreText.getWidth())/2.f, (moreApps.getHeight()-moreText.getHeight())/2.f);
        moreApps.attachChild(moreText);
        // Mirrors the settings button: x = W - 1.12w leaves a right margin of 0.12w.
        moreApps.setPosition(CAMERA_WIDTH-moreApps.getWidthScaled()*1.12f, CAMERA_HEIGHT-moreApps.getHeightScaled()*2.f);
        
        // And we have one more button here --- "X"
         
        final Sprite quit = new Sprite(0, 0, base._quit, mngr) {
        	@Override
        	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN){
        			setScale(1.1f);
        			if (base.isSound)
        				base.select.play();
	        		setUserData(1);
        		}
	        	if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && this.getUserData().equals(1)){
	        		// The interstitial and finish() are posted to the Android UI thread rather
	        		// than run on the thread that delivers the touch.
	        		base.runOnUiThread(new Runnable() {
	    				@Override
	    				public void run() {
	    			
    		    			base.displayAppBrainInterstitial();
    		    			base.finish();
    		    				
    				}});
		}
        		return true;
        	}
        };
        // Places quit in the top-right corner, with margins of 15% of its own size.
        quit.setPosition(CAMERA_WIDTH-quit.getWidthScaled()*1.15f, quit.getHeightScaled()*0.15f);
        
        final Sprite shop = new Sprite(0, 0, base._shop, mngr) {
        	@Override
        	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        		// Unlike the other buttons, shop gives no scale feedback on press, only the sound
        		// and the flag.
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN){
		    			if (base.isSound)
		    				base.select.play();
			    		setUserData(1);
	        	}
	        	if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP && this.getUserData().equals(1)){
        			Analytics.logShopWasOpened("Main menu");
	        		base.runOnUiThread(new Runnable() {
	    				@Override
	    				public void run() {
	    					
	    					base.showShopDialog();
		    				
					}});
	        	}
        		return true;
        	}
        };
        final Text shopText = new Text(0, 0, base.menuFont, "SHOP", mngr);  
        shopText.setScale(1.2f);
        // The label is centred horizontally using its unscaled width, since setScale scales about
        // the centre by default. It sits 10% of the shop height from the top.
        shopText.setPosition((shop.getWidth()-shopText.getWidth())/2.f, shop.getHeight()*0.1f);
        shop.attachChild(shopText);
        // The left margin is derived from quit's scaled height, so both corner buttons scale
        // together.
        shop.setPosition(quit.getHeightScaled()*0.25f, 0);
                
        // Create menu scene
        scene = new Scene() {
        	@Override
        	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        		// Runs before super dispatches the event to the touch areas. All six flags are
        		// therefore cleared first, and the touched button then sets its own flag again.
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN){
        			play.setUserData(0);
    	        	options.setUserData(0);
    	        	help.setUserData(0);
    	        	moreApps.setUserData(0);
    	        	quit.setUserData(0);
    	        	shop.setUserData(0);
        		}
        		if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP){
	        		// On any release, hides the play contour and resets the scaled buttons before
	        		// the areas handle the ACTION_UP. The area handlers check only the flag, so
	        		// this order does not block their action.
	        		play.getChildByIndex(0).setVisible(false);
		    		options.reset();
		        	help.reset();
		        	moreApps.reset();
		        	quit.reset();
        		}
        		return super.onSceneTouchEvent(pSceneTouchEvent);
        	}
        };
        
 
        final Sprite colorHeroBg = new Sprite(0, 0, base._menuBG, mngr) {
        	@Override         
        	protected void preDraw(GLState pGLState, Camera pCamera) {
        		// Dithering is switched on after the sprite's normal preDraw to smooth the title
        		// image's colour gradients when drawn.
        		super.preDraw(pGLState, pCamera);
        		pGLState.enableDither();
        		}
        	};
        // The title is attached before the particles and buttons, so those draw on top of it.
        colorHeroBg.setPosition((CAMERA_WIDTH-colorHeroBg.getWidth())/2.f, CAMERA_HEIGHT*0.1f);
        scene.attachChild(colorHeroBg);
        
        final Sprite bg= new Sprite(0.f, 0.f, base._main_menuBG, mngr);
        // Stretched to the full camera and used as the scene background, behind every attached
        // child.
        bg.setSize(CAMERA_WIDTH, CAMERA_HEIGHT);
        scene.setBackground(new SpriteBackground(bg));
        
        play.setUserData(0);
    	options.setUserData(0);
    	help.setUserData(0);
    	quit.setUserData(0);
        
        final float RATE_MIN = 0f;
        final float RATE_MAX = 2f;
        int PARTICLES_MAX = 16;
        
        // The emitter is a 1-wide rectangle centred at (W, 0.4H) with height 0.5H, a vertical line
        // on the right edge from 0.15H to 0.65H. It spawns 0 to 2 particles per second, with at
        // most 16 alive at once.
        final SpriteParticleSystem particleSystem = new SpriteParticleSystem(new RectangleParticleEmitter(CAMERA_WIDTH, CAMERA_HEIGHT*0.4f, 1, CAMERA_HEIGHT*0.5f),
				RATE_MIN, RATE_MAX, PARTICLES_MAX, base.menuParticleTextureRegion, mngr);

        // Horizontal speed lies between W/8 and W/16 to the left, with a small vertical drift
        // either way. Even the slowest particle travels 17 × W/16 > W in its 17 s lifetime, so
        // each one crosses the whole screen.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-CAMERA_WIDTH/8, -CAMERA_WIDTH/16, CAMERA_HEIGHT/42, -CAMERA_HEIGHT/42));
	    particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(17f));
	    int i=2;
	    // The colour change runs from 0 s to 7 s of a particle's life; after that it keeps the end
	    // colour.
	    particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, 7,  startRed[i], endRed[i], startGreen[i], endGreen[i], startBlue[i], endBlue[i]));
	    scene.attachChild(particleSystem);

        // Register touches and attach to scene
        scene.registerTouchArea(play);
        scene.attachChild(play);
        scene.registerTouchArea(options);
        scene.attachChild(options);
        scene.registerTouchArea(help);
        scene.attachChild(help);
        scene.registerTouchArea(moreApps);
        scene.attachChild(moreApps);
        scene.registerTouchArea(quit);
        scene.attachChild(quit);
        
        // When the hint count is -1, the shop sprite is shown labelled "VIP" but never registered
        // as a touch area, so it ignores touches.
        if (base.getHintsCount() == -1) {
        	shopText.setText("VIP");
        } else {
        	scene.registerTouchArea(shop);
        	shopText.setText("SHOP");
        }
        scene.attachChild(shop);
        
        // Fade-in effect when the menu appears
        final Rectangle dark  = new Rectangle(0, 0, base.CAMERA_WIDTH*3, base.CAMERA_HEIGHT, base.getVertexBufferObjectManager());
        dark.setColor(Color.BLACK);
        dark.registerEntityModifier(new AlphaModifier(0.2f, 1f, 0f));
        scene.attachChild(dark);
        
        base.getEngine().setScene(scene);
    }
}
