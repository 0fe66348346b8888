/*
 * Implements an enemy that drops from the top of the screen at a given x. On its first update it
 * shifts up by the blocking offset measured from y 184. It then falls at a speed that decays
 * toward a floor and emits a pair of thrust particles every 120 ms. On landing, or when it passes
 * y 184, it spawns three dropper pods and destroys itself. Its collision mask is the sprite bitmap
 * drawn through the collision filter rather than a circle.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasicMover;

public class BaddieDropper extends AttackingObject {
	/**
	 * Subtracted per ms from the fall speed: going from 1 down to the 0.25 floor takes 0.75 / 2e-4
	 * = 3750 ms.
	 */
	private static final float FALL_ACCELERATION = 2e-4f;
	private static final float FALL_SPEED_MINIMUM = 0.25f;

	private static final int HEALTH = 80;
	private static final int DAMAGE = 80;
	private static final int POINTS = 12;
	private static final int PARTICLE_TIMER = 120;

	private float mFallSpeed = 1f;
	private float mParticleTimer = 0;
	private boolean mHeightAdjusted  = false;
	
	public BaddieDropper(WorldContainer worldContainer, float x) {
		super(worldContainer,WorldObject.TYPE_BADDIE_DROPPER,x,0f,HEALTH);
		
		setDestroySound(SoundManager.FX_DESTROY_MEDIUM);
		setConstantSound(SoundManager.FX_LOOP_DROPPER);
	}	
	
	@Override
	public int getDamage() {return DAMAGE;}

	@Override
	public int getPoints() {return POINTS;}

	@Override
	public int getPlayerHitTimerMax() {return 0;}

	@Override
	public boolean destroyOnPlayerHit() {return true;}

	@Override
	public Bitmap getDestroyableBitmap() {return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_DROPPER);}

	@Override
	public void drawCollision(Canvas canvas) {
		if (isActive()) {
			// Drawing the bitmap itself makes the collision shape match the sprite. The filter is
			// cleared afterwards because COLLISION_PAINT is shared.
			PaintShop.COLLISION_PAINT.setColorFilter(mCollisionFilter);
			PaintShop.SCRATCH_UPDATE_MATRIX.reset();
			Bitmap bmp = getDestroyableBitmap();
			populateMatrix(PaintShop.SCRATCH_UPDATE_MATRIX, bmp, true);
			synchronized (bmp) {
				canvas.drawBitmap(
					bmp,
					PaintShop.SCRATCH_UPDATE_MATRIX,
					PaintShop.COLLISION_PAINT
				);
			}
			PaintShop.COLLISION_PAINT.setColorFilter(null);
		}
	}
	
	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bmp, boolean scroll) {
		matrix.reset();
		// When bmp is the dropper bitmap, say 20 high, the y offset is -10 - 10 = -20, so the
		// sprite's bottom edge sits at mLocationY.
		matrix.setTranslate(bmp.getWidth()/-2,(bmp.getHeight()/-2)-(getDestroyableBitmap().getHeight()/2));

		matrix.postTranslate(
			((int)mLocationX-(scroll?mWorldContainer.getWorld().getLevel().getXScroll():0)),
			((int)mLocationY)
		);
	}

	@Override
	public boolean onUpdate(int msTick) {
		if (!isActive()) return super.onUpdate(msTick);
		if (isDestroying()) return super.onUpdate(msTick);
		
		if (!mHeightAdjusted) {
			// Runs once, guarded by mHeightAdjusted. If getBlockingHeightUp returns 170 instead of
			// 184, the dropper moves up by 14.
			int newY = mWorldContainer.getWorld().getBlockingHeightUp((int)mLocationX,184);
			if (newY != 184) {
				mLocationY -= (184-newY);
			}
			mHeightAdjusted = true;
		}

		mParticleTimer -= msTick;
		if (mParticleTimer < 0) {
			createThrustParticle();
			mParticleTimer = PARTICLE_TIMER;
		}

		mFallSpeed -= (msTick*FALL_ACCELERATION);
		if (mFallSpeed < FALL_SPEED_MINIMUM) mFallSpeed = FALL_SPEED_MINIMUM;
		mLocationY += mFallSpeed;

		// Either condition ends the fall; children are created before destroy so they spawn at the
		// landing point.
		if (isBottomBlocked(6, 0) || mLocationY > 184f) {
			createChildren();
			setDeathUp(true);
			destroy(0);
		}
		return super.onUpdate(msTick);
	}	
	
	private void createThrustParticle() {
		// The two streams start 5 units either side and drift outward and down. At the 0.25 floor
		// their speeds are ±0.0104 across and 0.0417 down.
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasicMover(mWorldContainer,mLocationX+5f,mLocationY,900,0xFFFFAA00,mFallSpeed/24f,mFallSpeed/6f));
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasicMover(mWorldContainer,mLocationX-5f,mLocationY,900,0xFFFFAA00,mFallSpeed/-24f,mFallSpeed/6f));
	}
	
	private void createChildren() {
		BaddieDropperPod item;
		
		for (int i = 0;i < 3;i++) {
			// Each pod is jittered in x by Util.randomPlusMinus(6f) and placed 4 to 11 units above
			// the landing point, then activated at once.
			item = new BaddieDropperPod(mWorldContainer, mLocationX+Util.randomPlusMinus(6f), mLocationY-4-(int)(Math.random()*8.0f));
			item.activate();
			mWorldContainer.getWorld().getSpawnList().add(item);
		}
	}
	
	@Override
	public int getAutoActivateDistance() {return 172;}
}
