/*
 * Fires one plasma beam per shot from the parent's fire point and direction. It records a stat,
 * plays the plasma sound, then restarts a fixed 5-second reload.
 */
package com.ixvavik.boss.weapons;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.Armed;
import com.ixvavik.boss.level.Level;

public class WeaponPlasmaCannon extends Weapon {
	private static final int RELOAD_TIME = 5000;
	
	public WeaponPlasmaCannon(WorldContainer worldContainer, Armed parent) {
		super(worldContainer, parent);
    }
    
	@Override
    public void fire() {
    	mWorldContainer.getWorld().getLevel().incrementStat(Level.STAT_KEY_SHOT_PLASMA, 1);
    	// The beam applies its damage while it is being constructed, before it is added to the
    	// spawn list.
    	ProjectilePlasmaBeam laser = new ProjectilePlasmaBeam(mWorldContainer, mParent.getFirePointX(), mParent.getFirePointY(), mParent.getFireDirection());
    	mWorldContainer.getWorld().getSpawnList().add(laser);
    	mWorldContainer.getSoundManager().playSound(SoundManager.FX_PLASMA);
        super.fire();
    }
    
    @Override
    public int getReloadTime() {
    	return RELOAD_TIME;
    }

	@Override
	public int getBitmapRes() {
		return BitmapManager.UI_WEAPON_LASER;
	}
}
