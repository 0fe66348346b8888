/*
 * Drone that advances along a fixed heading at an unscaled speed while its sprite keeps facing the
 * player. It fires a light laser at the player when they are within 144 and a clear shot exists,
 * at most once every 2800 ms. Its update returns false once its x drops below -96. It shares the
 * drone type and bitmap with BaddieDrone but never turns its path or holds a distance.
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

public class BaddieDroneFlyOver extends AttackingObject {

	public BaddieDroneFlyOver(WorldContainer container, float worldX, float worldY) {
		// Uses the same type value as BaddieDrone.
		super(container, TYPE_BADDIE_DRONE, worldX, worldY, HEALTH);
		
		setDestroySound(SoundManager.FX_DESTROY_MEDIUM);
		setConstantSound(SoundManager.FX_LOOP_HUM_QUIET);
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
		
		matrix.setTranslate(sprite.getWidth() / -2, sprite.getHeight() / -2);
		// Rotates by the aim angle, not the travel heading, so the sprite points at the player
		// while it moves.
		matrix.postRotate((float)(Math.toDegrees(mAimAngle - Math.PI/2)));
		matrix.postTranslate((int)mLocationX - (isForeground ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int)mLocationY);
	}

	@Override
	public void drawCollision(Canvas canvas) {
		if (isActive()) {
			PaintShop.COLLISION_PAINT.setColor(0xffff0000 | mID);
			canvas.drawCircle((int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int) mLocationY, 9, PaintShop.COLLISION_PAINT);
		}
	}
	
	@Override
	public boolean onUpdate(int dt) {
		if (!isActive()) return super.onUpdate(dt);
		
		Player player = mWorldContainer.getWorld().getPlayer();
		
		// The aim snaps straight to the player's target point each update, with no turn limit.
		mAimAngle = Util.angle(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());
		
		// The speed is not scaled by difficulty, unlike the other drones.
		float maxMove = MOVE_SPEED_MAX * dt;
		limitedMove((float)(Math.PI * 3 / 2), maxMove, OFFSETS, -1, 0, 0);
		
		float diff = Util.distance(mLocationX, mLocationY, player.getTargetLocationX(), player.getTargetLocationY());
		boolean playerVisible = (diff < SHOT_DISTANCE);
		if (playerVisible)
			playerVisible = mWorldContainer.getWorld().isClearShot((int)mLocationX, (int)mLocationY, (int)player.getTargetLocationX(), (int)player.getTargetLocationY());
		
		mFireTimer -= dt;
		// Starts at 700, so the first shot can come after 700 ms. A hidden player lets the timer
		// run negative, so the drone fires as soon as the player is visible.
		if (mFireTimer < 0 && !isDestroying()) {
			if (playerVisible) {
				fire();
				mFireTimer = FIRE_TIMER;
			}
		}
		
		// gone once it has flown off the left edge
		if (mLocationX < -96) return false;
		
		// Reached only while x is at least -96. The early false above skips the base update on
		// that last frame, including the hit timer countdown and sound registration.
		return super.onUpdate(dt);
	}
	
	protected void fire() {
		AttackingLaserLight newObj = new AttackingLaserLight(mWorldContainer, mLocationX, mLocationY, mAimAngle);
		// Advances the laser by one 80 ms update before spawning it, aimed along the current aim
		// angle.
		newObj.onUpdate(80);
		mWorldContainer.getWorld().getSpawnList().add(newObj);
		
        ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_1);
	}
	
	private static final int FIRE_TIMER = 2800;
	
	private static final int HEALTH = 40;
	private static final int HIT_TIMER = 1200;
	private static final int DAMAGE = 1;
	private static final int POINTS = 4;
	
	private static final float MOVE_SPEED_MAX = 0.04f;
	private static final int SHOT_DISTANCE = 144;
	private static final float[] OFFSETS = {6, -11, 8, -6, 10, -1, 8, 4, 6, 9};
	
	private float mAimAngle = 0;
	private int mFireTimer = 700;
}
