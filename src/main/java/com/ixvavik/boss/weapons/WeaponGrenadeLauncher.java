/*
 * Fires one grenade per shot from the parent's fire point, direction and speed boost. It records a
 * stat and plays a sound before starting the reload, and the grenade upgrade shortens the reload.
 */
package com.ixvavik.boss.weapons;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.Armed;
import com.ixvavik.boss.level.Level;

public class WeaponGrenadeLauncher extends Weapon {
	private static final int RELOAD_TIME_MAX = 1000;
	private static final int RELOAD_TIME_MIN = 400;
	
    public WeaponGrenadeLauncher(WorldContainer worldContainer, Armed parent) {
    	super(worldContainer, parent);
    }
    
    @Override
    public void fire() {
    	mWorldContainer.getWorld().getLevel().incrementStat(Level.STAT_KEY_SHOT_GRENADE, 1);
    	ProjectileGrenade grenade = new ProjectileGrenade(mWorldContainer, mParent.getFirePointX(), mParent.getFirePointY(), mParent.getFireDirection(), mParent.getFireSpeedBoost());
    	mWorldContainer.getWorld().getSpawnList().add(grenade);
    	mWorldContainer.getSoundManager().playSound(SoundManager.FX_GRENADE_LAUNCHER);
        // The reload is restarted last, after the shot has spawned.
        super.fire();
    }
    
    @Override
    public int getReloadTime() {
    	// The upgrade subtracts a value between 0 and 600 from 1000. With no upgrade the reload is
    	// 1000 ms; fully upgraded it is 400 ms.
    	return RELOAD_TIME_MAX - mWorldContainer.getUpgradedValue(WorldContainer.UPGRADE_INDEX_GRENADE, 0, (RELOAD_TIME_MAX - RELOAD_TIME_MIN));
    }

	@Override
	public int getBitmapRes() {
		return BitmapManager.UI_WEAPON_GRENADE;
	}
}
