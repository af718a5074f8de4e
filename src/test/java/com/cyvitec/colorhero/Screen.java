package com.cyvitec.colorhero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.robolectric.Robolectric;

/**
 * Test helper: reads what the running game shows and touches it the way a player does, through
 * the game's view, with the engine's clock advanced on the main looper.
 */
final class Screen {

	private Screen() {
	}

	/** Lets the engine and the main looper run for the given seconds. */
	static void advance(float seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** A private field of the game, read by reflection. */
	@SuppressWarnings("unchecked")
	static <T> T field(GameScene game, String name) throws Exception {
		Field field = GameScene.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(game);
	}

	static Scene scene(StartActivity activity) {
		return activity.getEngine().getScene();
	}

	/** Every shown entity of the current scene, parents before children. */
	static List<IEntity> shown(StartActivity activity) {
		List<IEntity> entities = new ArrayList<IEntity>();
		collect(scene(activity), entities);
		return entities;
	}

	private static void collect(IEntity entity, List<IEntity> entities) {
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity child = entity.getChildByIndex(i);
			if (child.isVisible()) {
				entities.add(child);
				collect(child, entities);
			}
		}
	}

	static List<String> texts(StartActivity activity) {
		List<String> texts = new ArrayList<String>();
		for (IEntity entity : shown(activity)) {
			if (entity instanceof Text) {
				texts.add(((Text) entity).getText().toString());
			}
		}
		return texts;
	}

	static Text text(StartActivity activity, String text) {
		for (IEntity entity : shown(activity)) {
			if (entity instanceof Text && ((Text) entity).getText().toString().equals(text)) {
				return (Text) entity;
			}
		}
		throw new AssertionError("No text " + text + " in " + texts(activity));
	}

	/** The first shown sprite that shows the given texture region. */
	static Sprite sprite(StartActivity activity, ITextureRegion region) {
		for (IEntity entity : shown(activity)) {
			if (entity instanceof Sprite && ((Sprite) entity).getTextureRegion() == region) {
				return (Sprite) entity;
			}
		}
		throw new AssertionError("No sprite of that region in " + activity.currentScene);
	}

	/** Starts the game as Android does and lets the menu fade in. */
	static StartActivity start() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		advance(0.5f);
		return activity;
	}

	/** The scene coordinates of a point inside the shape, given as fractions of its size. */
	static float[] at(RectangularShape shape, float fractionX, float fractionY) {
		return shape.convertLocalToSceneCoordinates(shape.getWidth() * fractionX, shape.getHeight() * fractionY);
	}

	static float[] center(RectangularShape shape) {
		return at(shape, 0.5f, 0.5f);
	}

	/** Sends a MotionEvent to the game's view at a point given in camera coordinates. */
	static void touch(StartActivity activity, int action, float[] point) {
		View view = activity.findViewById(android.R.id.content);
		View gameView = ((android.view.ViewGroup) view).getChildAt(0);
		float x = point[0] * gameView.getWidth() / StartActivity.CAMERA_WIDTH;
		float y = point[1] * gameView.getHeight() / StartActivity.CAMERA_HEIGHT;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		gameView.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(StartActivity activity, float[] point) {
		touch(activity, MotionEvent.ACTION_DOWN, point);
		touch(activity, MotionEvent.ACTION_UP, point);
	}

	static void tap(StartActivity activity, RectangularShape shape) {
		tap(activity, center(shape));
	}

	/** Taps and lets the fade to the next screen finish. */
	static void tapAndWait(StartActivity activity, RectangularShape shape) {
		tap(activity, shape);
		advance(0.5f);
	}

	/** Presses at from, moves in steps to to, and releases there. */
	static void drag(StartActivity activity, float[] from, float[] to) {
		touch(activity, MotionEvent.ACTION_DOWN, from);
		for (int step = 1; step <= 10; step++) {
			touch(activity, MotionEvent.ACTION_MOVE, new float[] {from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10});
		}
		touch(activity, MotionEvent.ACTION_UP, to);
	}

	/** One line a shown text or sprite: what it is, its scene position and its scaled size. */
	static String describe(StartActivity activity) {
		StringBuilder out = new StringBuilder("Scene: " + activity.currentScene + "\n");
		for (IEntity entity : shown(activity)) {
			if (entity instanceof Text || entity instanceof Sprite) {
				RectangularShape shape = (RectangularShape) entity;
				float[] position = shape.convertLocalToSceneCoordinates(0, 0);
				String what = entity instanceof Text ? "Text \"" + ((Text) entity).getText() + "\"" : "Sprite";
				out.append(String.format("%-40s at (%6.1f, %6.1f) size %6.1f x %6.1f%n", what, position[0], position[1], shape.getWidthScaled(), shape.getHeightScaled()));
			}
		}
		return out.toString();
	}
}
