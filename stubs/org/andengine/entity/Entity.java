/*
 * Stand-in for AndEngine's Entity (org.andengine): a node with position, scale, rotation, colour,
 * visibility, tag, user data, z-index, children and entity modifiers. Lists are copy-on-write
 * because the game's timer threads attach children and modifiers while the engine updates.
 */
package org.andengine.entity;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

public class Entity implements IEntity {

	private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
		@Override
		public int compare(final IEntity pA, final IEntity pB) {
			return Integer.compare(((Entity) pA).getZIndex(), ((Entity) pB).getZIndex());
		}
	};

	protected float mX;
	protected float mY;
	private float mScaleX = 1;
	private float mScaleY = 1;
	private float mScaleCenterX;
	private float mScaleCenterY;
	private float mRotation;
	private float mRotationCenterX;
	private float mRotationCenterY;
	private final Color mColor = new Color(1, 1, 1, 1);
	private boolean mVisible = true;
	private int mTag;
	private Object mUserData;
	private int mZIndex;
	private IEntity mParent;
	private final List<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
	private final List<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	@Override
	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	public void setScaleY(final float pScaleY) {
		mScaleY = pScaleY;
	}

	public void setScaleCenter(final float pX, final float pY) {
		mScaleCenterX = pX;
		mScaleCenterY = pY;
	}

	protected void setRotationCenter(final float pX, final float pY) {
		mRotationCenterX = pX;
		mRotationCenterY = pY;
	}

	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	/** The entity's own colour object; callers may compare it by reference. */
	public Color getColor() {
		return mColor;
	}

	public void setColor(final Color pColor) {
		mColor.set(pColor);
	}

	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mColor.set(pRed, pGreen, pBlue, mColor.getAlpha());
	}

	public float getAlpha() {
		return mColor.getAlpha();
	}

	@Override
	public void setAlpha(final float pAlpha) {
		mColor.set(mColor.getRed(), mColor.getGreen(), mColor.getBlue(), pAlpha);
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	@Override
	public int getTag() {
		return mTag;
	}

	public void setTag(final int pTag) {
		mTag = pTag;
	}

	public Object getUserData() {
		return mUserData;
	}

	public void setUserData(final Object pUserData) {
		mUserData = pUserData;
	}

	public int getZIndex() {
		return mZIndex;
	}

	public void setZIndex(final int pZIndex) {
		mZIndex = pZIndex;
	}

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void setParent(final IEntity pParent) {
		mParent = pParent;
	}

	@Override
	public int getChildCount() {
		return mChildren.size();
	}

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		return mChildren.get(pIndex);
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		if (pEntity.getParent() != null) {
			throw new IllegalStateException("The entity already has a parent");
		}
		pEntity.setParent(this);
		mChildren.add(pEntity);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		final boolean removed = mChildren.remove(pEntity);
		if (removed) {
			pEntity.setParent(null);
		}
		return removed;
	}

	@Override
	public void sortChildren() {
		((CopyOnWriteArrayList<IEntity>) mChildren).sort(Z_INDEX_COMPARATOR);
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return pEntityModifier != null && mEntityModifiers.remove(pEntityModifier);
	}

	/** Restores what the game's effects change: visibility, scale, alpha and rotation. */
	public void reset() {
		// AndEngine's Entity.reset() also resets the colour to white and resets its entity
		// modifiers and its children, but this stub only sets alpha back to 1, leaving red, green
		// and blue as they were and touching neither modifiers nor children.
		mVisible = true;
		setScale(1);
		setAlpha(1);
		mRotation = 0;
	}

	/** Advances the modifiers, then the children. A finished modifier is dropped unless its
	 * finish listener restarted it. */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for (final IEntityModifier modifier : mEntityModifiers) {
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) {
				mEntityModifiers.remove(modifier);
			}
		}
		for (final IEntity child : mChildren) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		// Scale around the scale centre, rotate around the rotation centre, then translate.
		float x = mScaleCenterX + (pX - mScaleCenterX) * mScaleX;
		float y = mScaleCenterY + (pY - mScaleCenterY) * mScaleY;
		final double angle = Math.toRadians(mRotation);
		final float dx = x - mRotationCenterX;
		final float dy = y - mRotationCenterY;
		x = mRotationCenterX + (float) (dx * Math.cos(angle) - dy * Math.sin(angle)) + mX;
		y = mRotationCenterY + (float) (dx * Math.sin(angle) + dy * Math.cos(angle)) + mY;
		return mParent == null ? new float[] {x, y} : mParent.convertLocalToSceneCoordinates(x, y);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] parent = mParent == null ? new float[] {pX, pY} : mParent.convertSceneToLocalCoordinates(pX, pY);
		final double angle = -Math.toRadians(mRotation);
		final float dx = parent[0] - mX - mRotationCenterX;
		final float dy = parent[1] - mY - mRotationCenterY;
		final float x = mRotationCenterX + (float) (dx * Math.cos(angle) - dy * Math.sin(angle));
		final float y = mRotationCenterY + (float) (dx * Math.sin(angle) + dy * Math.cos(angle));
		return new float[] {mScaleCenterX + (x - mScaleCenterX) / mScaleX, mScaleCenterY + (y - mScaleCenterY) / mScaleY};
	}
}
