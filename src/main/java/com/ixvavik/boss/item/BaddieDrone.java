/*
 * Hovering enemy that turns gradually toward the player's target point and tries to hold a
 * preferred distance of 128. It backs away when closer and approaches when farther, and its speed
 * grows with the error. It bobs up and down in alternating half-cycles, and its height is kept
 * between 96 and 160. It fires a light laser along its heading when the player is within range and
 * a clear shot exists, at most once every 2500 ms. While inactive it only runs the base update.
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
import com.ixvavik.boss.weapons.AttackingLaserLight;

public class BaddieDrone extends AttackingObject {

	public BaddieDrone(WorldContainer container, float worldX, float worldY) {
		super(container, TYPE_BADDIE_DRONE, worldX, worldY, HEALTH);
		
		mBobTimer = BOB_TIMER;
		// Staggers the bob phase by ID. For example, ID 23 gives 3200 / 4 = 800, which is already
		// below BOB_TIME, so bobbing starts at once.
		mBobTimer /= (mID % 10) + 1;
		
		setDestroySound(SoundManager.FX_DESTROY_MEDIUM);
		setConstantSound(SoundManager.FX_LOOP_HUM_QUIET);

		// The top speed is scaled by difficulty once, at construction.
		mMoveSpeedMax = container.getDifficultySpeed(MOVE_SPEED_MAX);
	}

	@Override
	public int getDamage() { return DAMAGE; }
	@Override
	public int getPoints() { return POINTS; }
	@Override
	public int getPlayerHitTimerMax() { return HIT_TIMER; }
	@Override
	public boolean destroyOnPlayerHit() { return false;	}

	@Override
	public Bitmap getDestroyableBitmap() { return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_DRONE); }
	
	@Override
	protected void populateMatrix(Matrix matrix, Bitmap sprite, boolean isForeground) {
		matrix.reset();
		
		// Centers the sprite on the origin, rotates it by the heading minus 90 degrees, then moves
		// it to the drone's position. The level scroll is subtracted only for foreground drawing.
		matrix.setTranslate(sprite.getWidth() / -2, sprite.getHeight() / -2);
		matrix.postRotate((float)(Math.toDegrees(mMoveAngle - Math.PI/2)));
		matrix.postTranslate((int)mLocationX - (isForeground ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int)mLocationY);
	}

	@Override
	public void drawCollision(Canvas canvas) {
		if (isActive()) {
			// Mixes the ID into the debug collision color so drones can be told apart.
			PaintShop.COLLISION_PAINT.setColor(0xffff0000 | mID);
			canvas.drawCircle((int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int) mLocationY, 10, PaintShop.COLLISION_PAINT);
		}
	}
	
	@Override
	public boolean onUpdate(int dt) {
		if (!isActive()) return super.onUpdate(dt);
		
		Player player = mWorldContainer.getWorld().getPlayer();
		
		float targetAngle = Util.angle(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());
		// Passes TURN_SPEED as the limit on this step's turn, so the heading does not snap to the
		// target angle.
		mMoveAngle = Util.maxAngle(mMoveAngle, targetAngle, TURN_SPEED);
		
		float diff = Util.distance(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());
		float dist = Math.abs(diff - TARGET_DISTANCE);
		// The drone moves only when it is more than 16 away from the 128 preferred distance. For
		// example, a distance of 200 gives dist 72 and a speed of 72 / 96 = 0.75 of max. A
		// distance of 240 gives 112 / 96, which the next line caps at max.
		if (dist > TARGET_DISTANCE_BUFFER) {
			// speed scales with how far the drone is from its preferred distance
			mMoveSpeed = mMoveSpeedMax * (dist / (TARGET_DISTANCE - 2 * TARGET_DISTANCE_BUFFER));
			if (mMoveSpeed > mMoveSpeedMax) mMoveSpeed = mMoveSpeedMax;
			
			float maxMove = mMoveSpeed * dt;
			// When too close, adding π reverses the heading so the drone backs away. The modulo
			// then keeps the angle below 2π.
			float moveAngle = mMoveAngle + (diff < TARGET_DISTANCE ? (float)Math.PI : 0);
			moveAngle = moveAngle % (float)(2*Math.PI);
			
			limitedMove(moveAngle, maxMove, OFFSETS, (moveAngle < Math.PI ? 1 : -1), 0, 0);
		}
		
		// The bob timer counts down from 3200, so movement happens only in its lower half. A step
		// that would hit blocking geometry 9 units above or below is undone.
		if (mBobTimer < BOB_TIME) {
			float lastY = mLocationY;
			
			mLocationY += BOB_SPEED*dt * mBobDirection;
			if (mBobDirection == 1 && isBottomBlocked(10, 9)) mLocationY = lastY;
			if (mBobDirection == -1 && isBottomBlocked(10, -9)) mLocationY = lastY;
		}
		// This clamp runs after both movement and bobbing, so neither can leave the 96 to 160
		// band.
		if (mLocationY > 160) mLocationY = 160;
		if (mLocationY < 96) mLocationY = 96;
		
		// The clear-shot check is skipped when the player is out of range.
		boolean playerVisible = (diff < SHOT_DISTANCE);
		if (playerVisible)
			playerVisible = mWorldContainer.getWorld().isClearShot((int)mLocationX, (int)mLocationY, (int)player.getTargetLocationX(), (int)player.getTargetLocationY());
		
		mFireTimer -= dt;
		// The timer keeps falling below zero while the player is hidden, so the drone fires on the
		// first frame the player becomes visible. The first shot can come after 625 ms.
		if (mFireTimer < 0 && !isDestroying()) {
			if (playerVisible) {
				fire();
				mFireTimer = FIRE_TIMER;
			}
		}
		
		mBobTimer -= dt;
		if (mBobTimer < 0) {
			mBobTimer = BOB_TIMER;
			mBobDirection = (mBobDirection == 1 ? -1 : 1);
		}
		
		return super.onUpdate(dt);
	}
	
	protected void fire() {
		AttackingLaserLight newObj = new AttackingLaserLight(mWorldContainer, mLocationX, mLocationY, mMoveAngle);
		// Advances the laser by one 80 ms update before it joins the spawn list.
		newObj.onUpdate(80);
		mWorldContainer.getWorld().getSpawnList().add(newObj);
		
        ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_1);
	}

	private static final float BOB_SPEED = 0.025f;
	private static final int GROUND_BUFFER = 24;
	private static final int FIRE_TIMER = 2500;
	private static final int BOB_TIME = 1600;
	private static final int BOB_TIMER = 3200;
	
	private static final int HEALTH = 60;
	private static final int HIT_TIMER = 1200;
	private static final int DAMAGE = 1;
	private static final int POINTS = 4;
	
	private static final float MOVE_SPEED_MAX = 0.08f;
	private static final float TURN_SPEED = 0.05f;
	private static final int TARGET_DISTANCE = 128;
	private static final int TARGET_DISTANCE_BUFFER = 16;
	private static final int SHOT_DISTANCE = 164;
	private static final float[] OFFSETS = {6, -11, 8, -6, 10, -1, 8, 4, 6, 9};
	
	private float mMoveAngle = 0;
	private float mMoveSpeed = 0;
	private final float mMoveSpeedMax;
	private int mFireTimer = 625;
	private int mBobTimer = BOB_TIMER;
	private int mBobDirection = 1;
}
