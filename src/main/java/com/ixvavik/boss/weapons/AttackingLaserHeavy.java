/*
 * Heavy enemy laser with two health, 30 damage and the lowest base speed of the three lasers,
 * 0.08. It also has the longest lifetime, 4600. When destroyed it plays the laser-hit sound with
 * this shot as the source and queues three particles at its position.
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

public class AttackingLaserHeavy extends AttackingLaser {
	
	// Basic attributes
	private static final int HEALTH = 2;
	private static final int DAMAGE = 30;
	private static final float SPEED = 0.08f;
	/**
	 * The base class subtracts each delta from this value. At a steady delta of 16 the shot
	 * expires on its 288th update, since 4600 - 16 × 288 = -8.
	 */
	private static final int LIFE = 4600;

	public AttackingLaserHeavy(final WorldContainer worldContainer, final float locationX, final float locationY,
			final float angle) {
		super(worldContainer, locationX, locationY, angle, AttackingLaserHeavy.HEALTH, AttackingLaserHeavy.LIFE,
				AttackingLaserHeavy.SPEED);
	}
	
	@Override
	public void destroy() {
		
		// Spawn effect!
		super.destroy();
		// The sound is played after super.destroy, with this shot passed as the source.
		ProximitySoundManager.playSingle(this, SoundManager.FX_LASER_HIT);
		final List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_FF_FF_00));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_FF_AA_00));
		spawners.add(new ParticleBasic(mWorldContainer, (int) mLocationX, (int) mLocationY, 0xFF_FF_AA_00));
	}

	@Override
	public int getDamage() {
		return AttackingLaserHeavy.DAMAGE;
	}

	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_PROJECTILE_LASER_ORANGE);
	}
}
