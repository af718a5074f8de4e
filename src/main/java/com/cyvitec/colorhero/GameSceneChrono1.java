/*
 * Runs one timed colour-matching round: coloured items drift from the right edge to the left, and
 * the player taps those whose colour matches the target sprite in the bottom strip. The
 * constructor reads settings and rasterizes the textures. showScene then builds the HUD and both
 * bonus sprites and calls initScene, which creates the items and starts a one-second Timer. Each
 * tick runs on the engine update thread: it attaches the next item, spawns bonuses, restarts
 * finished movements and counts the clock down. Touches on items and bonuses, and combo rewards,
 * all edit the shared minutes/seconds pair and rewrite the time text; at 0:00 levelComplete saves
 * stats and shows the result panel.
 */
package com.cyvitec.colorhero;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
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
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.IModifier.IModifierListener;

public class GameSceneChrono1 { //chrono 1 or 2 minutes
	private StartActivity base;
	private SceneManager sm;
    private Scene scene;
    private Random r;
    private VertexBufferObjectManager mVertexBufferObjectManager;
    
    private int CAMERA_WIDTH;
	private int CAMERA_HEIGHT;
	/**
	 * Parallel lists indexed by each sprite's tag: element i is always driven by moves.get(i), and
	 * the movement listener finds its sprite through that tag.
	 */
	private List<Sprite> elements = new ArrayList<Sprite>();
	private List<MoveModifier> moves = new ArrayList<MoveModifier>();
	private ITextureRegion itemTextureRegion;
	private ITextureRegion bonus1TextureRegion;
	private ITextureRegion bonus2TextureRegion;
	
	/**
	 * Number of moving items; it is also how many one-second slowdowns a bonus2 pickup pushes.
	 */
	private final int count = 13;
	/**
	 * A colour's identity is its index in this array, stored as each sprite's user data; taps
	 * compare indices, not RGB values.
	 */
	private String[] colors = {"#ff0000", "#ff00cc", "#cc00ff", "#9900ff", "#0000ff", "#00ccff", "#00ffff", "#00ffcc", "#00ff66", "#99ff00", "#ffff00", "#ffcc00", "#ff9900", "#ff6600"};
	/**
	 * Indices currently worn by items. With 13 items and 14 colours one index is always free, so
	 * getRandomColor's loop can end and the items on screen keep distinct colours.
	 */
	private HashSet<Integer> activeColors = new HashSet<Integer>();
	
	/**
	 * Number of items attached so far; one is added per tick, and movements speed up only once all
	 * 13 are in play.
	 */
	private int index;
    TimerTask timerTask;
    private int itemSize;
    private int gapTop;
    private int gapBottom;
    /**
     * minutes and seconds form the running clock and are changed by the timer, item taps, bonus1
     * and the combo rewards; startTime keeps the chosen length for the result keys.
     */
    private byte minutes;
    private int startTime;
    private byte seconds;
    private float bonusTime;
    private int combo;
    /**
     * Seconds for an item's first crossing; later crossings shrink by timeDelta but never go below
     * minDuration.
     */
    private final float startDuration = 4.3f; //bigger - slower
    private final float minDuration = 1.5f;
    /**
     * Each speed-up restart pops one value here and adds it to the new duration; popping an empty
     * stack throws, which is caught and leaves the bonus at 0.
     */
    private Stack<Float> bonusTimeStack = new Stack<Float>();
    private Sprite colorToFind;
    private Sprite bonus1;
    private Sprite bonus2;
    private Text time;
	private Text score;
	private Text wrongText;
	private Text comboText;
	/**
	 * Keys (minutes * 60 + seconds) of clock marks where each bonus has already been launched.
	 */
	private List<Integer> bonuses1 = new ArrayList<Integer>();
	private List<Integer> bonuses2 = new ArrayList<Integer>();
	private float timeDelta;
	private boolean blackTheme;
	
