/*
 * Light enemy laser with one health and 20 damage. It passes a base speed of 0.09 and a lifetime
 * of 3800 to the shared laser base. When destroyed it plays the laser-hit sound with this shot as
 * the source and queues three particles of a single colour.
 */
package com.ixvavik.boss.weapons;

import android.graphics.Bitmap;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasic;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

public class AttackingLaserLight extends AttackingLaser {
	
	// Basic attributes
	private static final int HEALTH = 1;
	private static final int DAMAGE = 20;
	private static final float SPEED = 0.09f;
	/**
	 * Over its lifetime the shot asks to travel about 3800 × 0.09 = 342 units before difficulty
	 * scaling, unless it is stopped earlier.
	 */
	private static final int LIFE = 3800;

	public AttackingLaserLight(final WorldContainer worldContainer, final float locationX, final float locationY,
			final float angle) {
		super(worldContainer, locationX, locationY, angle, AttackingLaserLight.HEALTH, AttackingLaserLight.LIFE,
				AttackingLaserLight.SPEED);
	}
	
	@Override
	public void destroy() {
		
		// Spawn effect!
		super.destroy();
		ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_HIT);
		final List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_FF_00_00));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_FF_00_00));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_FF_00_00));
	}

	@Override
	public int getDamage() {
		return AttackingLaserLight.DAMAGE;
	}

	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_PROJECTILE_LASER_RED);
	}
}
