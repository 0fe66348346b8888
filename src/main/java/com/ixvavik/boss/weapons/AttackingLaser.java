/*
 * Shared base for enemy laser shots that fly in a straight line. Each subclass passes in its own
 * health, lifetime and base speed. This class moves the shot along a fixed angle on each update,
 * draws a small collision dot, and rotates the bitmap to face the direction of travel. The shot
 * ends only inside onUpdate, and subclasses override destroy() to add sound and particles.
 */
package com.ixvavik.boss.weapons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.AttackingObject;

public abstract class AttackingLaser extends AttackingObject {
	
	// These values must be defined in the actual laser class
	private int mLife;
	private final float mAngle;
	private final float mSpeed;

	public AttackingLaser(final WorldContainer worldContainer, final float locationX, final float locationY,
			final float angle, final int health, final int life, final float speed) {
		super(worldContainer, MASK_ATTACKING, locationX, locationY, health);
		
		// Set attributes
		mAngle = angle;
		// Speed is stored already scaled by the container's difficulty, so onUpdate only has to
		// multiply it by delta.
		mSpeed = worldContainer.getDifficultySpeed(speed);
		mLife = life;
		
		// Set common stuff
		setDestructable(false);
	}

	@Override
	public boolean isCollidable() {
		return true;
	}
	
	@Override
	public void drawCollision(final Canvas canvas) {
		PaintShop.COLLISION_PAINT.setColor(World.COLLISION_OBJECT | mID);
		canvas.drawCircle((int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int)mLocationY,
				3.0f, PaintShop.COLLISION_PAINT);
	}
	
	@Override
	public boolean onUpdate(final int delta) {
		
		// Get out of the level if we're old!
		mLife -= delta;
		// The shot ends when its life drops below zero, when limitedMove returns non-null, or when
		// y reaches 184. Because || short-circuits, an expired shot is not moved on its last
		// update.
		if (mLife < 0 || limitedMove(mAngle, mSpeed * delta,
						2.0f, 0, 0.0f) != null || mLocationY >= 184.0f) {
			destroy();
			return false;
		}
		return super.onUpdate(delta);
	}
	
	@Override
	public int getPlayerHitTimerMax() {
		return 0;
	}
	
	@Override
	public boolean destroyOnPlayerHit() {
		return true;
	}
	
	@Override
	protected void populateMatrix(final Matrix matrix, final Bitmap bitmap, final boolean forView) {
		
		// Translate by half the image's size
		matrix.reset();
		matrix.setTranslate(bitmap.getWidth() / -2, bitmap.getHeight() / -2);
		// Rotates by the travel angle minus a quarter turn, so an angle of PI/2 leaves the bitmap
		// unrotated.
		matrix.postRotate((float)Math.toDegrees(mAngle - Math.PI / 2));
		
		// Actually move it where it's supposed to be
		matrix.postTranslate(
				(int)mLocationX - (forView ? mWorldContainer.getWorld().getLevel().getXScroll() : 0),
				(int)mLocationY);
	}
}
