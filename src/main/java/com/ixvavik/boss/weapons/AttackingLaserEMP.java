/*
 * EMP version of the enemy laser. It reports isEmp as true and deals 1000 damage, against 20 or 30
 * for the light and heavy lasers. When destroyed it queues three particles at its position and,
 * unlike the other two lasers, plays no hit sound.
 */
package com.ixvavik.boss.weapons;

import android.graphics.Bitmap;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasic;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

public class AttackingLaserEMP extends AttackingLaser {
	
	// Basic attributes
	private static final int HEALTH = 1;
	private static final int DAMAGE = 1000;
	private static final float SPEED = 0.12f;
	/**
	 * This is a lifetime in delta units, counted down by the base class. At a steady delta of 16
	 * the shot expires on its 188th update, since 3000 - 16 × 188 = -8.
	 */
	private static final int LIFE = 3000;

	public AttackingLaserEMP(final WorldContainer worldContainer, final float locationX, final float locationY,
			final float angle) {
		super(worldContainer, locationX, locationY, angle, AttackingLaserEMP.HEALTH, AttackingLaserEMP.LIFE,
				AttackingLaserEMP.SPEED);
	}
	
	@Override
	public void destroy() {
		
		// Spawn effect!
		super.destroy();
		// super.destroy runs first; the particles go into the world's spawn list instead of being
		// added to play directly.
		final List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_00_AA_FF));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_00_AA_FF));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_00_AA_FF));
	}

	@Override
	public int getDamage() {
		return AttackingLaserEMP.DAMAGE;
	}

	@Override
	public boolean isEmp() {
		return true;
	}

	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_PROJECTILE_LASER_BLUE);
	}
}
