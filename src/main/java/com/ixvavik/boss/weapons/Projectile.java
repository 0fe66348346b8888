/*
 * Base for the player's projectiles. It ORs MASK_PROJECTILE into the given type and marks the
 * object as non-destructable. getDamage multiplies the stored damage by 1.5 while the world's
 * gumball is supercharged and truncates the result, so 15 becomes 22.
 */
package com.ixvavik.boss.weapons;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.WorldObject;

public abstract class Projectile extends WorldObject {
	protected int mDamage;

	public Projectile(final WorldContainer worldContainer, final int type, final float locationX, final float locationY,
			final int damage) {
		super(worldContainer, MASK_PROJECTILE | type, locationX, locationY);
		
		// Store attributes
		mDamage = damage;
		setDestructable(false);
	}
	
	public int getDamage() {
		final float supercharge = mWorldContainer.getWorld().getGumball().isSuperCharged() ? 1.5f : 1.0f;
		return (int)(mDamage * supercharge);
	}
}
