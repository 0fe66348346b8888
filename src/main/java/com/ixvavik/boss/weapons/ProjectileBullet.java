/*
 * Gatling bullet that travels at an angle of mDirection × PI/2. It moves four times as fast while
 * the gumball is supercharged, and its damage falls as its life runs down. Each update moves it,
 * then checks for a wall, for expiry and for a hit from the world's destroyable test. Any of these
 * calls explode for sound and particles and returns false, except leaving the bounds, which
 * returns false without explode. The base damage comes from getUpgradedValue for the gatling
 * index, with 15 and 30 as bounds.
 */
package com.ixvavik.boss.weapons;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasic;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

public class ProjectileBullet extends Projectile {
	
	// Bullet attributes
	private static final int DAMAGE_MAX = 30;
	private static final int DAMAGE_MIN = 15;
	private static final float SPEED = 0.14f;
	private static final int LIFE = 1000;
	
	// Bullet stuff
	private final int mDirection;
	private final float mSpeedBoost;
	private int mLife;

	public ProjectileBullet(final WorldContainer worldContainer, final float locationX, final float locationY,
			final int direction, final float speedBoost) {
		super(worldContainer, WorldObject.TYPE_PROJECTILE_BULLET, locationX, locationY,
				worldContainer.getUpgradedValue(WorldContainer.UPGRADE_INDEX_GATLING, ProjectileBullet.DAMAGE_MIN, ProjectileBullet.DAMAGE_MAX));
		
		// Store attributes
		mDirection = direction;
		mSpeedBoost = speedBoost;
		mLife = ProjectileBullet.LIFE;
	}

	@Override
	public boolean isCollidable() {
		return false;
	}
	
	@Override
	public void draw(final Screen screen, final Canvas canvas) {
		
		// Get the image
		final Bitmap bitmap = mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_PROJECTILE_BULLET);
		
		// Draw it at the new location
		canvas.drawBitmap(bitmap, (int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() - bitmap.getWidth() / 2,
				mLocationY - bitmap.getHeight() / 2, null);
	}
	
	@Override
	public boolean onUpdate(int delta) {
		if (mWorldContainer.getWorld().getGumball().isSuperCharged()) {
			// Quadrupling delta speeds up both movement and life drain by the same factor, so the
			// bullet covers the same total distance in a quarter of the time.
			delta *= 4;
		}

		// Truck along!
		mLife -= delta;
		boolean wallHit = limitedMove(mDirection * (float)Math.PI / 2,
				delta * (ProjectileBullet.SPEED + mSpeedBoost), 2.0f, 1, 0.0f) != null ? true : false;
		
		// Check for death
		if (wallHit) {
			explode();
			return false;
		}
		// The hit test runs before the life check, so it still runs on the update where the bullet
		// expires.
		final int color = mWorldContainer.getWorld().hitDestroyableAt((int)mLocationX, (int)mLocationY, false, this);
		if (mLife < 0) {
			explode();
			return false;
		} else if (color == World.COLLISION_NONE) {
			return true;
		} else if (color == World.COLLISION_BOUNDS) {
			// Leaving the bounds removes the bullet with no sound or particles.
			return false;
		} else {
			explode();
			return false;
		}
	}
	
	/**
	 * Creates explosion particles
	 */
	private void explode() {
		
		// Sound!
		ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_IMPACT);
		
		// Particles
		final List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_E1_AC_00));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_E1_AC_00));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_B3_4D_00));
	}
	
	@Override
	public int getDamage() {
		final int baseDamage = super.getDamage();
		
		// Slow down == damage down
		final float speedFactor = (mLife / (float)ProjectileBullet.LIFE);
		// Damage falls linearly from full at full life to half at zero life. With a base of 30 and
		// 500 of 1000 life left, 30 × (0.25 + 0.5) = 22.5, which truncates to 22.
		return (int)(baseDamage * (speedFactor / 2.0f + 0.5f));
	}
}