	public GameSceneChrono1(StartActivity base, SceneManager sm, byte min) {
		this.base = base;
		this.sm = sm;
        r = new Random();
        
    	mVertexBufferObjectManager = this.base.getVertexBufferObjectManager();
    	
    	CAMERA_WIDTH = StartActivity.CAMERA_WIDTH;
    	CAMERA_HEIGHT = StartActivity.CAMERA_HEIGHT;
    	// Items scale with screen width; for example, width 480 gives itemSize 72 and gapBottom
    	// (int) 86.4 = 86 px for the HUD strip.
    	itemSize = (int)(CAMERA_WIDTH * 0.15f);
    	gapTop = 0;
    	gapBottom = (int)(itemSize * 1.2f);
    	minutes = min; //1 or 2
    	startTime = min; //to find best score
    	// The clock starts at min:01; the first tick fires at once and brings it to min:00, so the
    	// full minutes are counted.
    	seconds = 1; //1 second of freedom before start
    	bonusTime = 0;
    	combo = 0;
    	// Per-restart speed factor: the one-minute round speeds up faster (0.94) than the
    	// two-minute round (0.97).
    	if (min == 1) {
    		timeDelta = 0.94f;
    	} else {
    		timeDelta = 0.97f;
    	}
    	
    	SharedPreferences mPrefs = base.getSharedPreferences("options", Context.MODE_PRIVATE);
		blackTheme = mPrefs.getBoolean("blackTheme", false);
    	
    	// Needs itemSize set above, since every texture is rasterized at that size.
    	loadGraphics();
	}
	
