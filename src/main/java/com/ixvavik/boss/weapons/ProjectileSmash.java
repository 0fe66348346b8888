/*
 * Delivers an invisible hit that lasts one frame. On its first update it strikes a vertical column
 * above its point and damages crates the column passes through. onUpdate always returns false.
 * Damage is 2 + 6 * fireSpeedBoost, truncated, so a boost of 0.5 gives 5. The damage also sets the
 * column height, with one probe every 4 pixels: damage 5 covers y-1 through y-17.
 */
package com.ixvavik.boss.weapons;

import android.graphics.Canvas;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.ItemCrate;
import com.ixvavik.boss.item.WorldObject;

import java.util.List;

public class ProjectileSmash extends Projectile {
	private static final int DAMAGE_GRADE = 6;
	private static final int DAMAGE_MIN = 2;

    public ProjectileSmash(WorldContainer worldContainer, float x, float y, float fireSpeedBoost) {
    	super(worldContainer, WorldObject.TYPE_PROJECTILE_SMASH, x, y, (int)(DAMAGE_MIN + (DAMAGE_GRADE * fireSpeedBoost)));
    }
    
    @Override
    public boolean onUpdate(int msElapsed) {
    	if (mWorldContainer.getWorld().getGumball().isSuperCharged()) {
    		msElapsed *= 4;
    	}
    	
    	for (int i = 0; i < getDamage(); i++) {
    		mWorldContainer.getWorld().hitDestroyableAt((int)mLocationX, (int)mLocationY - (i * 4) - 1, true, this);
    	}
    	
    	List<WorldObject> objects = mWorldContainer.getWorld().getObjects();
    	// The objects list is locked while it is read by index with a size taken at the start.
    	synchronized (objects) {
			int count = objects.size();
			for (int i = 0; i < count; i++) {
				WorldObject o = objects.get(i);
				if (o.getTypeUnmasked() == WorldObject.TYPE_ITEM_CRATE) {
					ItemCrate c = (ItemCrate)o;
					// Crates that are already being destroyed are skipped.
					if (!c.isDestroying()) {
						for (int j = 0; j < getDamage(); j++) {
							// Every probe point inside a crate damages it again. A crate covering
							// three points takes three times the damage.
							if (hitCrate(c, mLocationX, mLocationY - (j * 4) - 1)) {
								c.damage(getDamage());
							}
						}
					}
				}
			}
    	}
    	
    	return false;
    }
    
	/**
	 * The test is inclusive against a square of side getSize centred on the crate.
	 */
	private static boolean hitCrate(ItemCrate c, float x, float y) {
		if (x < c.getLocationX() - (c.getSize() / 2)) {
			return false;
		}
		if (x > c.getLocationX() + (c.getSize() / 2)) {
			return false;
		}
		if (y < c.getLocationY() - (c.getSize() / 2)) {
			return false;
		}
		if (y > c.getLocationY() + (c.getSize() / 2)) {
			return false;
		}
		return true;
	}

    @Override
    public boolean isCollidable() {
    	return false;
    }
    
    @Override
    public void draw(Screen screen, Canvas canvas) {
    }
}
