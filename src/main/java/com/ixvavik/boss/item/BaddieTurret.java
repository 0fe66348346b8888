/*
 * Base for stationary enemy turrets that aim a rotating barrel at the player and fire timed salvos
 * of projectiles. Each update, onUpdate counts down a charge timer and tracks the player while not
 * firing. Once the timer is below zero and the player is in range and unobstructed, it sets the
 * firing flag, and fire then spawns getSalvoCount shots getSalvoTime apart before restarting the
 * charge. draw renders the barrel beneath the base bitmap and a charge gauge on top, both hidden
 * while destroying. Subclasses supply the bitmaps, the vertical offsets and the timing and range
 * values.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.weapons.AttackingLaserLight;

public abstract class BaddieTurret extends AttackingObject {

	private static final int POINTS = 6;

	/**
	 * Radians from the barrel pivot to the player's target point; it is not updated while a salvo
	 * is in progress, so every shot in one salvo follows the same line.
	 */
	protected float mAimAngle = 0;
	private boolean mFiring = false;
	/**
	 * Counts down in ms and starts at 0, so a fresh turret may fire on its first update once the
	 * player is in range; it keeps going below zero while it waits for a clear shot.
	 */
	private int mChargeTimer = 0;
	/**
	 * Left at or below zero after a salvo ends, so the first shot of the next salvo goes out on
	 * the same update that firing starts.
	 */
	private int mSalvoTimer = 0;
	private int mSalvoCount = 0;

	public BaddieTurret(WorldContainer worldContainer, float x, float y,
			int health) {
		super(worldContainer, WorldObject.TYPE_BADDIE_TURRET1, x, y, health);
		
		setDestroySound(SoundManager.FX_DESTROY_MEDIUM);
	}

	@Override
	public int getPoints() {
		return POINTS;
	}

	@Override
	public boolean destroyOnPlayerHit(){
		return false;
	}
	
	public abstract Bitmap getBarrelBitmap();

	public abstract int getBarrelY();
	
	public abstract int getChargeHeight();
	
	public abstract int getChargeY();
	
	@Override
	public void drawCollision(Canvas canvas) {
		if(isActive()){
			Bitmap bitmap = getDestroyableBitmap();
			populateMatrix(PaintShop.SCRATCH_UPDATE_MATRIX, bitmap, true);
			PaintShop.COLLISION_PAINT.setColorFilter(mCollisionFilter);
			synchronized (bitmap) {
				canvas.drawBitmap(bitmap, PaintShop.SCRATCH_UPDATE_MATRIX, PaintShop.COLLISION_PAINT);
			}
			// COLLISION_PAINT is shared, so its filter is cleared again after this draw.
			PaintShop.COLLISION_PAINT.setColorFilter(null);
			
		}
		
	}
	
	
	@Override
	public void draw(Screen screen, Canvas canvas) {
		if (isActive()) {
			if (!isDestroying()) {
				// The barrel is drawn before super.draw so the base bitmap is painted over it.
				Bitmap barrelBitmap = getBarrelBitmap();
				
				PaintShop.SCRATCH_DRAW_MATRIX.reset();
				// Draw the barrel in the correct spot...
				PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(0, barrelBitmap.getHeight() / -2);
				// Rotate
				PaintShop.SCRATCH_DRAW_MATRIX.postRotate((float) Math.toDegrees(mAimAngle - Math.PI / 2));
				// Move into place, offset by the level scroll
				PaintShop.SCRATCH_DRAW_MATRIX.postTranslate(
						mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(),
						getBarrelY());
				
				canvas.drawBitmap(barrelBitmap, PaintShop.SCRATCH_DRAW_MATRIX, null);
			}

			super.draw(screen, canvas);

			if(!isDestroying()){
				int maxHeight = getChargeHeight();
				// The gauge fills as the charge runs down: with a charge time of 10000 and 5000 ms
				// left, (1 - 0.5) * 5 gives 2 px; once the timer goes negative the product exceeds
				// maxHeight, hence the clamp.
				int currentHeight = (int) ((1 - ((float)mChargeTimer/getChargeTime())) * maxHeight);
				if(currentHeight > maxHeight){
					currentHeight = maxHeight;
				}
				drawCharge(canvas, currentHeight);
			}
			
		}
	}

	protected void drawCharge(Canvas canvas, int currentHeight) {
		PaintShop.STANDARD_PAINT.setColor((170 << 24) | (207 << 16) | (0 << 8) | (0));
		final float barrelX = mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();
		canvas.drawRect(barrelX - 1, getChargeY() - currentHeight, barrelX + 1, getChargeY(), PaintShop.STANDARD_PAINT);
	}

	@Override
	public boolean onUpdate(int timeSpan) {
		if (isActive()) {
			mChargeTimer -= timeSpan;

			Player player = mWorldContainer.getWorld().getPlayer();

			boolean clearShot = false;
			// am I in range?
			float dist = Util.distance(mLocationX, getBarrelY(), player.getTargetLocationX(), player.getTargetLocationY());
			// Range is measured from the barrel pivot, not the base, to the player's target point.
			clearShot = dist < getShotDistance();
			// do I have a clear shot?
			if (clearShot) {
				clearShot = mWorldContainer.getWorld().isClearShot((int) mLocationX,
						getBarrelY(), (int) player.getTargetLocationX(), (int) player.getTargetLocationY());
			}
			// aim
			if (!mFiring) {
				mAimAngle = Util.angle(mLocationX, getBarrelY(),
						player.getTargetLocationX(), player.getTargetLocationY());
			}
			// calculate if I'm firing
			if (mChargeTimer < 0 && !isDestroying()) {
				// charged?
				if (clearShot) {
					// start firing
					mFiring = true;
				}
			}

			if (mFiring) {
				fire(timeSpan);
			}
		}

		return super.onUpdate(timeSpan);
	}
	
	protected void fire(int timeSpan) {
		mSalvoTimer -= timeSpan;
		if (mSalvoTimer <= 0) {
			// Spawn a projectile
			AttackingObject projectile = createProjectile();
			// step the new shot forward once before spawning it
			projectile.onUpdate(120);
			mWorldContainer.getWorld().getSpawnList().add(projectile);

			mSalvoCount++;
			// With 3 shots 200 ms apart, shots go out on the update where firing starts and then
			// about 200 and 400 ms later, after which the charge timer restarts from
			// getChargeTime.
			if (mSalvoCount == getSalvoCount()) {
				mSalvoCount = 0;
				mFiring = false;
				mChargeTimer = getChargeTime();
			} else {
				mSalvoTimer = getSalvoTime();
			}
		}
	}

	/**
	 * Plays the laser effect through ProximitySoundManager with this turret as the source and
	 * fires a light laser from the barrel pivot along the held aim angle; subclasses override this
	 * to change the projectile.
	 */
	protected AttackingObject createProjectile() {
		ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_1);
		return new AttackingLaserLight(mWorldContainer, mLocationX, getBarrelY(), mAimAngle);
	}
	
	public abstract int getChargeTime();
	public abstract int getSalvoCount();
	public abstract int getSalvoTime();
	public abstract int getShotDistance();
	
}
