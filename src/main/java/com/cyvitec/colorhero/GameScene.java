/*
 * Runs one color-placement puzzle level. It reads the level's grid of goal colors from a JSON
 * asset and builds one colored tile per non-empty cell. Fixed tiles are pinned onto the board and
 * the rest are shuffled into a tray, and the player then drags or taps tiles between board cells,
 * tray cells and other tiles. After each placement, correctGameField rebuilds the board's current
 * colors from tile positions, and checkLevel decides whether to show the mistake flag or finish
 * the level. The shared flags isItemMoving and isReplace gate every touch handler, so only one
 * drag or animation is in flight at a time. The constructor must run before showScene, which
 * builds the scene, the header controls and the one-second timer; levelComplete scores the run and
 * shows the win panel.
 */
package com.cyvitec.colorhero;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.util.ScreenGrabber;
import org.andengine.entity.util.ScreenGrabber.IScreenGrabberCallback;
import org.andengine.extension.svg.opengl.texture.atlas.bitmap.SVGBitmapTextureAtlasTextureRegionFactory;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder.TextureAtlasBuilderException;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.IModifier.IModifierListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameScene {
	private StartActivity base;
	private SceneManager sm;
	private List<Element> elements = new ArrayList<Element>();
	/**
	 * Tray grid, sourceHeight rows by sourceWidth columns, with one Item per tray cell holding the
	 * packed color of the tile put there at layout time, or 0 and state free for a spare cell.
	 */
	private Item[][] source;
	/**
	 * Board grid indexed [row][column], resultHeight by resultWidth, filled by loadLevel.
	 * correctColor is the goal; currentColor and state are rewritten by correctGameField from
	 * where the tiles sit.
	 */
	private Item[][] result;	
	private int resultWidth;		
	private int resultHeight; 
	/**
	 * Pixel origin of board cell [0][0]. Cell [i][j] is at (resultFieldLeft + itemSize*j,
	 * resultFieldTop + itemSize*i), and tiles are snapped to exactly these coordinates, so exact
	 * position equality tells which cell a tile occupies.
	 */
	private int resultFieldLeft; 
	private int resultFieldTop; 
	private int sourceWidth;
	private int sourceHeight; 
	private int sourceFieldLeft; 
	private int sourceFieldTop; 
	/**
	 * Pixel position the dragged tile started from; it is both the snap-back target and the base
	 * of the drag trail.
	 */
	private float movingX, movingY;
	/**
	 * Index into elements of the tile being dragged. It only has meaning while isItemMoving is
	 * true, and because elements is shuffled it says nothing about a board or tray position.
	 */
	private int movingElementIndex;
	private int mLevel;
	/**
	 * Open board cells the player fills, each carrying its grid column and row in x and y. A tag
	 * of -1 marks a cell that a hint has locked.
	 */
	private List<Place> contours = new ArrayList<Place>();
	/**
	 * Outlines drawn under pre-fixed tiles; they have no touch handler and are not drop targets.
	 */
	private List<Place> fixedContours = new ArrayList<Place>();
	/**
	 * Tray cells, one per tray slot, carrying their tray column and row in x and y.
	 */
	private List<Place> targets = new ArrayList<Place>();
	/**
	 * True from the first ACTION_MOVE on a tile until that drag's drop or snap-back animation
	 * finishes.
	 */
	private boolean isItemMoving;
	/**
	 * True while a tile animation is running. Every handler checks it, so taps, drags, hints and
	 * restarts are ignored until the animation's listener clears it.
	 */
	private boolean isReplace;

	/**
	 * Number of wrongly colored board cells as of the last checkLevel, shown by the mistakes
	 * dialog; it is recounted from zero on each check.
	 */
	private int mistakes;
	
	private ITextureRegion itemTextureRegion;
	private ITextureRegion itemStrokeTextureRegion;
	private ITextureRegion itemContourTextureRegion;
	private ITextureRegion targetTextureRegion;
	private ITextureRegion winTextureRegion;	
	private VertexBufferObjectManager mVertexBufferObjectManager;
	/**
	 * Side of one square cell in pixels. Board and tray share it, and loadGraphics uses it as the
	 * texture size.
	 */
	private int itemSize;
	/**
	 * Ghost copy of the dragged tile left at its start position during a drag; it is created on
	 * the first drag and only repositioned and recolored afterwards.
	 */
	private Sprite tempElement;
	private int movesCount;
	/**
	 * Translucent triangle from the drag start to the dragged tile. It is created lazily on the
	 * first drag movement and afterwards only hidden, updated and shown again.
	 */
	private Polygon path;
	/**
	 * Three-vertex buffers for path, rewritten in place on every drag step and handed back through
	 * updateVertices.
	 */
	private float[] vertexX = new float[] {0,0,0}, vertexY = new float[] {0,0,0};
	/**
	 * Offset of the finger inside the dragged tile, so the tile keeps its grip point instead of
	 * jumping its corner to the finger.
	 */
	private float dx, dy;
	private int CAMERA_WIDTH;
	private int CAMERA_HEIGHT;
	private Sprite errorsFlag;
	
	private Text hintText;
	private Sprite hint;
	
	private Scene scene;
	
	/**
	 * Elapsed play time in whole seconds. The timer task counts it up, restart resets it, and
	 * levelComplete compares it with the stored best.
	 */
	private int seconds;
	TimerTask timerTask;

	/**
	 * Updates the header counter when the hint count changes. Any negative count is shown as an
	 * enlarged asterisk, the same display showScene uses for -1 (unlimited).
	 */
	StartActivity.HintsUpdaterListener mHintsUpdaterListener = new StartActivity.HintsUpdaterListener() {
		@Override
		public void onHintsUpdate(int hints) {
			if (hints >= 0) {
				hintText.setText(String.valueOf(hints));
			}
			else
			{
				hintText.setText("*");
				hintText.setScale(2.2f);				
			}
		}
	};

	/**
	 * Penalty count used only for the star rating: each wrong board placement counted by
	 * findMistake, plus one per hint used. Restart resets it.
	 */
	private int totalMistakes;
	/**
	 * How often the mistake flag has been shown since the last reset. From the second showing on,
	 * the timer starts pulsing the hint button.
	 */
	private int errorFlagsCounter;
	/**
	 * Attached to the scene on a win, so takeScreenShot can capture a frame for sharing.
	 */
	final ScreenGrabber grabber = new ScreenGrabber();
	private boolean blackTheme;
	/**
	 * Set once by levelComplete. After that, restart reloads the level instead of resetting tiles,
	 * and the hint button and mistake flag stop reacting.
	 */
	private  boolean levelDone;



	public GameScene(StartActivity base, SceneManager sm, int level)	{
		// Registered first so that hint-count changes reported by the activity reach this scene's
		// counter.
		base.setHintsUpdaterListener(mHintsUpdaterListener);
		this.base = base;
		this.sm = sm;
		mLevel = level;
    	
		// Levels come in blocks of 30, so integer division gives the block: level 95 gives world
		// 3. The world picks the tile artwork in loadGraphics and the level number shown in
		// initScene.
		base.world = (mLevel / 30);
		
		isItemMoving = false;
		isReplace = false;
		levelDone = false;

		totalMistakes = 0;
		errorFlagsCounter = 0;
		
		mVertexBufferObjectManager = base.getVertexBufferObjectManager();
		CAMERA_WIDTH = base.CAMERA_WIDTH;
		CAMERA_HEIGHT = base.CAMERA_HEIGHT;
		
		SharedPreferences mOptions = base.getSharedPreferences("options", Context.MODE_PRIVATE);
		blackTheme = mOptions.getBoolean("blackTheme", false);

		// loadLevel must come first, because createGameField sizes the field from resultWidth and
		// resultHeight.
		loadLevel();		
		// createGameField also needs CAMERA_WIDTH, CAMERA_HEIGHT and the vertex buffer manager,
		// which are all set above.
		createGameField();
	}
	
	/**
	 * Builds the scene and makes it the engine's current scene. Its overridden touch method runs
	 * before the normal touch-area dispatch in super, so it can move a dragged tile and decide
	 * where a release goes before any tile or cell sees the event.
	 */
	public void showScene()
	{
		
		scene = new Scene(){
	        @Override
	        public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
	        	// While a drag is active, the tile follows the finger and the trail triangle is
	        	// rebuilt on every move event.
	        	if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE && isItemMoving && !isReplace) {
	        		// Here dx and dy are still the touch-offset fields; the local doubles declared
	        		// below shadow them only from that point on.
	        		elements.get(movingElementIndex).setPosition(pSceneTouchEvent.getX() - dx, pSceneTouchEvent.getY() - dy);
	        		if (path == null) {
	        			path = new Polygon(0, 0, vertexX, vertexY, mVertexBufferObjectManager);
	        			path.setColor(elements.get(movingElementIndex).getColor());
	        			path.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	        			path.setAlpha(0.5f);
	        			scene.attachChild(path);
	        		}

	        		// Screen y grows downward, so dy is start minus current, which makes atan2
	        		// return an ordinary math angle: dragging straight right gives 0 and straight
	        		// up gives pi/2.
	        		double dx = (elements.get(movingElementIndex).getX() - movingX);
	        		double dy = (movingY - elements.get(movingElementIndex).getY());
	        		double angle = Math.atan2(dy, dx);
	        		
	        		// The triangle's base is 0.4*itemSize wide and centered on the start cell: (x,
	        		// 0) rotated by angle+pi/2 and by angle-pi/2 puts the two base corners either
	        		// side of the drag line. Dragging right with itemSize 100 gives angle 0, so
	        		// the first corner lands 20 pixels above the start center and the second 20
	        		// pixels below it.
	        		double x = itemSize * 0.2f;
	        		double y = 0;
			  		double x1 = (x * Math.cos(angle + Math.PI / 2)) + (y * Math.sin(angle + Math.PI / 2));
			  		double y1 = (y * Math.cos(angle + Math.PI / 2)) - (x * Math.sin(angle + Math.PI / 2));
			  		vertexX[0] = (float) (movingX + itemSize / 2 + x1);
			  		vertexY[0] = (float) (movingY + itemSize / 2 + y1);

			  		x = itemSize * 0.2f;
	        		y = 0;
			  		x1 = (x * Math.cos(angle - Math.PI / 2)) + (y * Math.sin(angle - Math.PI / 2));
			  		y1 = (y * Math.cos(angle - Math.PI / 2)) - (x * Math.sin(angle - Math.PI / 2));
			  		vertexX[1] = (float) (movingX + itemSize / 2 + x1);
			  		vertexY[1] = (float) (movingY + itemSize / 2 + y1);

			  		// The apex follows the center of the dragged tile.
			  		vertexX[2] = elements.get(movingElementIndex).getX() + elements.get(movingElementIndex).getWidth() / 2;
			  		vertexY[2] = elements.get(movingElementIndex).getY() + elements.get(movingElementIndex).getHeight() / 2;
	        		
			  		path.updateVertices(vertexX, vertexY);
	        	}

	        	else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && isItemMoving && !isReplace) {
        			// The trail and the ghost are hidden on every release, whatever happens to the
        			// tile.
        			if (path != null) {
        				path.setVisible(false);        			
        			}
        			
        			if (tempElement != null) {
        				tempElement.setVisible(false);        					
        			}
        			// A release inside a tray cell is left to the touch areas under the finger,
        			// either the cell itself or a tile lying on it, by passing the event to super.
        			for(final Place target : targets) {
        				if (pSceneTouchEvent.getX() > target.getX() && pSceneTouchEvent.getX() < target.getX() + itemSize && pSceneTouchEvent.getY() > target.getY() && pSceneTouchEvent.getY() < target.getY() + itemSize) {
        					return super.onSceneTouchEvent(pSceneTouchEvent);
						}
        			}
        			for(final Place contour : contours) {
        				// Board cells locked by a hint (tag -1) and pre-fixed outlines do not take
        				// drops, so releasing over them falls through to the snap-back below.
        				if (pSceneTouchEvent.getX() > contour.getX() && pSceneTouchEvent.getX() < contour.getX() + itemSize && pSceneTouchEvent.getY() > contour.getY() && pSceneTouchEvent.getY() < contour.getY() + itemSize && contour.getTag() != -1) {
        					return super.onSceneTouchEvent(pSceneTouchEvent);
						}
        			}

    				// Anywhere else the tile slides back to movingX, movingY over 0.2 seconds.
    				// isReplace is set before super runs, so the touch areas ignore this same
    				// release.
    				MoveModifier move = new MoveModifier(0.2f, elements.get(movingElementIndex).getX(), movingX, elements.get(movingElementIndex).getY(), movingY);
    				move.addModifierListener(new IModifierListener<IEntity>() {
    				    @Override
    				    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
    				    }

    				    @Override
    				    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
    				    	if (base.isSound) {
    							base.put.play();						
							}
    						// Clearing both flags here is what ends the drag; until this listener
    						// runs, no other touch is acted on.
    						isItemMoving = false;
    						isReplace = false;
    						elements.get(movingElementIndex).status = Element.Status.placed;
    						selectEffect(elements.get(movingElementIndex));
    				    }
    				});
    				
    				isReplace = true;
    				elements.get(movingElementIndex).registerEntityModifier(move);
	        	}
	        	return super.onSceneTouchEvent(pSceneTouchEvent);
	        }
	    };
		
	    scene.setBackground(new Background(0.2f, 0.2f, 0.2f));
	    
        // Must run after scene exists, since it attaches children and registers touch areas on it.
        initScene();
       
        // Front-to-back traversal lets tiles, which initScene registers after the cells, see a
        // touch before the cell lying under them.
        scene.setOnAreaTouchTraversalFrontToBack();
        scene.setOnSceneTouchListenerBindingOnActionDownEnabled(true);        
		base.getEngine().setScene(scene);        
	}
	
	/**
	 * Attaches the cells and tiles in back-to-front order and registers their touch areas. It then
	 * builds the header with the level number and the exit, restart, hint and mistake-flag
	 * controls, and starts the one-second play timer. Pre-fixed tiles and their outlines are
	 * attached but never registered, so they ignore touches.
	 */
	private void initScene() {
		for(final Place target : targets) {
			scene.attachChild(target);
			scene.registerTouchArea(target);
		}
		for(final Place contour : fixedContours) {
			scene.attachChild(contour);
		}
		for(final Place contour : contours) {
			scene.attachChild(contour);
			scene.registerTouchArea(contour);
		}
		for(final Element element : elements) {
			scene.attachChild(element);
			if (!element.fixed) {
				scene.registerTouchArea(element);
			}
		}
		
		Sprite header = new Sprite(0, 0, base._menu_header, mVertexBufferObjectManager);
		header.setWidth(CAMERA_WIDTH);
		header.setHeight(CAMERA_HEIGHT * 0.1f);
		// Z-index 500 keeps the header above a dragged tile (200) and above the ghost and trail
		// (199, 198).
		header.setZIndex(500);
		scene.attachChild(header);

		// Levels 90 to 119 and 120 to 149 are numbered from 1 again on screen, while the other
		// worlds show the absolute number: mLevel 95 is shown as level 6.
		int level;
		switch (base.world) {
		case 3:
			level = mLevel - 90;
			break;
		case 4:
			level = mLevel - 120;
			break;
		default:
			level = mLevel;
			break;
		}
		
		Text levelText = new Text(0, 0, base.modeFont, String.format(base.getString(R.string.title_level), level+1), mVertexBufferObjectManager);
		levelText.setPosition(CAMERA_WIDTH * 0.28f, 10);
		levelText.setScale(0.9f);
        header.attachChild(levelText);
		
	   	final Sprite exit = new Sprite(CAMERA_HEIGHT * 0.01f, -10, base._exit, mVertexBufferObjectManager) {
	   		@Override
	   	    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
	   	                                 final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	   	        if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
	   	        	// Stops the play timer before leaving; the task's cancel override also cancels
	   	        	// its Timer.
	   	        	timerTask.cancel();
	   	        	sm.loadLevelSelectionScene();
	   	        	if (base.isSound) {
	   	        		base.select.play();
					}
	        	}
	   	        return true;
	   	    }
	    	@Override
			public boolean contains(float pX, float pY) {
				// The hit area is a circle around the sprite's position point with a radius of 1.7
				// times its width, larger than the icon itself: with a 60-pixel icon, a touch up
				// to 102 pixels away counts.
				float radius = Math.max(getWidth(), getWidth() * 1.7f);
				return (MathUtils.distance(getX(), getY(), pX, pY) < radius);
			}
 		};

 		header.attachChild(exit);
		scene.registerTouchArea(exit);
		
		Sprite restart = new Sprite(0, 0, base._restart, mVertexBufferObjectManager) {
	   		@Override
	   	    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
	   	                                 final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	        	// After a win the button reloads the whole level. Before a win it only slides the
	        	// tiles back to the tray and zeroes the clock, and only when no drag or animation
	        	// is running.
	        	if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && levelDone) {
	        		if (base.isSound) {
						base.select.play();
					}
	        		timerTask.cancel();
	        		sm.loadGameScene(mLevel);
	        	}
	        	else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !isItemMoving && !isReplace) {
	        		if (base.isSound) {
						base.select.play();
					}
	        		allElementsToInitialPositions();
	        		seconds = 0;
	        	}
	        	// The flag is hidden on every event reaching the button, even one that did nothing
	        	// else.
	        	errorsFlag.setVisible(false);
	        	
	        	return true;
	        }
		};
		restart.setPosition(CAMERA_WIDTH - restart.getWidth() * 1.2f, 20);

		header.attachChild(restart);		        	
		scene.registerTouchArea(restart);
		
        hint = new Sprite(0, 0, base._hint, mVertexBufferObjectManager) {

            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !isReplace && !levelDone) {
		        	onHintPressed();
                }
                return true;
            }

        };

        hint.setPosition(CAMERA_WIDTH - 320, 30);
    	
    	// The ten-digit starting string sizes the Text's character buffer, since an AndEngine Text
    	// cannot later hold more characters than its first text had, so a count of up to ten
    	// characters fits.
    	hintText = new Text(0, 0, base.hintsCountFont, "0123456789", mVertexBufferObjectManager){
    		
    		@Override
    	    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
    	                                 final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !isReplace && !levelDone) {
    		        	onHintPressed();
                }
    	        return true;
    	    }        		
    	};
    	
    	// getHintsCount returns -1 for unlimited hints, which is shown as an enlarged asterisk
    	// instead of a number.
    	if (base.getHintsCount() == -1) {
    		hintText.setText("*");        			
    		hintText.setScale(2.2f);
    	} else {
        	hintText.setText(String.valueOf(base.getHintsCount()));			
		}
    	    	
    	// The count is a child of the hint icon and sits to its right, so it moves and pulses with
    	// it. Both are registered below, so tapping either one uses a hint.
    	hintText.setPosition(hint.getWidth() + 15, 0);
    	
    	hint.attachChild(hintText);
    	
        header.attachChild(hint);
        
		scene.registerTouchArea(hint);
        scene.registerTouchArea(hintText);


        float exitOffset = exit.getX() + exit.getWidth();
		errorsFlag = new Sprite(0, 0, base._mistake, mVertexBufferObjectManager) {

            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                // The mistakes dialog opens only while the flag is visible, and it is shown
                // through runOnUiThread because it is an Android dialog.
                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !isReplace && !levelDone && isVisible()) {
                		base.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								base.showMistakesDialog(mistakes);								
							}
						});

                }
                return true;
            }
		};
		// Centers the flag between the exit button's right edge and the level title: with the exit
		// edge at 80, the title at 201.6 and a flag 60 wide, x is 80 + (201.6 - 80 - 60) / 2 =
		// 110.8.
		errorsFlag.setPosition(exitOffset + (levelText.getX() - exitOffset - errorsFlag.getWidth()) / 2, 10);
        errorsFlag.setVisible(false);
        header.attachChild(errorsFlag);
        
		scene.registerTouchArea(errorsFlag);
        
        // Each scene gets its own Timer. The task below first runs immediately and then once per
        // second.
        final Timer timer = new Timer();
        timerTask = new TimerTask() {
			
			// Cancelling the task ends the Timer's thread too.
			@Override
			public boolean cancel() {
				timer.cancel();
				return super.cancel();
			}

			@Override
			public void run() {
				// Time spent paused is not counted.
				if (!base.isPaused) {
					seconds++;
					// Every tenth second, once the flag has appeared at least twice and is still
					// visible, the hint button pulses to suggest taking a hint.
					if (errorFlagsCounter > 1 && errorsFlag.isVisible() && seconds % 10 == 0) {
						// The pulse registers modifiers, so it runs on the update thread.
						base.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								highlightHint();
							}
						});
					}					
				}
			}
		};
		
		// The clock is zeroed just before scheduling, so the first tick immediately raises it to
		// 1.
		seconds = 0;
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Charges and shows one hint. -1 means unlimited, so nothing is charged. Otherwise the count
	 * is lowered first: with 3 hints left, 2 is stored and a hint is shown; with 0 left, the
	 * resulting -1 is not stored and the purchase dialog opens instead.
	 */
	private void onHintPressed() {
		int h = base.getHintsCount();
		if (h == -1) {
			showHint();
		}
		else {
			h--;
			if (h >= 0) {
				base.setHintsCount(h);
				showHint();
			}
			else
			{
				base.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						base.showSelectDialog();						
					}
				});
			}				    			
		}
	}
	
	/**
	 * Slides every movable tile back to the tray, filling tray cells row by row in elements order
	 * and skipping fixed tiles, including tiles fixed by hints, which stay on the board. It also
	 * clears the star penalties and the mistake-flag counter.
	 */
	private void allElementsToInitialPositions() {
	    int index = 0;
	    boolean isFirst = true;
	    
	    totalMistakes = 0;
	    errorFlagsCounter = 0;
	    
		for(int i = 0; i < sourceHeight; i++) {
    	    for(int j = 0; j < sourceWidth; j++) {
    	    	if (index < elements.size()) {
	    	    	// Same skip as in createGameField: index ends on the next movable tile, or at
	    	    	// elements.size(), after which the remaining tray cells get no tile.
	    	    	while(elements.get(index).fixed) {
	    	    		index++;
	    	    		if (index == elements.size()) {
		    	    		break;
	    	    		}
	    	    	}
    	    	}
    	    	if (index < elements.size()) {
    	    		// isReplace is raised only when at least one tile actually moves.
    	    		isReplace = true;
    				MoveModifier move = new MoveModifier(0.2f, elements.get(index).getX(), sourceFieldLeft + itemSize * j, elements.get(index).getY(), sourceFieldTop + itemSize * i);
    				// Auto-unregistering stops finished modifiers from piling up on tiles that are
    				// reset many times.
    				move.setAutoUnregisterWhenFinished(true);
    				
    				// Only the first move gets a listener. All moves take the same 0.2 seconds, so
    				// when the first one finishes, isReplace is released and the board is re-read
    				// with every tile back in the tray.
    				if (isFirst) {
    					move.addModifierListener(new IModifierListener<IEntity>() {
	    					
	    					@Override
	    					public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {	
	    					}
	    					@Override
	    					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {    						
	    						isReplace = false;
	    						correctGameField();
	    					}
	    				});
    					isFirst = false;
					}
    				elements.get(index).registerEntityModifier(move);
    	    	}
    	    	index++;
    	    }
    	}
	    
	    
	}

	/**
	 * Picks a random board cell that is empty or wrongly filled and animates the tile of its
	 * correct color into it, locking it there for the rest of the level. Each hint adds one to
	 * totalMistakes, so hints can cost a star.
	 */
	private void showHint() {
		if (hintText != null) {
			Analytics.logHintWasUsed(hintText.getText().toString(), String.valueOf(mLevel + 1));
		}
		// The penalty is counted even when the hint count is unlimited.
		totalMistakes++;
		removeAllStrokes();
		
		Coordinates coord = getRandomElement();
		int i = coord.getI();
		int j = coord.getJ();
		// Tiles are matched to the cell by packed ARGB color. If two tiles share a color, the
		// later one in elements wins, and an index with no match stays at 0.
		int place = result[i][j].correctColor;
		int replace = result[i][j].currentColor;
		int placeIndex = 0;
		int replaceIndex = 0;
		for(int index = 0; index < elements.size(); index++) {
			if (elements.get(index).getColor().getARGBPackedInt() == place) {
				placeIndex = index;
			}
			else if (elements.get(index).getColor().getARGBPackedInt() == replace) {
				replaceIndex = index;
			}
		}
		final int finalRandomElementToPlaceIndex = placeIndex;
		
		MoveModifier move1 = new MoveModifier(0.1f, elements.get(placeIndex).getX(), resultFieldLeft + itemSize * j, elements.get(placeIndex).getY(), resultFieldTop + itemSize * i);
		// The correct tile is drawn just above the tile it displaces, so it slides over it rather
		// than under it.
		elements.get(placeIndex).setZIndex(elements.get(replaceIndex).getZIndex() + 1);
  		scene.sortChildren();
  		isReplace = true;

		move1.addModifierListener(new IModifierListener<IEntity>() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {	
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			    if (base.isSound) {
					base.put.play();						
				}
				isItemMoving = false;
				isReplace = false;
				// This is the same small white marker that createGameField puts on pre-fixed
				// tiles.
				Sprite fix = new Sprite(itemSize/6, itemSize/6, itemSize/5, itemSize/5, itemTextureRegion, mVertexBufferObjectManager);
				fix.setColor(1.0f, 1.0f, 1.0f);
				elements.get(finalRandomElementToPlaceIndex).attachChild(fix);
				elements.get(finalRandomElementToPlaceIndex).fixed = true;
				elements.get(finalRandomElementToPlaceIndex).status = Element.Status.placed;
		    	selectEffect(elements.get(finalRandomElementToPlaceIndex));
				// Unregistering the tile and its board cell, and tagging the cell -1, makes both
				// ignore taps and drops from now on; the scene's release handler also skips cells
				// tagged -1.
				scene.unregisterTouchArea(elements.get(finalRandomElementToPlaceIndex));
				
				for(final Place contour : contours) {
					if (contour.getX() == elements.get(finalRandomElementToPlaceIndex).getX() && contour.getY() == elements.get(finalRandomElementToPlaceIndex).getY()) {
						scene.unregisterTouchArea(contour);
						contour.setTag(-1);
						break;
					}
				}

				correctGameField();
			}
		});

		// If another tile already occupies the cell, it moves into the spot the correct tile
		// leaves, slightly faster (0.09 s against 0.1 s), so it clears the cell before the correct
		// tile lands.
		if (result[i][j].state == Item.State.engaged) {
			MoveModifier move2 = new MoveModifier(0.09f, elements.get(replaceIndex).getX(), elements.get(placeIndex).getX(), elements.get(replaceIndex).getY(), elements.get(placeIndex).getY());
			elements.get(replaceIndex).registerEntityModifier(move2);
		}
		
		// The cell is marked fixed before the animation runs, so it stops counting as a hint
		// candidate at once.
		result[i][j].state = Item.State.fixed;
		elements.get(placeIndex).registerEntityModifier(move1);
	}

	/**
	 * Clears any tap selection. Child 0 of every tile is its stroke sprite, because
	 * createGameField attaches the stroke first.
	 */
	private void removeAllStrokes() {
		for (Element element : elements) {
			if (element.status == Element.Status.active) {
				element.getChildByIndex(0).setVisible(false);
				element.status = Element.Status.placed;
			}
		}
	}

	/**
	 * Candidates are board cells that are free, or engaged with a wrong color; pre-fixed, hinted
	 * and empty cells never qualify. With no candidate, Random.nextInt(0) throws
	 * IllegalArgumentException, so this may only run while the level is unsolved; showHint is
	 * reached only while levelDone is false.
	 */
	private Coordinates getRandomElement() {
		List<Coordinates> coords = new ArrayList<Coordinates>();
		for (int i = 0; i < resultHeight; i++) {
			for (int j = 0; j < resultWidth; j++) {
				if (result[i][j].state == Item.State.free || (result[i][j].state == Item.State.engaged && result[i][j].currentColor != result[i][j].correctColor)) {
					coords.add(new Coordinates(i, j));
				}
			}
		}
		Random rand = new Random();
		return coords.get(rand.nextInt(coords.size()));
	}

	/**
	 * Reads levels/level<mLevel>.json: the grid height and width, a row-major data array in the
	 * first layer, and per-tile properties in the first tileset. A tile whose properties contain
	 * "fixed" starts locked on the board. Its "color" value, hex written without '#', becomes
	 * correctColor through Color.parseColor.
	 */
	private void loadLevel() {
		String json = loadJSONFromAsset("level" + String.valueOf(mLevel) + ".json");
			
		try {
			JSONObject obj = new JSONObject(json);
			resultHeight = obj.getInt("height");
			resultWidth = obj.getInt("width");
			result = new Item[resultHeight][resultWidth];
			
			JSONArray array = obj.getJSONArray("layers").getJSONObject(0).getJSONArray("data");
			int[] levelData = new int[array.length()];
			// Ids are shifted down by one, so a 0 in data becomes -1 and marks an empty cell,
			// while id 5 looks up tileproperties key "4".
			for (int i = 0; i < array.length(); i++) { 
				levelData[i] = array.getInt(i)-1;
			}
			
			JSONObject tiles = obj.getJSONArray("tilesets").getJSONObject(0).getJSONObject("tileproperties");
			
			for (int i = 0; i < resultHeight; i++) { 
				for (int j = 0; j < resultWidth; j++) { 		
					// Row-major order: with width 4, cell [2][1] reads entry 4*2 + 1 = 9.
					int elementIndex = levelData[resultWidth*i + j];
					int elementCorrectColor = 0;
					Item.State elementState = null;
					if (elementIndex < 0) {  						//Пустая
						elementState = Item.State.empty;
					}
					else {											//Занятая
						JSONObject elementData = tiles.getJSONObject(String.valueOf(elementIndex));
						if (elementData.opt("fixed") != null) {
							elementState = Item.State.fixed;    //Цветная
						}
						else {
							elementState = Item.State.free;    //Черная	
						}
						String elementColorString = "#" + elementData.getString("color");
						elementCorrectColor = Color.parseColor(elementColorString);
					}
					Item colorItem = new Item(0, elementCorrectColor, elementState);
					result[i][j] = colorItem;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row i and column j of a board cell, as returned by getRandomElement.
	 */
	private class Coordinates
	{
		private int mI;
		private int mJ;

		public Coordinates(int i, int j)
		{
			mI = i;
			mJ = j;
		}

		public int getI()
		{
			return mI;
		}

		public int getJ()
		{
			return mJ;
		}
	}
	
	/**
	 * Sizes the cells, loads textures at that size, and builds the pieces placed in the scene.
	 * Each non-empty level cell gets a tile, a stroke and a board cell; after that come the tray
	 * grid and its cells. The board fills the area from 40% of the screen height down, and the
	 * tray is centered in the top half.
	 */
	private void createGameField() {
	    // A margin of 1/15 of the screen width is kept on each side of the board and above and
	    // below it. At 720 by 1280 the margin is 48, the board area is 624 by 672 pixels, and it
	    // starts 560 pixels down.
	    int profileSize = CAMERA_WIDTH/15;		
    	int freeElementsCount =  0;
    	int spaceOffset;
    	int vSpaceOffset;
    	
    	resultFieldLeft = profileSize;
    	
    	spaceOffset = profileSize;
    	vSpaceOffset = profileSize;
    	
    	int fieldWidth  = CAMERA_WIDTH  - spaceOffset * 2;
    	int fieldHeight = (int)(CAMERA_HEIGHT * 0.6f  - vSpaceOffset * 2);
    	
    	resultFieldLeft = spaceOffset;
    	resultFieldTop = (int) (CAMERA_HEIGHT * 0.4f + vSpaceOffset);
    	
    	// The cell is the smaller of the two per-cell sizes: a 4-wide, 5-high grid in a 624 by 672
    	// area gives 156 and 134, so 134, which the cap below lowers to 124.
    	int itemWidth = fieldWidth / resultWidth;
    	int itemHeight = fieldHeight / resultHeight;

    	if (itemWidth > itemHeight) {
    		itemSize = itemHeight;
    	}
    	else {
    		itemSize = itemWidth;
    	}
    	
		// The cap of a fifth of the board width keeps small grids from getting huge cells, and it
		// also limits how wide the tray can grow.
		if (itemSize > fieldWidth / 5) {
    		itemSize = fieldWidth / 5;
    	}

		// Textures are rasterized at itemSize, so this must come after the size is fixed and
		// before any sprite that uses them is created.
		loadGraphics();	
		
		int newFieldWidth = resultWidth * itemSize;
    	int newFieldHeight = resultHeight * itemSize;

		// Centers the grid in its area and lifts it by 5% of the screen height: for the 4 by 5
		// grid of 124-pixel cells, left moves from 48 to 112, and top goes from 560 to 586 and
		// then to 522 at a height of 1280.
		resultFieldLeft += (fieldWidth - newFieldWidth) / 2;
		resultFieldTop += (fieldHeight - newFieldHeight) / 2;
		resultFieldTop -= (CAMERA_HEIGHT * 0.05f);
		
    	for(int i = 0; i < resultHeight; i++) {
    	    for(int j = 0; j < resultWidth; j++) {
			    if (result[i][j].state != Item.State.empty) {
					// The tile's touch handler covers three cases: a dragged tile dropped onto it
					// swaps the two, a tap selects it or swaps it with the selected tile, and the
					// first move of a finger on it starts a drag.
					final Element element = new Element(resultFieldLeft + itemSize * j, resultFieldTop + itemSize * i, itemSize, itemSize, itemTextureRegion, mVertexBufferObjectManager) {

				   		 @Override
			   		    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			   		                                 final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
			    			 
			    			 boolean result = true;

			      	    	if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && isItemMoving && !isReplace) {
			      	    		// Colors are compared by reference, so this holds for every tile
			      	    		// except the dragged one itself. A tile dropped back on itself
			      	    		// returns false and leaves the release to the other touch areas.
			      	    		if (this.getColor() != elements.get(movingElementIndex).getColor()) {
				  	        		// The target tile goes just under the dragged one, so the
				  	        		// incoming tile slides over it.
				  	        		this.setZIndex(elements.get(movingElementIndex).getZIndex() - 1);
				  	        		scene.sortChildren();
		      	    				// Both tiles animate at the same time; movesCount lets
		      	    				// whichever listener finishes second run the shared wrap-up
		      	    				// exactly once.
		      	    				movesCount = 0;
		      	    				isReplace = true;

		      	    				MoveModifier move1 = new MoveModifier(0.2f, elements.get(movingElementIndex).getX(), this.getX(), elements.get(movingElementIndex).getY(), this.getY());

	      	    				    Element self = this;
		      	    				move1.addModifierListener(new IModifierListener<IEntity>() {
		      	    					
		      	    					@Override
		      	    					public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {	
		      	    					}
		      	    					@Override
		      	    					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		      	    						movesCount++;
		      	    						if (movesCount == 2) {
		      	    						    if (base.isSound) {
		      	    								base.put.play();						
		      	    							}
		      	    							isItemMoving = false;
		      	    							isReplace = false;
		      	    							elements.get(movingElementIndex).status = Element.Status.placed;
		      	    					    	selectEffect(elements.get(movingElementIndex));
              	
						      	        		correctGameField();
						      	        		// Both tiles may now sit on board cells, and each
						      	        		// one in a wrong cell adds to totalMistakes; a tile
						      	        		// that ends up in the tray matches no board cell and
						      	        		// adds nothing.
						      	        		findMistake(elements.get(movingElementIndex));
						      	        		findMistake(self);
		      	    						}
		      	    					}
		      	    				});

		      	    				MoveModifier move2 = new MoveModifier(0.2f, this.getX(), movingX, this.getY(), movingY);
		      	    				move2.addModifierListener(new IModifierListener<IEntity>() {
		      	    					
		      	    					@Override
		      	    					public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {	
		      	    					}
		      	    					@Override
		      	    					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {		      	    						   
		      	    						movesCount++;
		      	    						if (movesCount == 2) {
		      	    						    if (base.isSound) {
		      	    								base.put.play();						
		      	    							}
		      	    							
		      	    							isItemMoving = false;
		      	    							isReplace = false;
		      	    							elements.get(movingElementIndex).status = Element.Status.placed;
              	
						      	        		correctGameField();
						      	        		findMistake(elements.get(movingElementIndex));
						      	        		findMistake(self);
		      	    						}
		      	    					}
		      	    				});

		      	    				elements.get(movingElementIndex).registerEntityModifier(move1);
		        	        		this.registerEntityModifier(move2); 	 
									result = true;
								}
								else {
									result = false;
								}
			      	    	}
			      	    	else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !isReplace) {
			        	        // Tapping the selected tile again deselects it.
			        	        if (status == Element.Status.active) {
			        	        	getChildByIndex(0).setVisible(false);
			        	        	if (base.isSound) {
										base.put.play();						
									}
			        	        	status = Element.Status.placed;
			        	        }
			      	    		else {
			      	    			// Tapping while another tile is selected swaps the two at
			      	    			// once, without animation, and checks both new placements for
			      	    			// penalties.
			      	    			boolean isReplaced = false;			    
			      	    			for(Element el : elements) {
			      	    				if (el.status == Element.Status.active) {
			      	    					float tmpX = el.getX();
			      	    					float tmpY = el.getY();
			      	    					
			      	    					el.getChildByIndex(0).setVisible(false);
			      	    					if (base.isSound) {
												base.put.play();						
											}
			      	    					el.setPosition(this.getX(), this.getY());
			      	    					el.status = Element.Status.placed;

			      	    					this.setPosition(tmpX, tmpY);
			  	  	        				isReplaced = true;
			  	  	        				
			  	  	        				selectEffect(el);
				        	        		correctGameField();
					      	        		findMistake(el);
					      	        		findMistake(this);
			  	  	        				
			      	    					break;
			      	    				}
			      	    			}
								// No tile was selected, so this tile becomes the selection and
								// shows its stroke.
								if (!isReplaced) {
									status = Element.Status.active;
									getChildByIndex(0).setVisible(true);
									if (base.isSound) {
										base.pick.play();						
									}
				  	        		selectEffect(this);
								}
			      	    		}
			      	    	}
			      	    	else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE && !isItemMoving && !isReplace) {
			      	    		// Starting a drag resets every tile to z 100 and drops any tap
			      	    		// selection; the dragged tile goes to 200, above the ghost (199)
			      	    		// and the trail (198).
			      	    		for (int p = 0; p < elements.size(); p++) {
			  	        			Element el = elements.get(p);
			  	        			el.setZIndex(100);
			  	        	    	if (el.status == Element.Status.active) {
			  	        	    		el.getChildByIndex(0).setVisible(false);
			  	        	    		el.status = Element.Status.placed;
					        		}
			  	        	    	// Again a reference comparison, so this finds the index of
			  	        	    	// this very tile in elements.
			  	        	    	if (el.getColor() == this.getColor()) {
					        			movingElementIndex = p;
									}
				        		}
			  	    		status = Element.Status.moving;
		    				this.setZIndex(200);
		            		// The local touch coordinates are the finger's offset from the tile's
		            		// corner, used to keep the grip point while the tile follows the
		            		// finger.
		            		dx = pTouchAreaLocalX;
		            		dy = pTouchAreaLocalY;
		            		movingX = this.getX();
		            		movingY = this.getY();

		            		if (tempElement == null) {
					    		tempElement = new Sprite(movingX, movingY, itemTextureRegion, mVertexBufferObjectManager);
					    		tempElement.setZIndex(199);
					    		tempElement.setColor(this.getColor());
					    		tempElement.setVisible(false);
					    		scene.attachChild(tempElement);
		            		}

					  		// All three trail vertices start at the center of the start cell, a
					  		// zero-size triangle until the finger moves.
					  		vertexX[0] = vertexX[1] = vertexX[2] = movingX + this.getWidth() * 0.5f;
					  		vertexY[0] = vertexY[1] = vertexY[2] = movingY + this.getHeight() * 0.5f;
					  		if(path != null) {
					  			path.setZIndex(198);
					  			path.setColor(this.getColor());
					  			path.updateVertices(vertexX, vertexY);
					  			path.setAlpha(0.5f);
					  			path.setVisible(true);	
		            		}
					  		tempElement.setPosition(movingX, movingY);
					  		tempElement.setColor(this.getColor());
					  		tempElement.setVisible(true);
	  	        			
			  	        	scene.sortChildren();
			  	    		isItemMoving = true;
				    	}
			      	    
			      	  return result;
		    	    }
			    };
			    
			    // The stroke must be the first child, since selection code everywhere reaches it
			    // with getChildByIndex(0).
			    Sprite stroke = new Sprite(0, 0, itemSize, itemSize, itemStrokeTextureRegion, mVertexBufferObjectManager);
			    
			    stroke.setVisible(false);
			    element.attachChild(stroke);
			    
			    element.fixed = false;
			    
			    int color = result[i][j].correctColor;
			    // The tile takes the cell's correct color. Later matching compares this color's
			    // packed ARGB with the values in result.
			    element.setColor((float)Color.red(color)/255,(float)Color.green(color)/255,(float)Color.blue(color)/255);
		
			    // A pre-fixed tile stays on its board cell, gets the white marker and only a plain
			    // outline; it is neither counted for the tray nor made touchable.
			    if(result[i][j].state == Item.State.fixed) {
			    	Sprite fix = new Sprite(itemSize/6, itemSize/6, itemSize/5, itemSize/5, itemTextureRegion, mVertexBufferObjectManager);
			    	fix.setColor(1.0f, 1.0f, 1.0f);
			    	element.attachChild(fix);
			    	element.fixed = true;			    	
			    	
					Place contour = new Place(resultFieldLeft + itemSize * j, resultFieldTop + itemSize * i, itemSize, itemSize, itemContourTextureRegion, mVertexBufferObjectManager);
					contour.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					fixedContours.add(contour);
				}
			    else {
			    	// Only movable tiles count toward the tray size.
			    	freeElementsCount++;
			    	
			    	Place contour = new Place(resultFieldLeft + itemSize * j, resultFieldTop + itemSize * i, itemSize, itemSize, itemContourTextureRegion, mVertexBufferObjectManager) {
			    		
				    	@Override
				    	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				    		// A release on an open board cell either moves the selected tile there
				    		// at once or animates the dragged tile there; findMistake(el, this)
				    		// adds a penalty when the tile's color is wrong for this cell.
				    		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !isReplace) {			    		
				    			if (!isItemMoving) {
				    				for(Element el : elements) {
				    					if (el.status == Element.Status.active) {
				    						el.getChildByIndex(0).setVisible(false);
					    					if (base.isSound) {
												base.put.play();						
											}
				    						el.setPosition(this.getX(), this.getY());
				    						el.status = Element.Status.placed;							    				    	        		
				    						selectEffect(el);
				    		        		correctGameField();
				    		        		findMistake(el, this);
				    						break;
				    					}
				    				}
				    			}
				    			else {
				    				MoveModifier move = new MoveModifier(0.1f, elements.get(movingElementIndex).getX(), this.getX(), elements.get(movingElementIndex).getY(), this.getY());
					    		    Place self = this;
					    		    move.addModifierListener(new IModifierListener<IEntity>() {							    						
					    		    	@Override
					    				public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {	
					    		    	}
					    		    	@Override
					    		    	public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					    		    		if (base.isSound) {
												base.put.play();						
											}
					    		    		
					    		    		isItemMoving = false;					    		    		
					    		    		isReplace = false;
					    		    		elements.get(movingElementIndex).status = Element.Status.placed;
	    		    				    	selectEffect(elements.get(movingElementIndex));
	    		    				    	
					    	        		correctGameField();
					    	        		findMistake(elements.get(movingElementIndex), self);
					    		    	}
					    		    });					    		    							    		    
									isReplace = true;
									elements.get(movingElementIndex).registerEntityModifier(move);
								}
				    		}
							return true;    					
				    	}
			    	};
			    	// Grid coordinates that correctGameField and findMistake use to index result.
			    	contour.x = j;
			    	contour.y = i;

			    	contour.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			    	contours.add(contour);
			    }
		        elements.add(element);
	    	}	
    	}
	}

	// Two spare tray cells beyond the movable tiles leave room to shuffle tiles around: 10 movable
	// tiles give 12 cells, in 2 rows of 6.
	freeElementsCount += 2;

	sourceHeight = 2; 	
	sourceWidth = freeElementsCount / sourceHeight;
	// With 13 movable tiles, 15 cells would make 2 rows of 7. At itemSize 124 and a board width of
	// 624 that is 868 pixels, so 3 rows of 5 (620 pixels) are used instead.
	while (sourceWidth * itemSize > fieldWidth) {
		sourceHeight++;
		// Rounds up over the elements themselves, without the 2 spare cells: from four rows on,
		// rounding down could leave fewer cells than elements.
		sourceWidth = (freeElementsCount - 2 + sourceHeight - 1) / sourceHeight;
	}

	source = new Item[sourceHeight][sourceWidth];
	
	// The tray is centered horizontally and vertically in the top half of the screen, then moved
	// down by 2% of the screen height (5% added, 3% taken away).
	sourceFieldLeft = (CAMERA_WIDTH - sourceWidth * itemSize)/2;
	sourceFieldTop = (int)((CAMERA_HEIGHT/2 - sourceHeight * itemSize)/2 + (CAMERA_HEIGHT * 0.05f));
	sourceFieldTop -= (CAMERA_HEIGHT * 0.03f);
	int index = 0;
	// Shuffling the whole list scrambles the tray order, while fixed tiles are skipped below and
	// keep their board positions. The order set here is also the one allElementsToInitialPositions
	// refills from.
	Collections.shuffle(elements);
	
	for(int i = 0; i < sourceHeight; i++) {
	    for(int j = 0; j < sourceWidth; j++) {
	    	// Skips fixed tiles. index ends on the next movable tile, or at elements.size(), after
	    	// which the remaining tray cells stay empty.
	    	if (index < elements.size()) {
		    	while(elements.get(index).fixed) {
		    		index++;
		    		if (index == elements.size()) {
			    		break;
		    		}
		    	}
	    	}
	    	int elementColor = 0;
	    	Item.State state = null;
	    
	    	if (index < elements.size()) {
	    		state = Item.State.engaged;
	    		elementColor = elements.get(index).getColor().getARGBPackedInt();
	    		elements.get(index).setPosition(sourceFieldLeft + itemSize * j, sourceFieldTop + itemSize * i);
	    	}
	    	else {
	    		state = Item.State.free;
	    	}

	    	Item colorItem = new Item(elementColor, elementColor, state);
	    	source[i][j] = colorItem;

	    	index++;

			// Tray cells accept a selected or dragged tile the same way board cells do, but a tile
			// put into the tray is never counted as a mistake.
			Place target = new Place(sourceFieldLeft + itemSize * j, sourceFieldTop + itemSize * i, itemSize, itemSize, targetTextureRegion, mVertexBufferObjectManager) {
		    	@Override
		    	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
		    			final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		    		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !isReplace) {			    			
		    			if (!isItemMoving) {
		    				for(Element el : elements) {
		    					if (el.status == Element.Status.active) {
		    						el.getChildByIndex(0).setVisible(false);
			    					if (base.isSound) {
										base.put.play();						
									}
		    						el.setPosition(this.getX(), this.getY());
		    						el.status = Element.Status.placed;					    		    
		    						selectEffect(el);
		    		        		correctGameField();
		    						break;
		    					}
		    				}
		    			}
		    			else {
		    				MoveModifier move = new MoveModifier(0.1f, elements.get(movingElementIndex).getX(), this.getX(), elements.get(movingElementIndex).getY(), this.getY());
		    		    	move.addModifierListener(new IModifierListener<IEntity>() {						    						
			    		    	@Override
			    				public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {
			    		    	}
			    		    	@Override
			    		    	public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			    		    		if (base.isSound) {
										base.put.play();						
									}
			    		    		
			    		    		isItemMoving = false;					    		    		
				    		    	isReplace = false;
				    		    	elements.get(movingElementIndex).status = Element.Status.placed;
    		    				    selectEffect(elements.get(movingElementIndex));
			    		    		correctGameField();
			    		    	}
			    		    });					    		    							    		    
		    				
						isReplace = true;
						elements.get(movingElementIndex).registerEntityModifier(move);
					}
				
		    	}
				return true;    					
	    	}
	    	
			};
			target.x = j;
			target.y = i;
			target.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			targets.add(target);
			
	    }
	}

    }
		
	/**
	 * Penalty check for a tile put on a known board cell: the tile's packed ARGB is compared with
	 * that cell's correct color.
	 */
	private void findMistake(Element element, Place place) {
		if (result[place.y][place.x].correctColor != element.getColor().getARGBPackedInt()) {
			totalMistakes++;
		}
	}

	/**
	 * Finds the open board cell the tile now sits on by exact position, so it must run after the
	 * tile has reached its final spot. A tile in the tray or on a pre-fixed outline matches no
	 * cell and adds nothing.
	 */
	private void findMistake(Element element) {
		for(Place contour : contours) {
			if (contour.getX() == element.getX() && contour.getY() == element.getY()) {
				if (result[contour.y][contour.x].correctColor != element.getColor().getARGBPackedInt()) {
					totalMistakes++;
				}
				break;
			}
		}
	}

	/**
	 * Renders each SVG into its own atlas of itemSize by itemSize, so the textures stay sharp at
	 * the current cell size; worlds 3 and 4 use their own tile and outline art. Atlas build
	 * failures are only logged.
	 */
	private void loadGraphics() {

		BuildableBitmapTextureAtlas itemAtlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        SVGBitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        
        String itemName;
        switch (base.world) {
		case 3:
			itemName = "item1.svg";
			break;
		case 4:
			itemName = "item3.svg";
			break;
		default:
			itemName = "item.svg";
			break;
		}
		itemTextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, base, itemName, itemSize, itemSize);

        try {
			itemAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
			itemAtlas.load();

		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
		}
        

		BuildableBitmapTextureAtlas strokeAtlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		itemStrokeTextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(strokeAtlas, base, "stroke.svg", itemSize, itemSize);

        try {
			strokeAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
			strokeAtlas.load();

		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
		}
        

		BuildableBitmapTextureAtlas contourAtlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		
		String contourName;
        switch (base.world) {
		case 3:
			contourName = "item1_contour.svg";
			break;
		case 4:
			contourName = "item3_contour.svg";
			break;
		default:
			contourName = "contour_black.svg";
			break;
		}
		
        itemContourTextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(contourAtlas, base, contourName, itemSize, itemSize);
        
        try {
			contourAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
			contourAtlas.load();

		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
		}
        
        
		BuildableBitmapTextureAtlas targetAtlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        targetTextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(targetAtlas, base, "target.svg", itemSize, itemSize);

        try {
			targetAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
			targetAtlas.load();

		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		BuildableBitmapTextureAtlas winAtlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        winTextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(winAtlas, base, "contour.svg", itemSize, itemSize);

        try {
			winAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
			winAtlas.load();

		} catch (final TextureAtlasBuilderException e) {
			Debug.e(e);
		}
	}
	
	/**
	 * Rebuilds the board's current state from tile positions. A cell in contours with a tile
	 * exactly on its corner becomes engaged with that tile's color; otherwise it becomes free with
	 * color 0. Pre-fixed cells are not in contours and keep their fixed state. It ends with
	 * checkLevel, so every move that calls it can complete the level.
	 */
	void correctGameField() {
		for(Place contour : contours) {
			boolean isFound = false;
			for(Element element : elements) {
				if (contour.getX() == element.getX() && contour.getY() == element.getY()) {
					result[contour.y][contour.x].currentColor = element.getColor().getARGBPackedInt();
					result[contour.y][contour.x].state = Item.State.engaged;
					isFound = true;
				}
			}
			if (!isFound) {
				result[contour.y][contour.x].currentColor = 0;
				result[contour.y][contour.x].state = Item.State.free;
			}
		}
		checkLevel();
	}
	
	/**
	 * Counts the cells that hold a tile (fixed or engaged) and, among the engaged ones, those with
	 * the wrong color. The level is judged only when every tile is on the board, that is when the
	 * count equals elements.size(): with no wrong cell it completes, otherwise the mistake flag
	 * shows. With 12 tiles of which 11 are on the board, the flag is hidden whatever the colors.
	 */
	private void checkLevel() {
		int elementsCount = 0;
		mistakes = 0;
		for (int i = 0; i < resultHeight; i++) {
			for (int j = 0; j < resultWidth; j++) {
				if (result[i][j].state == Item.State.fixed) {
					elementsCount++;
				}
				else if (result[i][j].state == Item.State.engaged && result[i][j].currentColor != result[i][j].correctColor) {
					elementsCount++;


					mistakes++;
				}
				else if (result[i][j].state == Item.State.engaged) {
					elementsCount++;
				}
			}
		}

		if (elementsCount == elements.size()) {
			if (mistakes == 0) {
				levelComplete();				
			}
			else {
				showErrorsFlag();
			}
		}
		else {
			hideErrorsFlag();
		}
	}

	/**
	 * Each call counts one more showing and pulses the flag twice in 0.5 seconds, even when the
	 * flag was already visible.
	 */
	private void showErrorsFlag() {
		errorFlagsCounter++;
		errorsFlag.setVisible(true);
    	ScaleModifier scaleModifier1 = new ScaleModifier(0.10f, 1f, 1.2f);
        ScaleModifier scaleModifier2 = new ScaleModifier(0.15f, 1.2f, 1f);
        ScaleModifier scaleModifier3 = new ScaleModifier(0.10f, 1f, 1.2f);
        ScaleModifier scaleModifier4 = new ScaleModifier(0.15f, 1.2f, 1f);
        SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(scaleModifier1, scaleModifier2, scaleModifier3, scaleModifier4);
        errorsFlag.registerEntityModifier(sequenceEntityModifier);
	}
	
	/**
	 * Pulses the hint button white to red to white while scaling it up and back, both over 0.6
	 * seconds.
	 */
	private void highlightHint() {
		ColorModifier cm1 = new ColorModifier(0.3f, org.andengine.util.color.Color.WHITE, org.andengine.util.color.Color.RED);
		ColorModifier cm2 = new ColorModifier(0.3f, org.andengine.util.color.Color.RED, org.andengine.util.color.Color.WHITE);
		SequenceEntityModifier cem = new SequenceEntityModifier(cm1, cm2);

		ScaleModifier scaleModifier1 = new ScaleModifier(0.3f, 1f, 1.2f);
        ScaleModifier scaleModifier2 = new ScaleModifier(0.3f, 1.2f, 1f);
        SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(scaleModifier1, scaleModifier2);

		ParallelEntityModifier parallelEntityModifierFull = new ParallelEntityModifier(cem, sequenceEntityModifier);
		
		hint.registerEntityModifier(parallelEntityModifierFull);
	}

	private void hideErrorsFlag() {
		errorsFlag.setVisible(false);
	}

	/**
	 * Ends the level: it logs the win, stores stars and best time, fades the board outlines and
	 * the tray, and pulses the tiles. It then slides in the win panel with the stars, times,
	 * share, next-level and ad-removal controls.
	 */
	private void levelComplete() {
		// Both swap listeners and other paths can reach checkLevel again after a win, so this
		// guard keeps the scores, animations and ads to a single run.
		if (levelDone) {
			return;	
		}

		hideErrorsFlag();

		levelDone = true;
		Analytics.logLevelPassedEvent(String.valueOf(mLevel + 1));

        final int starsCount = getStarsCount();
		
		SharedPreferences mScores = base.getSharedPreferences("scores", Context.MODE_PRIVATE);
		// Scores are kept per level under the level number, and the best time under the number
		// plus "time". The defaults -1 and 99999 mean there is no earlier result, so a first win
		// always saves both.
		final int score = mScores.getInt(String.valueOf(mLevel), -1);
		final int bestSeconds = mScores.getInt(String.valueOf(mLevel) + "time", 99999);
		
		if (starsCount > score) {
			SharedPreferences.Editor mEditor = mScores.edit();
			mEditor.putInt(String.valueOf(mLevel), starsCount);
			mEditor.commit();
		}
		if (seconds < bestSeconds) {
			SharedPreferences.Editor mEditor = mScores.edit();
			mEditor.putInt(String.valueOf(mLevel) + "time", seconds);
			mEditor.commit();
		}
		
			AlphaModifier alphaModifier;		
		// With the black theme the outlines disappear at once; otherwise they fade out over 0.5
		// seconds.
		if (blackTheme) {
			for(final Place contour : fixedContours) {
				contour.setVisible(false);
			}
			for(final Place contour : contours) {
				contour.setVisible(false);
			}
		}
		else {
			for(final Place contour : fixedContours) {
				alphaModifier = new AlphaModifier(0.5f, 1.0f, 0.0f);
				contour.registerEntityModifier(alphaModifier);
			}
			for(final Place contour : contours) {
				alphaModifier = new AlphaModifier(0.5f, 1.0f, 0.0f);
				contour.registerEntityModifier(alphaModifier);
			}
		}
		for(final Place target : targets) {
			alphaModifier = new AlphaModifier(0.2f, 1.0f, 0.0f);
			target.registerEntityModifier(alphaModifier);
		}
		for(final Element element : elements) {
			ScaleModifier scaleModifier1 = new ScaleModifier(0.2f, 1f, 0.8f);
			ScaleModifier scaleModifier2 = new ScaleModifier(0.2f, 0.8f, 1f);
			
			ScaleModifier scaleModifier3 = new ScaleModifier(0.25f, 1f, 0.85f);
			ScaleModifier scaleModifier4 = new ScaleModifier(0.25f, 0.85f, 1f);
			
			ScaleModifier scaleModifier5 = new ScaleModifier(0.3f, 1f, 0.9f);
			ScaleModifier scaleModifier6 = new ScaleModifier(0.3f, 0.9f, 1f);
			
			SequenceEntityModifier scaleModifier = new SequenceEntityModifier(scaleModifier1, scaleModifier2, scaleModifier3, scaleModifier4, scaleModifier5, scaleModifier6);			
            element.registerEntityModifier(scaleModifier);
			// Movable tiles stop taking touches once the level is won.
			if (!element.fixed) {
				scene.unregisterTouchArea(element);
			}
		}
		// Adds a glow behind each tile: a copy 1.5 times the size in the tile's color, centered on
		// it, that fades to half alpha. Cells are square, so the width offset serves both axes: a
		// 124-pixel tile gets a 186-pixel glow shifted by -31.
		for(final Element element : elements) {
			Sprite bigElement = new Sprite(0, 0, itemTextureRegion, mVertexBufferObjectManager);
			bigElement.setSize(element.getWidth() * 1.5f, element.getHeight() * 1.5f);
			bigElement.setColor(element.getColor());
			bigElement.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			bigElement.setAlpha(0f);
			bigElement.setZIndex(0);
			bigElement.registerEntityModifier(new AlphaModifier(0.4f, 0f, 0.5f));
			bigElement.setPosition(element.getX() - (bigElement.getWidth() - element.getWidth()) / 2, element.getY() - (bigElement.getWidth() - element.getWidth()) / 2);
			scene.attachChild(bigElement);
		}
		scene.sortChildren();
	
	    final Sprite winBG = new Sprite(0, 0, base._win_bg, mVertexBufferObjectManager);
	    winBG.setWidth(CAMERA_WIDTH);
	    winBG.setHeight(winBG.getHeight() * 1.1f);
	    
	    Sprite winTitlePlace = new Sprite(0, 0, base._win_title_place, mVertexBufferObjectManager);
	    winTitlePlace.setWidth(CAMERA_WIDTH);
	    winTitlePlace.setPosition((winBG.getWidth() - winTitlePlace.getWidth()) / 2, -20);
	    winBG.attachChild(winTitlePlace);
	    
	    final Text winText = new Text(0, 0, base.modeItemFont, base.getString(R.string.title_you_win), mVertexBufferObjectManager);
	    winText.setPosition((winTitlePlace.getWidth() - winText.getWidth()) / 2, (winTitlePlace.getHeight() - winText.getHeight()) / 2);
	    winTitlePlace.attachChild(winText);
	    
		// The win panel starts fully off-screen to the left and is slid in by moveX below.
		winBG.setPosition(-winBG.getWidth(), CAMERA_HEIGHT * 0.1f - 30);
	    
		Sprite starStroke2 = new Sprite(0, 0, base._star_stroke, mVertexBufferObjectManager);
		// Three star outlines sit side by side, with the middle one centered in the panel.
		starStroke2.setPosition((winBG.getWidth() - starStroke2.getWidth()) / 2, winBG.getHeight() * 0.23f);
		Sprite starStroke1 = new Sprite(starStroke2.getX() - starStroke2.getWidth() * 1.0f, starStroke2.getY(), base._star_stroke, mVertexBufferObjectManager);
		Sprite starStroke3 = new Sprite(starStroke2.getX() + starStroke2.getWidth() * 1.0f, starStroke2.getY(), base._star_stroke, mVertexBufferObjectManager);
		
		winBG.attachChild(starStroke1);
		winBG.attachChild(starStroke2);
		winBG.attachChild(starStroke3);
		
	    final Text removeAds = new Text(0, 0, base.menuFont, base.getString(R.string.text_remove_ads), mVertexBufferObjectManager){
	        @Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
	                	if (base.isSound) {
							base.select.play();						
						}
	                	base.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								base.purchaseHints("20_hints");								
							}
						});
	                }
	            return true;
	        }
		};
		removeAds.setColor(org.andengine.util.color.Color.YELLOW);
		removeAds.setPosition((winBG.getWidth() - removeAds.getWidth()) / 2, winBG.getHeight() - removeAds.getHeight() * 1.3f);
		
		// The ad-removal offer is shown and touchable only while ads are enabled.
		if (BillingUtils.isAdsEnabled(base)) {
			winBG.attachChild(removeAds);
			scene.registerTouchArea(removeAds);
		}
		

	    final Sprite starFill1 = new Sprite(starStroke1.getX(), starStroke1.getY(), base._star_fill, mVertexBufferObjectManager);
	    final Sprite starFill2 = new Sprite(starStroke2.getX(), starStroke2.getY(), base._star_fill, mVertexBufferObjectManager);
	    final Sprite starFill3 = new Sprite(starStroke3.getX(), starStroke3.getY(), base._star_fill, mVertexBufferObjectManager);
	    
	    starFill1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    starFill2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    starFill3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    
	    starFill1.setAlpha(0f);
	    starFill2.setAlpha(0f);
	    starFill3.setAlpha(0f);
	    
	    // Stars fill in one after another: the first fades in after the panel arrives, and each
	    // finished fade starts the next only if starsCount is high enough. The chain ends by
	    // pulsing the ad-removal text, so 2 stars run star 1, then star 2, then the pulse.
	    final AlphaModifier alphaModifier1;
	    alphaModifier1 = new AlphaModifier(0.5f, 0.0f, 1.0f, new IEntityModifierListener(){				
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {	
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				if (starsCount > 1) {
					AlphaModifier alphaModifier2 = new AlphaModifier(0.5f, 0.0f, 1.0f, new IEntityModifierListener(){				
						@Override
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {	
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier,
								IEntity pItem) {
							
							if (starsCount > 2) {
								AlphaModifier alphaModifier3 = new AlphaModifier(0.5f, 0.0f, 1.0f, new IEntityModifierListener(){				
									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier, IEntity pItem) {	
									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										highlightRemoveAds(removeAds);										
									}
								});
								
								starFill3.registerEntityModifier(alphaModifier3);
								winBG.attachChild(starFill3);
								if (base.isSound) {
									base.star.play();						
								}
							}
							else {
								highlightRemoveAds(removeAds);
							}
						}
					});
					
					starFill2.registerEntityModifier(alphaModifier2);
					winBG.attachChild(starFill2);
					if (base.isSound) {
						base.star.play();						
					}
				}
				else {
					highlightRemoveAds(removeAds);
				}
			}
		});
	    starFill1.registerEntityModifier(alphaModifier1);
	    
		// The panel slides in over 0.4 seconds, and the first star starts when it arrives.
		MoveXModifier moveX = new MoveXModifier(0.4f, -winBG.getWidth(), 0f, new IEntityModifierListener(){				
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {	
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				winBG.attachChild(starFill1);
				if (base.isSound) {
					base.star.play();						
				}
			}
		});
			winBG.registerEntityModifier(moveX);

			// Every fifth win across scenes, the counter kept in the activity triggers an
			// interstitial once the panel has arrived, then starts again from 0.
			base.puzzleGamesCounter++;

			if (base.puzzleGamesCounter == 5) {
				base.puzzleGamesCounter = 0;

				moveX.addModifierListener(new IModifierListener<IEntity>() {			
					@Override
					public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
						base.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								base.displayInterstitialBetweenLevels();
							}
						});

					}
				});
			}

	

	    Sprite next = new Sprite(0, 0, base._nextLevel, mVertexBufferObjectManager){
	        @Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
	                	sm.loadGameScene(mLevel + 1);
	                	if (base.isSound) {
							base.select.play();						
						}
	                }
	            return true;
	        }
		};
		next.setWidth(CAMERA_WIDTH);
		next.setPosition(0, winBG.getHeight() - next.getHeight());

		final Text nextText = new Text(0, 0, base.winFont, base.getString(R.string.next), mVertexBufferObjectManager);
		nextText.setPosition((next.getWidth() - nextText.getWidth()) / 2, (next.getHeight() - nextText.getHeight()) / 2);
		nextText.setColor(1.0f, 0.5f, 0.0f);
		next.attachChild(nextText);
		// The last level of each 30-level block (29, 59, 89, 119, 149) gets no next button.
		if ((mLevel != 29) && (mLevel != 59) && (mLevel != 89) && (mLevel != 119) && (mLevel != 149)) {
			winBG.attachChild(next);
			scene.registerTouchArea(next);		
		}

	    Sprite facebook = new Sprite(0, 0, base._facebook, mVertexBufferObjectManager){
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					// Both the share icon and the share text take a screenshot and share it.
					takeScreenShot();
					if (base.isSound) {
						base.select.play();
					}
				}
				return true;
			}
		};

       Text shareText = new Text(0, 0, base.winFont, base.getString(R.string.share_screen_text), mVertexBufferObjectManager) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    takeScreenShot();
                    if (base.isSound) {
                        base.select.play();
                    }
                }
                return true;
            }
        };
        shareText.setScale(0.75f);
	    
	    winBG.attachChild(facebook);
	    scene.registerTouchArea(facebook);

		shareText.setPosition((winBG.getWidth() - shareText.getWidth()) / 2, winBG.getHeight() * 0.68f);
		facebook.setPosition(50, winBG.getHeight() * 0.7f);
		winBG.attachChild(shareText);
        scene.registerTouchArea(shareText);

        Sprite timePlace = new Sprite(0, 0, base._hints_place, mVertexBufferObjectManager);
	    timePlace.setWidth(CAMERA_WIDTH * 0.7f);
	    timePlace.setHeight(timePlace.getHeight() * 0.8f);
	    timePlace.setPosition((CAMERA_WIDTH - timePlace.getWidth()) / 2, winBG.getHeight() * 0.45f);
	    winBG.attachChild(timePlace);
	    // Stops the clock; seconds was already compared with the best time and stored above.
	    timerTask.cancel();
	    
	    // Formats the time as two-digit minutes and seconds: 125 seconds shows as 02:05.
	    int min = seconds / 60;
	    int sec = seconds % 60;
	    
	    String minString;
	    String secString;
	    
	    if (min < 10) {
	    	minString = "0" + min;
	    }
	    else {
	    	minString = String.valueOf(min);
	    }

	    if (sec < 10) {
	    	secString = "0" + sec;
	    }
	    else {
	    	secString = String.valueOf(sec);
	    }

	    Text currentTime = new Text(0, 0, base.solvedFontSmall, base.getString(R.string.text_current_time) + " " + minString + ":" + secString, mVertexBufferObjectManager);
	    currentTime.setPosition((timePlace.getWidth() - currentTime.getWidth()) / 2, 35);
	    timePlace.attachChild(currentTime);
	    
	    // The earlier best time is formatted the same way for display.
	    min = bestSeconds / 60;
        sec = bestSeconds % 60;

	    if (min < 10) {
	    	minString = "0" + min;
	    }
	    else {
	    	minString = String.valueOf(min);
	    }

	    if (sec < 10) {
	    	secString = "0" + sec;
	    }
	    else {
	    	secString = String.valueOf(sec);
	    }
	    
	    final Text bestTime = new Text(0, 0, base.solvedFontSmall, base.getString(R.string.text_best_time) + " " + minString + ":" + secString, mVertexBufferObjectManager);
	    // On a new record, the text changes to the new-best message and grows from scale 0 to 1
	    // once the panel has arrived.
	    if (seconds < bestSeconds) {
	    	bestTime.setText(base.getString(R.string.text_new_best_time));
	    	bestTime.setScale(0.0f);
	    	
	    	moveX.addModifierListener(new IModifierListener<IEntity>() {				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					base.runOnUiThread(new Runnable() {						
						@Override
						public void run() {
						    ScaleModifier scale = new ScaleModifier(0.3f, 0, 1f);
						    bestTime.registerEntityModifier(scale);							
						}
					});
				}
			});
	    }
	    
	    bestTime.setPosition((timePlace.getWidth() - bestTime.getWidth()) / 2, 95);
	    timePlace.attachChild(bestTime);	    
		
	    scene.attachChild(winBG);
		// The grabber has to be attached to the scene so that a later takeScreenShot can capture a
		// frame.
		scene.attachChild(grabber);

		if (base.isSound) {
			base.win.play();	
		}
	}
	
	/**
	 * Pulses the ad-removal text twice over 1.3 seconds.
	 */
	private void highlightRemoveAds(Text removeAds) {
        ScaleModifier scaleModifier1 = new ScaleModifier(0.3f, 1f, 1.2f);
        ScaleModifier scaleModifier2 = new ScaleModifier(0.35f, 1.2f, 1f);
        ScaleModifier scaleModifier3 = new ScaleModifier(0.3f, 1f, 1.2f);
        ScaleModifier scaleModifier4 = new ScaleModifier(0.35f, 1.2f, 1f);
        SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(scaleModifier1, scaleModifier2, scaleModifier3, scaleModifier4);
        removeAds.registerEntityModifier(sequenceEntityModifier);          
    }

	Bitmap mBitmap;
	
	/**
	 * Requests a capture of the whole surface. ScreenGrabber delivers the bitmap through the
	 * callback once the frame is drawn, and only then is it shared; a failed grab is ignored.
	 */
	public void takeScreenShot() {
		grabber.grab(0, 0, base.camera.getSurfaceWidth(), base.camera.getSurfaceHeight(), new IScreenGrabberCallback() {
			@Override

			public void onScreenGrabbed(final Bitmap pBitmap) {
				mBitmap = pBitmap;
				shareFacebook();
			}

			@Override
			public void onScreenGrabFailed(final Exception pException) {
			}
		});

	}

	
	/**
	 * Publishes the last captured bitmap together with the one-based level number on the UI
	 * thread.
	 */
	private void shareFacebook() {
		if (mBitmap != null) {		
			base.runOnUiThread(new Runnable() {
				public void run() {
                    base.publish(mBitmap, String.valueOf(mLevel+1));
				}
			});
		}		
	}

	/**
	 * Turns totalMistakes into 1 to 3 stars, with more leeway for levels with more tiles; the tile
	 * count includes pre-fixed tiles. For example, 8 tiles with 4 penalties fall in the middle
	 * band (up to 5 allowed) and earn 2 stars.
	 */
	private int getStarsCount() {
		    int result = 3;
            if (elements.size() <= 6) {
                //3 mistakes
                if (totalMistakes == 0) {
                    result = 3;
                }
                else if (totalMistakes <= 3) {
                    result = 2;
                }
                else {
                    result = 1;
                }
            }
            else if (elements.size() <= 10) {
                //5 mistakes
                if (totalMistakes <= 1) {
                    result = 3;
                }
                else if (totalMistakes <= 5) {
                    result = 2;
                }
                else {
                    result = 1;
                }
            }
            else {
                //7 mistakes
                if (totalMistakes <= 2) {
                    result = 3;
                }
                else if (totalMistakes <= 7) {
                    result = 2;
                }
                else {
                    result = 1;
                }
            }

        return result;
    }

	/**
	 * Reads the whole asset from levels/ as UTF-8. available() is taken as the full size and read
	 * is called once; on an IOException the trace is printed and null is returned.
	 */
	private String loadJSONFromAsset(String name)
	{
		String json = null;
		try {
			InputStream is = base.getAssets().open("levels/" + name);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
	
	/**
	 * Plays a burst on a tile: a same-colored copy grows to 1.5 times its size while fading out
	 * over 0.3 seconds. Z-indexes are reset so the tile ends up on top: for a tile at 100, the
	 * copy gets 101, every other tile 100 and the tile 102.
	 */
	private void selectEffect(Element el) {
	    	
		final Sprite clone = new Sprite(el.getX(), el.getY(), el.getWidth(), el.getHeight(), itemTextureRegion, mVertexBufferObjectManager);
		clone.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		clone.setColor(el.getColor());
		
		clone.setZIndex(el.getZIndex() + 1);
		for(Element element : elements) {
			if (element.getColor() != el.getColor()) {
				element.setZIndex(el.getZIndex());
			}
		}
		el.setZIndex(el.getZIndex() + 2);
		el.getParent().attachChild(clone);

		el.getParent().sortChildren();
		
		ScaleModifier scaleModifier = new ScaleModifier(0.3f, 1f, 1.5f);
		AlphaModifier alphaModifier = new AlphaModifier(0.3f, 1.0f, 0.0f);
        ParallelEntityModifier parallelEntityModifier = new ParallelEntityModifier(scaleModifier, alphaModifier);
		parallelEntityModifier.addModifierListener(new IModifierListener<IEntity>() {			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pEntity) {}		
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pEntity) {
				// Detaching inside the modifier callback would change the child list while the
				// engine is updating it, so the removal is posted to run on the update thread
				// instead.
				base.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						clone.getParent().detachChild(clone);
					}
				});
			}
		});
        
        clone.registerEntityModifier(parallelEntityModifier);
	}

}
