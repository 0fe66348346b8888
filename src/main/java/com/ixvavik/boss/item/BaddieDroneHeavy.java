/*
 * Implements a heavy flying enemy that steers toward the player's target point and tries to hold a
 * ring about 96 units away, moving only when it is more than 24 units off that ring. Each onUpdate
 * turns the heading, moves in or out, applies a timed vertical bob, and clamps height to 88–168.
 * It then runs the fire timer and the bob timer before handing the tick to the superclass. A shot
 * needs range and a clear line, and fire() puts a heavy laser into the world's spawn list along
 * the current heading.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.weapons.AttackingLaserHeavy;

public class BaddieDroneHeavy extends AttackingObject {
	private static final float TURN_SPEED = 0.03f;
	private static final float MOVE_SPEED_MAX = 0.06f;
	private static final float BOB_SPEED = 0.02f;

	/**
	 * x,y pairs given to limitedMove as the probe points for this drone's movement.
	 */
	private static final float[] OFFSETS = {
		4f,-11f, 10f,-5f, 10f,-1f, 10f,3f, 4f,9f};

	private static final int HEALTH = 130;
	private static final int DAMAGE = 2;
	private static final int POINTS = 8;
	private static final int HIT_TIMER = 1200;
	/**
	 * Shots are 4500 ms apart; the first waits only a quarter of that, 1125 ms.
	 */
	private static final int FIRE_TIMER = 1500+3000;
	private static final int BOB_TIMER = 4800;
	private static final int BOB_TIME = 1600;
	private static final int GROUND_BUFFER = 16;
	private static final int TARGET_DISTANCE = 96;
	private static final int TARGET_DISTANCE_BUFFER = 24;
	private static final int SHOT_DISTANCE = 158;

	private float mMoveAngle = 0f;
	private float mMoveSpeed = 0f;
	private float mMoveSpeedMax = MOVE_SPEED_MAX;
	private int mFireTimer = FIRE_TIMER / 4;
	private int mBobTimer = BOB_TIMER;
	private int mBobDirection = 1;
	
	public BaddieDroneHeavy(WorldContainer worldContainer, float x, float y) {
		super(worldContainer,WorldObject.TYPE_BADDIE_DRONE,x,y,HEALTH);
		
		mMoveSpeedMax = mWorldContainer.getDifficultySpeed(MOVE_SPEED_MAX);
		// Staggers the bob phase by ID so drones don't bob in step; the divisor runs 1–10 and is
		// never zero, e.g. mID 23 gives 4800/4 = 1200 ms.
		mBobTimer = BOB_TIMER / ((mID%10)+1);
		
		setDestroySound(SoundManager.FX_DESTROY_MEDIUM);
		setConstantSound(SoundManager.FX_LOOP_HUM_QUIET);
	}	
	
	@Override
	public int getDamage() {return DAMAGE;}

	@Override
	public int getPoints() {return POINTS;}

	@Override
	public int getPlayerHitTimerMax() {return HIT_TIMER;}

	@Override
	public boolean destroyOnPlayerHit() {return false;}

	@Override
	public Bitmap getDestroyableBitmap() {return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_DRONE_HEAVY);}

	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bmp, boolean scroll) {
		matrix.reset();
		matrix.setTranslate(bmp.getWidth()/-2,bmp.getHeight()/-2);

		matrix.postTranslate(
			((int)mLocationX-(scroll?mWorldContainer.getWorld().getLevel().getXScroll():0)),
			((int)mLocationY)
		);
	}

	@Override
	public void drawCollision(Canvas canvas) {
		if (isActive()) {
			PaintShop.COLLISION_PAINT.setColor(0xffff0000|mID);
			canvas.drawCircle(
				(int)mLocationX-mWorldContainer.getWorld().getLevel().getXScroll(),
				(int)mLocationY,
				9f,
				PaintShop.COLLISION_PAINT
			);
		}
	}

	@Override
	public boolean onUpdate(int msTick) {
		if (!isActive()) return super.onUpdate(msTick);

		Player player = mWorldContainer.getWorld().getPlayer();
		float targetAngle = Util.angle(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());
		mMoveAngle = Util.maxAngle(mMoveAngle,targetAngle,TURN_SPEED);

		float targetDistance = Util.distance(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());
		// Error from the 96-unit ring, e.g. a player 150 away gives 54, which is over the 24
		// buffer, so the drone moves.
		float distanceToTarget = Math.abs(targetDistance - TARGET_DISTANCE);

		if (distanceToTarget > TARGET_DISTANCE_BUFFER) {
			// Speed scales with the error and is capped at the maximum: 48 off gives half speed,
			// and 96 or more gives full speed.
			mMoveSpeed = mMoveSpeedMax * (distanceToTarget/TARGET_DISTANCE);
			if (mMoveSpeed > mMoveSpeedMax) mMoveSpeed = mMoveSpeedMax;
			float moveDistance = mMoveSpeed*msTick;

			// back away when closer than the target distance
			float moveAngle = mMoveAngle;
			// Adding PI reverses the heading, so the drone retreats while keeping its aim.
			if (targetDistance < TARGET_DISTANCE) moveAngle += (float)Math.PI;
			moveAngle = moveAngle % 6.2831855f;
			// The fourth argument is 1 for angles below PI and -1 otherwise.
			limitedMove(moveAngle, moveDistance, OFFSETS, ((moveAngle < Math.PI) ? 1 : -1), 0, 0f);
		}

		// Bobbing runs only in the last 1600 ms of each bob cycle; a step into blocking below or
		// above is undone.
		if (mBobTimer < BOB_TIME) {
			float oldY = mLocationY;
			mLocationY += (BOB_SPEED*msTick)*mBobDirection;
			if (mBobDirection == 1 && isBottomBlocked(10, 9)) {
				mLocationY = oldY;
			}
			if (mBobDirection == -1 && isBottomBlocked(10, -9)) {
				mLocationY = oldY;
			}
		}

		if (mLocationY > 168) mLocationY = 168;
		if (mLocationY < 88) mLocationY = 88;

		boolean fire = (targetDistance < SHOT_DISTANCE);
		// The clear-shot query only runs when the player is already within 158 units.
		if (fire) fire = mWorldContainer.getWorld().isClearShot((int)mLocationX, (int)mLocationY, (int)player.getTargetLocationX(), (int)player.getTargetLocationY());

		mFireTimer -= msTick;
		// The timer keeps falling below zero until a shot is allowed, so the drone fires on the
		// first tick the conditions hold.
		if (mFireTimer < 0 && !isDestroying() && fire) {
			fire();
			mFireTimer = FIRE_TIMER;
		}
				
		mBobTimer -= msTick;
		if (mBobTimer < 0) {
			mBobTimer = BOB_TIMER;
			// Each expiry flips the bob direction, so successive bobs alternate down and up.
			mBobDirection = (mBobDirection == 1 ? -1 : 1);
		}

		return super.onUpdate(msTick);
	}	
	
	protected void fire() {
		AttackingLaserHeavy item = new AttackingLaserHeavy(mWorldContainer, mLocationX, mLocationY, mMoveAngle);
		// The new laser gets one 80 ms update before it joins the spawn list.
		item.onUpdate(80);
		mWorldContainer.getWorld().getSpawnList().add(item);
		
		ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_1);
	}
}
