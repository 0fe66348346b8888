/*
 * A fixed spinning saw that hurts the player on contact without being destroyed by the hit, yet
 * can itself be destroyed for points. It is drawn behind other objects, plays a looping saw sound
 * and turns only while active. Its collision shape is a 14 px circle, while the sprite uses the
 * rotating matrix.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;

public class BossSawStationary extends AttackingObject {
	
	// a deadly saw, spins and damages player if too close
	// used by boss in his area
	
	private static final int HEALTH = 400;
	private static final int POINTS = 10;
	
	/**
	 * Negative, so it spins opposite to the BossSaw wheels; the modulo keeps mRotate between -360
	 * and 0.
	 */
	private static final float ROTATE_SPEED = -0.20F;
		
	private static final int DAMAGE = 40;
	private static final int HIT_TIMER = 400;
	
	private float mRotate = 0.00F;
	
	@Override
	public int getDamage() {
		return DAMAGE;
	}

	@Override
	public int getPlayerHitTimerMax() {
		return HIT_TIMER;
	}
	
	@Override
	public int getPoints() {
		return POINTS;
	}
	
	@Override
	public boolean destroyOnPlayerHit() {
		return false;
	}
	
	/**
	 * constructor
	 * @param worldContainer
	 * @param locationX - center x value
	 * @param locationY - center y value
	 */
	public BossSawStationary(WorldContainer worldContainer, float locationX, float locationY) {
		super(worldContainer, TYPE_BADDIE_SAW, locationX, locationY, HEALTH);
		setZIndex(Z_INDEX_BEHIND);
		setDestroySound(SoundManager.FX_DESTROY_MEDIUM);
		setConstantSound(SoundManager.FX_LOOP_SAW);
	}
	
	@Override
	public void drawCollision(Canvas canvas) {
		if (isActive()) {
			// mID is ORed into the low bits, so each saw's collision pixels carry its own id under
			// full alpha and red.
			PaintShop.COLLISION_PAINT.setColor(0xffff0000 | mID);
			canvas.drawCircle((int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int)mLocationY, 14, PaintShop.COLLISION_PAINT);
		}
	}
	
	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_SAW);
	}
	
	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bitmap, boolean scroll) {
		matrix.reset();
		// The bitmap is centred on the origin before rotating, so it spins about its middle and
		// not its corner.
		matrix.setTranslate(bitmap.getWidth() / -2, bitmap.getHeight() / -2);
		matrix.postRotate(mRotate);
		matrix.postTranslate((int) mLocationX - (scroll ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
	}

	@Override
	public boolean onUpdate(int time) {
		// Inactive saws stop rotating but still run the base update.
		if (!isActive())
			return super.onUpdate(time);
		
		mRotate = (mRotate + ROTATE_SPEED * time) % 360;
		
		return super.onUpdate(time);
	}
}
