/*
 * Fires a salvo: fire() does not spawn anything itself but arms a salvo. onUpdate then launches
 * one homing missile every 200 ms from the parent's top fire point until four have flown. The
 * 12-second reload counts down alongside the salvo.
 */
package com.ixvavik.boss.weapons;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.Armed;
import com.ixvavik.boss.level.Level;

public class WeaponMissileLauncher extends Weapon {
	private static final int RELOAD_TIME = 1000 * 12;
	
	/**
	 * The gap between missiles in a salvo is 200 ms.
	 */
	private static final int LAUNCH_TIMER = 8 * 25;
	
	//The number of missiles launched per firing
	private static final int LAUNCH_COUNT = 4;
	
	private int mLaunchTimer;
	private int mLaunchCount;
	
    public WeaponMissileLauncher(WorldContainer worldContainer, Armed parent) {
    	super(worldContainer, parent);
    	mLaunchTimer = 0;
    	// A count equal to LAUNCH_COUNT means no salvo is pending.
    	mLaunchCount = LAUNCH_COUNT;
    }
    
    @Override
    public void fire() {
        // super.fire calls reload(), and this class's reload sets the count to LAUNCH_COUNT. The
        // count therefore has to be reset to 0 after super.fire.
        super.fire();

        mLaunchCount = 0;
    	mLaunchTimer = LAUNCH_TIMER;
    }

    @Override
    public void reload() {
    	super.reload();
    	
    	mLaunchCount = LAUNCH_COUNT;
    }
    
	@Override
	public int getBitmapRes() {
		return BitmapManager.UI_WEAPON_MISSILE;
	}

	@Override
	public int getReloadTime() {
		return RELOAD_TIME;
	}
	
	@Override
	public void onUpdate(int msElapsed) {
		if (mLaunchCount < LAUNCH_COUNT) {
			mLaunchTimer -= msElapsed;
			// The timer must drop below zero, so the first missile leaves about 200 ms after
			// firing.
			if (mLaunchTimer < 0) {
				mWorldContainer.getWorld().getLevel().incrementStat(Level.STAT_KEY_SHOT_MISSILE, 1);
		    	ProjectileMissile missile = new ProjectileMissile(mWorldContainer, mParent.getFirePointTopX(), mParent.getFirePointTopY());
				mWorldContainer.getWorld().getSpawnList().add(missile);
				mLaunchCount++;
				mLaunchTimer = LAUNCH_TIMER;
				mWorldContainer.getSoundManager().playSound(SoundManager.FX_MISSILE);
			}
		}
		// The base reload countdown keeps running during the salvo.
		super.onUpdate(msElapsed);
	}
}