	public void showScene() {
		scene = new Scene();
    	
    	if (blackTheme) {
    		scene.setBackground(new Background(0f, 0f, 0f));
    	} else {
    		scene.setBackground(new Background(0.2f, 0.2f, 0.2f));
    	}
    	    	
    	// Divides the play field from the HUD strip of height gapBottom.
    	Line line = new Line(0, CAMERA_HEIGHT - gapBottom, CAMERA_WIDTH, CAMERA_HEIGHT - gapBottom, mVertexBufferObjectManager);
    	scene.attachChild(line);
    	
    	// Centres the target in the strip both ways; the random index stored as user data is what
    	// item taps are compared against.
    	colorToFind = new Sprite((CAMERA_WIDTH - itemSize) / 2, CAMERA_HEIGHT - gapBottom + (gapBottom - itemSize) / 2, itemTextureRegion, mVertexBufferObjectManager);
    	int colorIndex = r.nextInt(colors.length);
        int color = Color.parseColor(colors[colorIndex]);
        colorToFind.setColor(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f);
        colorToFind.setUserData(colorIndex);
        scene.attachChild(colorToFind);
        
        // The initial string sets the text's character capacity, so later "MM:SS" values fit; the
        // time is then measured with "01:00" to place it.
        time = new Text(0, 0, base.winFont, "0123456789:", mVertexBufferObjectManager);
		time.setColor(1.0f, 1.0f, 1.0f);
		time.setText("01:00");
		// Right-aligns the time with a margin of 0.2 of its own width and centres it vertically in
		// the strip.
		time.setPosition(CAMERA_WIDTH - time.getWidth() * 1.2f, CAMERA_HEIGHT - gapBottom + (gapBottom - time.getHeight()) / 2);
		scene.attachChild(time);
		
		score = new Text(0, 0, base.winFont, "0123456789", mVertexBufferObjectManager);
		score.setColor(1.0f, 1.0f, 1.0f);
		score.setText("0");
		// Reuses the time text's width and height for the left margin and vertical centring; the
		// score text is also where the score is stored.
		score.setPosition(time.getWidth() * 0.2f, CAMERA_HEIGHT - gapBottom + (gapBottom - time.getHeight()) / 2);
		scene.attachChild(score);
		
		// Parked off-screen left and not touchable until a timer tick launches it and registers
		// its touch area.
		bonus1 = new Sprite(-itemSize, 0, bonus1TextureRegion, mVertexBufferObjectManager) {
	    	@Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
	        	final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	            // Adds five seconds and carries into the minute when seconds reach 55 or more; for
	            // example, 0:57 becomes 1:02.
	            if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) { 
	            	if (seconds == 59) {
	            		minutes++;
	            		seconds = 4;
	            	} else if (seconds == 58) {
	            		minutes++;
	            		seconds = 3;
	            	} else if (seconds == 57) {
	            		minutes++;
	            		seconds = 2;
	            	} else if (seconds == 56) {
	            		minutes++;
	            		seconds = 1;
	            	} else if (seconds == 55) {
	            		minutes++;
	            		seconds = 0;
	            	} else {
	            		seconds += 5;
	            	}
	            	
		        	String min = Integer.toString(minutes);
		            String sec = Integer.toString(seconds);
		        	if (minutes < 10) {
		        		min = "0" + min;
		        	}
		        	if (seconds < 10) {
		        		sec = "0" + sec;
		        	}
		        	time.setText(min + ":" + sec);
		        	
		        	// Unregistering stops repeat taps while the sprite plays its fade.
		        	scene.unregisterTouchArea(bonus1);
		        	selectEffect2(this);
	            }
	     		return true;
	        }
		};
		scene.attachChild(bonus1);
		
		bonus2 = new Sprite(-itemSize, 0, bonus2TextureRegion, mVertexBufferObjectManager) {
	    	@Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
	        	final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	            if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
	            	// Clearing first means a second pickup resets the slowdown to 13 entries
	            	// instead of adding to what is left.
	            	bonusTimeStack.clear();
	            	for (int i = 0; i < count; i++) {
	        			bonusTimeStack.push(1f);
	            	}
	            	scene.unregisterTouchArea(bonus2);
	            	selectEffect2(this);
	            }
	     		return true;
	        }
		};
		scene.attachChild(bonus2);
		
		initScene();
				
		// Touch areas are tested front to back and every handler returns true, so the entity on
		// top takes the tap.
		scene.setOnAreaTouchTraversalFrontToBack();
		scene.setOnSceneTouchListenerBindingOnActionDownEnabled(true);
		base.getEngine().setScene(scene);
	}
	
	private void initScene() {
		for (int i = 0; i < count; i++) {
			// Y ranges over [gapTop, CAMERA_HEIGHT - itemSize - gapBottom) so the item never
			// enters the HUD strip; for example, height 800 with itemSize 72 and gapBottom 86
			// gives nextInt(642).
			final int startY = r.nextInt(CAMERA_HEIGHT - itemSize - gapTop - gapBottom) + gapTop;
        	final int endY = r.nextInt(CAMERA_HEIGHT - itemSize - gapTop - gapBottom) + gapTop;
	        final Sprite element = new Sprite(CAMERA_WIDTH, startY, itemTextureRegion, mVertexBufferObjectManager) {
	        	@Override
	            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
	            	final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
	                	// Both sides are Integer user data, so equals compares colour indices.
	                	if (getUserData().equals(colorToFind.getUserData())) {
	                		// A new target is drawn from all 14 colours and may repeat the
	                		// previous one.
	                		int colorIndex = r.nextInt(colors.length);
	                        int color = Color.parseColor(colors[colorIndex]);
	                        colorToFind.setColor(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f);
	                        colorToFind.setUserData(colorIndex);
	                        
	                        // Hides the tapped item; it keeps moving unseen until its crossing
	                        // ends and the listener resets it.
	                        selectEffect(this, true);
	                        selectEffect(colorToFind, false);
	                        
	                        int currentScore = Integer.parseInt(score.getText().toString());
	                        score.setText(String.valueOf(++currentScore));
	                        
	                        // Streak rewards: +1 s at 3, +2 s at 6, +10 s at 10, +15 s at 15, then
	                        // the streak restarts, so an unbroken run of 15 earns 28 extra
	                        // seconds.
	                        combo++;
	                        if (combo == 15) {
	                        	plus15();
	                        	showCombo(getColor(), getX(), getY());
	                        	combo = 0;
	                        } else if (combo == 10) {
	                        	plusTen();
	                        	showCombo(getColor(), getX(), getY());
	                        } else if (combo == 6) {
	                        	plusTwo();
	                        	showCombo(getColor(), getX(), getY());
	                        } else if (combo == 3) {
	                        	plusOne();
	                        	showCombo(getColor(), getX(), getY());
	                        }
	                	} else {
	                		// A wrong tap clears the streak and costs three seconds.
	                		combo = 0;
			            	
			            	selectEffect(this, true);
	                		showWrong(getColor(), getX(), getY());
	                		
	                		// With three seconds or fewer left, the penalty ends the round and
	                		// clamps the clock to 0:00.
	                		if (minutes == 0 && seconds == 0) {
	                			timerTask.cancel();
					            levelComplete();
					        } else if (minutes == 0 && seconds <= 3) {
		                		minutes = 0;
		                		seconds = 0;
					        	timerTask.cancel();
					            levelComplete();
					        } else if (seconds == 0) {
					        	minutes--;
			            		seconds = 57;
					        } else if (seconds == 1) {
					        	minutes--;
			            		seconds = 58;
					        } else if (seconds == 2) {
					        	minutes--;
			            		seconds = 59;
					        } else {
					        	seconds -= 3;
					        }
			            	
				        	String min = Integer.toString(minutes);
				            String sec = Integer.toString(seconds);
				        	if (minutes < 10) {
				        		min = "0" + min;
				        	}
				        	if (seconds < 10) {
				        		sec = "0" + sec;
				        	}
				        	time.setText(min + ":" + sec);
			            }
	                }
	         		return true;
	            }
	        };
	        // Crosses from just past the right edge to fully off the left, on a random slant
	        // between startY and endY.
	        MoveModifier move = new MoveModifier(startDuration, CAMERA_WIDTH, -itemSize, startY, endY);
	        move.addModifierListener(new IModifierListener<IEntity>() {
	        	  @Override
            	  public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            	      // Nothing happens at start of modification.
            	  }

            	  @Override
            	  public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pEntity) {
                      // The tag is the index into elements and moves; reset restores the hidden or
                      // faded sprite before it re-enters.
                      elements.get(pEntity.getTag()).reset();
                      
                      // The new colour is picked while the old one is still active, so it always
                      // differs; adding before removing keeps the set at 13.
                      final int colorIndex = getRandomColor();
                      final int color = Color.parseColor(colors[colorIndex]);
                      activeColors.add(colorIndex);
                      activeColors.remove(elements.get(pEntity.getTag()).getUserData());
                      elements.get(pEntity.getTag()).setColor(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f);
                      elements.get(pEntity.getTag()).setUserData(colorIndex);
                      
                      final int startY = r.nextInt(CAMERA_HEIGHT - itemSize - gapTop - gapBottom) + gapTop;
                      final int endY = r.nextInt(CAMERA_HEIGHT - itemSize - gapTop - gapBottom) + gapTop;
                      
                      // Starting from the last duration makes speed-ups compound: 4.3 × 0.94 =
                      // 4.042 s, then 3.80 s, and so on; a popped bonus second is carried into
                      // later restarts too.
                      float duration = pModifier.getDuration();
                      
                      // Items whose first crossing ends before all 13 are attached restart at an
                      // unchanged duration.
                      if (index >= count) { //speed up
                    	  bonusTime = 0;
                    	  try {
                    		  bonusTime = bonusTimeStack.pop();
                    	  } catch (Exception e) {}
          		          
                    	  duration = pModifier.getDuration() * timeDelta + bonusTime;
          				  if (duration < minDuration) { 
          					  duration = minDuration;
          				  }
                      }
                      // Reuses the same modifier object with new values, so moves.get(tag) stays
                      // the one the timer checks.
                      moves.get(pEntity.getTag()).reset(duration, CAMERA_WIDTH, -itemSize, startY, endY);
            	  }
            	});
	        
	        // The initial colours are drawn without repeats, so 13 of the 14 indices become
	        // active.
	        final int colorIndex = getRandomColor();
	        final int color = Color.parseColor(colors[colorIndex]);
	        activeColors.add(colorIndex);
	        element.setColor(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f);
	        element.setTag(i);
	        element.setUserData(colorIndex);
	        elements.add(element);
	        moves.add(move);
    	    // The movement is registered now, but the sprite is attached only on a later tick,
    	    // which staggers entries one second apart.
    	    elements.get(i).registerEntityModifier(moves.get(i));
		}
		
        final Timer timer = new Timer();
        timerTask = new TimerTask() {
			private boolean cancelled;

			// Cancelling the task ends the Timer's thread too, and a tick already handed to the
			// update thread then does nothing.
			@Override
			public boolean cancel() {
				cancelled = true;
				timer.cancel();
				return super.cancel();
			}

			@Override
			public void run() {
				// Runs on the java.util.Timer thread once per second; while the activity is paused
				// the clock and spawning simply stand still. The tick itself is handed to the
				// update thread, where the touches that change the clock and the scene run too.
				if (!base.isPaused) {
					base.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
					if (cancelled) {
						return;
					}
					// bonus1 launches at :50, :30 and :10 of any minute, and bonus2 at :40 and
					// :20.
					if (seconds == 50 || seconds == 30 || seconds == 10) {
						// Key for the bonus mark already spawned, so a mark reached again after a
						// time gain does not spawn twice; e.g. 1:30 gives 90, 0:30 gives 30.
						final Integer i = minutes * 60 + seconds;
						if (!bonuses1.contains(i)) {
							bonuses1.add(i);
							
							bonus1.reset();
							final int startY = r.nextInt(CAMERA_HEIGHT - itemSize - gapTop - gapBottom) + gapTop;
	                        final int endY = r.nextInt(CAMERA_HEIGHT - itemSize - gapTop - gapBottom) + gapTop;
	                        // Runs in half the current duration of item 0; for example, 4.3 s
	                        // gives a 2.15 s crossing.
	                        MoveModifier move = new MoveModifier(0.5f * moves.get(0).getDuration(), CAMERA_WIDTH, -itemSize, startY, endY);
	                        bonus1.registerEntityModifier(move);
	                        
	                        scene.registerTouchArea(bonus1);
						}
					} else if (seconds == 40 || seconds == 20) {
						final Integer i = minutes * 60 + seconds;
						if (!bonuses2.contains(i)) {
							bonuses2.add(i);
							
							bonus2.reset();
							final int startY = r.nextInt(CAMERA_HEIGHT - itemSize - gapTop - gapBottom) + gapTop;
	                        final int endY = r.nextInt(CAMERA_HEIGHT - itemSize - gapTop - gapBottom) + gapTop;
	                        MoveModifier move = new MoveModifier(0.5f * moves.get(0).getDuration(), CAMERA_WIDTH, -itemSize, startY, endY);
	                        bonus2.registerEntityModifier(move);
	                        
	                        scene.registerTouchArea(bonus2);
						}
					}

					// The post-increment both attaches this item and advances the count of
					// attached items.
					if (index < count) {
						scene.attachChild(elements.get(index));
						scene.registerTouchArea(elements.get(index++));
					}
					
					// A movement that stands finished is registered on its sprite again, so the
					// item keeps crossing.
					for (int i = 0; i < count; i++) {
						if (moves.get(i).isFinished()) {
							elements.get(i).registerEntityModifier(moves.get(i));
						}
					}
					
					// Counts down with a minute borrow, for example 1:00 to 0:59.
					if (seconds == 0) {
						minutes--;
						seconds = 59;
					} else {
						seconds--;
					}
					
					String min = Integer.toString(minutes);
		            String sec = Integer.toString(seconds);
		        	if (minutes < 10) {
		        		min = "0" + min;
		        	}
		        	if (seconds < 10) {
		        		sec = "0" + sec;
		        	}
		        	time.setText(min + ":" + sec);
					
					// Ending the round cancels this task, which also stops the Timer thread.
					if (minutes == 0 && seconds == 0) {
			            cancel();
			            levelComplete();
			        }
					}
					});
				}
			}
        };
	    index = 0;
	    // Delay 0 runs the first tick at once, then one tick every 1000 ms.
	    timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * Each SVG is rasterized at itemSize into its own atlas of exactly that size, so the art
	 * scales with screen width; build errors are only logged.
	 */
	private void loadGraphics() {
		BuildableBitmapTextureAtlas itemAtlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        SVGBitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        itemTextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, base, "item.svg", itemSize, itemSize);
        try {
        	itemAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
        	itemAtlas.load();
        } catch (TextureAtlasBuilderException e) {
        	Debug.e(e);
        }
        
        BuildableBitmapTextureAtlas bonus1Atlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        bonus1TextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(bonus1Atlas, base, "bonus1.svg", itemSize, itemSize);
        try {
        	bonus1Atlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
        	bonus1Atlas.load();
        } catch (TextureAtlasBuilderException e) {
        	Debug.e(e);
        }
        
        BuildableBitmapTextureAtlas bonus2Atlas = new BuildableBitmapTextureAtlas(base.getTextureManager(), itemSize, itemSize, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        bonus2TextureRegion = SVGBitmapTextureAtlasTextureRegionFactory.createFromAsset(bonus2Atlas, base, "bonus2.svg", itemSize, itemSize);
        try {
        	bonus2Atlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 0));
        	bonus2Atlas.load();
        } catch (TextureAtlasBuilderException e) {
        	Debug.e(e);
        }
	}
	
	/**
	 * Rejection sampling: redraws until it finds an index no item wears, which relies on
	 * activeColors never holding all 14.
	 */
	int getRandomColor() {
		int random = r.nextInt(colors.length);
        while (activeColors.contains(random)) {
			random = r.nextInt(colors.length);
		}
		return random;
	}
	
	/**
	 * A clone grows from 1 to 1.5 and fades over 0.3 s, then is detached on the update thread;
	 * when gone is true, the original is hidden at once.
	 */
	private void selectEffect(final Sprite element, boolean gone) {
		final Sprite clone = new Sprite(element.getX(), element.getY(), itemTextureRegion, mVertexBufferObjectManager);
        clone.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	element.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        clone.setColor(element.getColor());
        element.getParent().attachChild(clone);
        
        ScaleModifier scale = new ScaleModifier(0.3f, 1.0f, 1.5f);
        AlphaModifier alpha = new AlphaModifier(0.3f, 1.0f, 0.0f);
        ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
        modifier.addModifierListener(new IModifierListener<IEntity>() {
        	@Override  
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
        	    // Nothing happens at start of modification.
        	}

        	@Override  
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pEntity) {
        		base.runOnUpdateThread(new Runnable() {
 	      		  	public void run() {
 	      		  		 clone.getParent().detachChild(clone);
	      		  	 }
				});
        	}
        });
        clone.registerEntityModifier(modifier);
        if (gone) {
        	element.setVisible(false);
        	element.registerEntityModifier(alpha);
        }
	}
	
	/**
	 * Grows the bonus sprite to 1.3 and fades it in place over 0.2 s; it stays attached, and the
	 * next launch's reset restores it.
	 */
	private void selectEffect2(Sprite element) {
        element.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        ScaleModifier scale = new ScaleModifier(0.2f, 1.0f, 1.3f);
        AlphaModifier alpha = new AlphaModifier(0.2f, 1.0f, 0.0f);
        ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
        element.registerEntityModifier(modifier);
	}
	
	/**
	 * A single Text is reused: reset clears the last animation's state and it is detached before
	 * being attached again, so only one copy is ever shown.
	 */
	private void showWrong(org.andengine.util.color.Color color, float x, float y) {
		if (wrongText == null) {
			wrongText = new Text(0, 0, base.winFont, base.getString(R.string.wrong), mVertexBufferObjectManager);
		} else {
			wrongText.reset();
			scene.detachChild(wrongText);
		}
		wrongText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		wrongText.setColor(color);
		// Centres the label over the item, whose position is its top-left corner.
		wrongText.setPosition(x - wrongText.getWidth()/2 + itemSize/2, y - wrongText.getHeight()/2 + itemSize/2);
		wrongText.setScaleCenter(wrongText.getWidth()/2, wrongText.getHeight()/2);
		
		ScaleModifier scale = new ScaleModifier(0.3f, 1.0f, 1.5f);
        AlphaModifier alpha = new AlphaModifier(0.3f, 1.0f, 0.0f);
        ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
        wrongText.registerEntityModifier(modifier);
		
        scene.attachChild(wrongText);
	}
	
	/**
	 * Logs the score by round length and removes item touch areas so no more taps count.
	 */
	private void levelComplete() {
		if (startTime == 1) {
			Analytics.logOneMinuteScoreEvent(score.getText().toString());
		} else {
			Analytics.logTwoMinutesScoreEvent(score.getText().toString());
		}
		for (Sprite s : elements) {
			scene.unregisterTouchArea(s);
		}
		
		SharedPreferences mScores = base.getSharedPreferences("scores", Context.MODE_PRIVATE);
		// Stats are kept per round length, under keys such as "gamesPlayed1" and "bestScore2".
		int gamesPlayed = mScores.getInt("gamesPlayed" + String.valueOf(startTime), 0);
		gamesPlayed++;
		
		int bestScore = mScores.getInt("bestScore" + String.valueOf(startTime), 0);
		int currentScore = Integer.parseInt(score.getText().toString());
		
		SharedPreferences.Editor mEditor = mScores.edit();
		mEditor.putInt("gamesPlayed" + String.valueOf(startTime), gamesPlayed);
		if (currentScore > bestScore) {
			mEditor.putInt("bestScore" + String.valueOf(startTime), currentScore);
		}
		mEditor.commit();
		
		// A panel 80% of the screen wide and 23% high that slides in from the left over 0.4 s.
		final Rectangle winBG = new Rectangle(0, 0, 0.8f * CAMERA_WIDTH, 0.23f * CAMERA_HEIGHT, mVertexBufferObjectManager);
		winBG.setColor(0.3f, 0.3f, 0.3f);
		
		final Text levelDoneText = new Text(0, 0, base.winFont, base.getString(R.string.text_score) + " " + score.getText(), mVertexBufferObjectManager);
		levelDoneText.setPosition((winBG.getWidth() - levelDoneText.getWidth()) / 2, winBG.getHeight() * 0.05f);
		
		final Text restartText = new Text(0, 0, base.worldsFont, base.getString(R.string.text_restart), mVertexBufferObjectManager) {
	    	@Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
	        	final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	            if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) { 
	            	sm.loadChronoGameScene1(startTime);
	            }
	     		return true;
	        }
		};
		restartText.setPosition((winBG.getWidth() - restartText.getWidth()) / 2, winBG.getHeight() * 0.35f);
		
		final Text homeText = new Text(0, 0, base.worldsFont, base.getString(R.string.text_back_to_home), mVertexBufferObjectManager) {
			@Override
	        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
	        	final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	         	if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
	         		sm.loadMenuScene();
	     		}
	            return true;
	        }
		};
		homeText.setPosition((winBG.getWidth() - homeText.getWidth()) / 2, winBG.getHeight() * 0.6f);
		
		winBG.attachChild(levelDoneText);
		winBG.attachChild(restartText);
		winBG.attachChild(homeText);
		winBG.setPosition(-winBG.getWidth(), CAMERA_HEIGHT * 0.15f);
		MoveXModifier moveX = new MoveXModifier(0.4f, -winBG.getWidth(), (CAMERA_WIDTH - winBG.getWidth()) / 2); 
		// The "new best" label pops in only after the slide ends, and only when the stored best
		// was beaten.
		if (currentScore > bestScore) {
			moveX.addModifierListener(new IModifierListener<IEntity>() {
	        	@Override  
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pEntity) {
				    // Nothing happens at start of modification.
				}
	
				@Override  
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pEntity) {
					Text newBestScore = new Text(0, 0, base.menuFont, base.getString(R.string.text_new_best_score), mVertexBufferObjectManager);
					newBestScore.setPosition((winBG.getWidth() - newBestScore.getWidth()) / 2, winBG.getHeight() - newBestScore.getHeight() * 1.2f);
					newBestScore.setScale(0);
				
					ScaleModifier scale = new ScaleModifier(0.3f, 0, 1);
					newBestScore.registerEntityModifier(scale);
					
					winBG.attachChild(newBestScore);
				}
			});
		}
		winBG.registerEntityModifier(moveX);
		
		// The counter is static on StartActivity, so every fifth finished timed round of either
		// length shows an interstitial once the panel has slid in.
		if (++StartActivity.chronoGamesCounter == 5) {
			StartActivity.chronoGamesCounter = 0;
			moveX.addModifierListener(new IModifierListener<IEntity>() {
	        	@Override  
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pEntity) {
				}
	
				@Override  
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pEntity) {
					base.runOnUiThread(new Runnable() {
					    public void run() {
					    	base.displayInterstitialBetweenLevels();
					    }
					});
				}
			});
		}

		scene.attachChild(winBG);
		
		scene.registerTouchArea(restartText);
		scene.registerTouchArea(homeText);
		
    	if (base.isSound) {
    		base.win.play();
    	}
		// View changes must run on the UI thread, not the engine thread that calls this.
		base.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Carries into the minute; for example, 0:50 + 15 becomes 1:05.
	 */
	private void plus15() {
		if (seconds >= 45 && seconds <= 59) {
			minutes++;
			seconds -= 45;
		} else {
			seconds += 15;
		}
    	
    	String min = Integer.toString(minutes);
        String sec = Integer.toString(seconds);
    	if (minutes < 10) {
    		min = "0" + min;
    	}
    	if (seconds < 10) {
    		sec = "0" + sec;
    	}
    	time.setText(min + ":" + sec);
	}
	
	/**
	 * For example, 0:55 + 10 becomes 1:05.
	 */
	private void plusTen() {
		if (seconds >= 50 && seconds <= 59) {
			minutes++;
			seconds -= 50;
		} else {
			seconds += 10;
		}
    	
    	String min = Integer.toString(minutes);
        String sec = Integer.toString(seconds);
    	if (minutes < 10) {
    		min = "0" + min;
    	}
    	if (seconds < 10) {
    		sec = "0" + sec;
    	}
    	time.setText(min + ":" + sec);
	}
	
	private void plusOne() {
		if (seconds == 59) {
			minutes++;
			seconds = 0;
		} else {
			seconds++;
		}
    	
    	String min = Integer.toString(minutes);
        String sec = Integer.toString(seconds);
    	if (minutes < 10) {
    		min = "0" + min;
    	}
    	if (seconds < 10) {
    		sec = "0" + sec;
    	}
    	time.setText(min + ":" + sec);
	}
	
	/**
	 * For example, 0:59 + 2 becomes 1:01.
	 */
	private void plusTwo() {
		if (seconds == 59) {
			minutes++;
			seconds = 1;
		} else if (seconds == 58) {
			minutes++;
			seconds = 0;
		} else {
			seconds += 2;
		}
		
		String min = Integer.toString(minutes);
        String sec = Integer.toString(seconds);
    	if (minutes < 10) {
    		min = "0" + min;
    	}
    	if (seconds < 10) {
    		sec = "0" + sec;
    	}
    	time.setText(min + ":" + sec);
	}
	
	/**
	 * Same reuse pattern as showWrong, lasting 0.5 s; the label shows the streak value at the
	 * moment it is called, such as 3 or 10.
	 */
	private void showCombo(org.andengine.util.color.Color color, float x, float y) {
		if (comboText == null) {
			comboText = new Text(0, 0, base.winFont, base.getString(R.string.combo) + " " + String.valueOf(combo), mVertexBufferObjectManager);
		} else {
			comboText.reset();
			comboText.setText(base.getString(R.string.combo) + " " + String.valueOf(combo));
			scene.detachChild(comboText);
		}
		comboText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		comboText.setColor(color);
		comboText.setPosition(x - comboText.getWidth()/2 + itemSize/2, y - comboText.getHeight()/2 + itemSize/2);
		comboText.setScaleCenter(comboText.getWidth()/2, comboText.getHeight()/2);
		
		ScaleModifier scale = new ScaleModifier(0.5f, 1.0f, 1.5f);
        AlphaModifier alpha = new AlphaModifier(0.5f, 1.0f, 0.0f);
        ParallelEntityModifier modifier = new ParallelEntityModifier(scale, alpha);
        comboText.registerEntityModifier(modifier);
		
        scene.attachChild(comboText);
	}
}
