/*
 * Keeps the reload timer shared by every weapon. A new weapon starts fully unloaded, onUpdate
 * counts the timer down (1.5 times as fast when supercharged), and fire() restarts it through
 * reload(). Subclasses supply the reload time and the UI bitmap.
 */
package com.ixvavik.boss.weapons;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.Armed;

public abstract class Weapon {
	protected final WorldContainer mWorldContainer;

	protected final Armed mParent;

	protected int mReloadTimer;
	
	public Weapon(WorldContainer worldContainer, Armed parent) {
		mWorldContainer = worldContainer;
		mParent = parent;
		
		mReloadTimer = getReloadTime();
	}
	
	public void onUpdate(int msElapsed) {
		if (mReloadTimer > 0) {
			// For example, a 100 ms frame while supercharged subtracts 150. The cast truncates any
			// fraction.
			mReloadTimer = (int)(mReloadTimer - msElapsed * (mWorldContainer.getWorld().getGumball().isSuperCharged() ? 1.5f : 1.0f));
		}
		// The timer is clamped at 0 so that getReloadedAmount never goes above 1.
		if (mReloadTimer < 0) {
			mReloadTimer = 0;
		}
	}

	public void fire() {
		reload();
	}

	public boolean isReloading() {
		return mReloadTimer > 0;
	}
	
	public float getReloadedAmount() {
		// The result runs from 0 just after firing to 1 when ready. For example, 300 left of 1200
		// gives 0.75.
		return 1.0f - ((float)mReloadTimer / getReloadTime());
	}

	public void reload()  {
		mReloadTimer = getReloadTime();
	}

	public abstract int getBitmapRes();
	
	public abstract int getReloadTime();
}
