/*
 * Enemy that advances along a fixed heading while it is to the right of the player, bobbing slowly
 * as it goes. Once its x reaches the player's x, it switches to dropping for good. It first
 * rotates its sprite to 270 degrees, then falls with growing speed until it reaches the floor
 * beneath it, where it is destroyed. While dropping it deals 40 damage instead of 8, gives no
 * points and is destroyed on hitting the player.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;

public class BaddieDroneBomb extends AttackingObject {

	public BaddieDroneBomb(WorldContainer container, float worldX, float worldY) {
		super(container, TYPE_BADDIE_DRONE_BOMB, worldX, worldY, HEALTH);
		
		mBobTimer = BOB_TIMER;
		// Staggers the bob phase by ID: IDs ending in 0 to 3 give 2400, 1200, 800 or 600.
		mBobTimer /= (mID % 4) + 1;
		
		setDestroySound(SoundManager.FX_DESTROY_MEDIUM);
		setConstantSound(SoundManager.FX_LOOP_HUM_QUIET);
		
		mMoveSpeedMax = container.getDifficultySpeed(MOVE_SPEED);
	}

	@Override
	public int getDamage() { return (mDropping ? DAMAGE_DROP : DAMAGE); }
	@Override
	public int getPoints() { return (mDropping ? 0 : POINTS); }
	@Override
	public int getPlayerHitTimerMax() { return HIT_TIMER; }
	@Override
	public boolean destroyOnPlayerHit() { return mDropping;	}

	@Override
	public Bitmap getDestroyableBitmap() { return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_DRONE_BOMB); }
	
	@Override
	protected void populateMatrix(Matrix matrix, Bitmap sprite, boolean isForeground) {
		matrix.reset();
		
		matrix.setTranslate(sprite.getWidth() / -2, sprite.getHeight() / -2);
		// Rotates by mAngle, which is in degrees and stays 0 until the drop begins.
		matrix.postRotate(mAngle);
		
		matrix.postTranslate((int)mLocationX - (isForeground ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int)mLocationY);
	}	

	@Override
	public void drawCollision(Canvas canvas) {
		if (isActive()) {
			PaintShop.COLLISION_PAINT.setColor(0xffff0000 | mID);
			canvas.drawCircle((int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int) mLocationY, 8, PaintShop.COLLISION_PAINT);
		}
	}
	
	@Override
	public boolean onUpdate(int dt) {
		if (!isActive()) return super.onUpdate(dt);
		
		if (mDropping) {
			doDrop(dt);
		} else {
			Player player = mWorldContainer.getWorld().getPlayer();
			
			// Only the horizontal position matters; the vertical gap to the player is never
			// checked.
			if (mLocationX > player.getLocationX()) {
				float maxMove = mMoveSpeedMax * dt;
				// Moves at the difficulty-scaled speed along heading 3π/2. No bob clamp is applied
				// here, unlike BaddieDrone.
				limitedMove((float)(Math.PI * 3 / 2), maxMove, OFFSETS, -1, 0, 0);
				
				if (mBobTimer < BOB_TIME) {
					float lastY = mLocationY;
					
					mLocationY += BOB_SPEED*dt * mBobDirection;
					if (mBobDirection == 1 && isBottomBlocked(10, 9)) mLocationY = lastY;
					if (mBobDirection == -1 && isBottomBlocked(10, -9)) mLocationY = lastY;
				}
				
				mBobTimer -= dt;
				if (mBobTimer < 0) {
					mBobTimer = BOB_TIMER;
					mBobDirection = (mBobDirection == 1 ? -1 : 1);
				}
				return super.onUpdate(dt);
			} else {
				// Nothing clears this flag, so the drop phase is permanent. It takes effect from
				// the next update.
				mDropping = true;
				return super.onUpdate(dt);
			}
		}
		
		return super.onUpdate(dt);
	}
	
	private void doDrop(int dt) {
		// Rotates 0.7 degrees per ms and does not fall while turning, so going from 0 to 270 takes
		// about 386 ms. On the update that passes 270, the angle is clamped and falling starts in
		// that same update.
		if (mTurning) {
			mAngle += dt * TURN_SPEED;
			if (mAngle > 270) {
				mAngle = 270;
				mTurning = false;
			} else {
				return;
			}
		}
		
		// Speed grows by 0.001 per ms each ms. For example, after 500 ms of falling, the speed is
		// 0.5 per ms.
		mSpeedY += DROP_ACCEL * dt;
		mLocationY += mSpeedY * dt;
		
		int blockFloor = mWorldContainer.getWorld().getBlockingHeightDown((int)mLocationX, (int)mLocationY) - GROUND_BUFFER;
		// Crossing the floor, minus GROUND_BUFFER, snaps the bomb onto it and destroys it.
		if (mLocationY > blockFloor) {
			mLocationY = blockFloor;
			destroy(0);
		}	
	}

	private static final float BOB_SPEED = 0.005f;
	private static final int GROUND_BUFFER = 2;
	private static final int BOB_TIME = 1600;
	private static final int BOB_TIMER = 2400;
	
	private static final int HEALTH = 45;
	private static final int HIT_TIMER = 1000;
	private static final int DAMAGE = 8;
	private static final int DAMAGE_DROP = 40;
	private static final int POINTS = 5;
	
	private static final float MOVE_SPEED = 0.045f;
	private final float mMoveSpeedMax;
	
	private static final float TURN_SPEED = 0.7f;
	private static final float DROP_ACCEL = 0.001f;
	private static final float[] OFFSETS = {2, -9, 4, -4, 8, -1, 4, 3, 2, 7};
	
	private float mAngle = 0;
	private float mSpeedY = 0;
	private boolean mDropping = false;
	private boolean mTurning = true;
	private int mBobTimer = BOB_TIMER;
	private int mBobDirection = 1;
}
