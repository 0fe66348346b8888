/*
 * Fires one bullet per shot from the parent's fire point, direction and speed boost. It records a
 * stat, plays the gun sound, then restarts a fixed 120 ms reload.
 */
package com.ixvavik.boss.weapons;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.Armed;
import com.ixvavik.boss.level.Level;

public class WeaponMachineGun extends Weapon {
	/**
	 * The 120 ms reload allows roughly eight shots a second.
	 */
	private static final int RELOAD_TIME = 120;
	
    public WeaponMachineGun(WorldContainer worldContainer, Armed parent) {
    	super(worldContainer, parent);
    }
    
    @Override
    public void fire() {
    	mWorldContainer.getWorld().getLevel().incrementStat(Level.STAT_KEY_SHOT_GATLING, 1);
    	ProjectileBullet bullet = new ProjectileBullet(mWorldContainer, mParent.getFirePointX(), mParent.getFirePointY(), mParent.getFireDirection(), mParent.getFireSpeedBoost());
    	mWorldContainer.getWorld().getSpawnList().add(bullet);
    	mWorldContainer.getSoundManager().playSound(SoundManager.FX_GUN);
        super.fire();
    }

    @Override
    public int getReloadTime() {
    	return RELOAD_TIME;
    }

	@Override
	public int getBitmapRes() {
		return BitmapManager.UI_WEAPON_MG;
	}
}
