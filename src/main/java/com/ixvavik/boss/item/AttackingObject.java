/*
 * Base class for hostile objects. The constructor adds the attacking type flag and scales health
 * by difficulty. Objects start inactive and are drawn only once activated. Activation comes from
 * explicit calls, from chained objects, or from auto-activation when the player comes close. After
 * a player hit, a countdown keeps the object from colliding with the player again until it runs
 * out. Each update also re-registers any looping proximity sound.
 */
package com.ixvavik.boss.item;

import android.graphics.Canvas;

import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;

public abstract class AttackingObject extends DestroyableObject {
	
	public AttackingObject(WorldContainer container, int type, float locX, float locY, int health) {
		// ORs MASK_ATTACKING into the type and scales health by difficulty before the base class gets
		// either.
		super(container, type | MASK_ATTACKING, locX, locY, container.getDifficultyHealth(health));
	}
	
	public void setConstantSound(int constantID) { mConstantSound = constantID; }
	
	public abstract int getDamage();
	public abstract boolean destroyOnPlayerHit(); 
	public abstract int getPlayerHitTimerMax();
	/**
	 * Starts the no-collision countdown, then destroys the object only when the subclass asks for
	 * that.
	 */
	public void onPlayerHit(Player player) {
		mHitTimer = getPlayerHitTimerMax();
		if (destroyOnPlayerHit()) destroy();
	}
	public boolean isPlayerCollidable() {
		return mHitTimer <= 0;
	}
	
	public boolean isEmp() { return false; }
	
	public boolean isActive() { return mActive; }
	/**
	 * Activating also activates the chain target, so linked objects wake together. Returns this so
	 * calls can be chained.
	 */
	public AttackingObject activate() { 
		mActive = true; 
		if (mChainActivate != null) mChainActivate.activate();
		return this;
	}
	public AttackingObject setAutoActivate(boolean value) { mAutoActivate = value; return this; }
	public void setActivateChainTarget(AttackingObject target) { mChainActivate = target; }
	
	@Override
	public void draw(Screen screen, Canvas canvas) {
		if (isActive()) super.draw(screen, canvas);
	}
	
	@Override
	public boolean onUpdate(int dt) {
		// The timer counts down only while positive. Its starting value of -1 means the object can
		// collide with the player from the start.
		if (mHitTimer > 0) mHitTimer -= dt;
		
		// Compares only the horizontal distance to the player. With the default of 258, a player
		// 200 units away on either side triggers activation.
		if (mAutoActivate && !isActive())
			if (Util.distanceX(mLocationX, mWorldContainer.getWorld().getPlayer().getLocationX()) < getAutoActivateDistance())
				activate();
		
		// The sound is registered again on every update, while -1 means no sound; this runs even
		// while the object is inactive.
		if (mConstantSound != -1) {
			ProximitySoundManager.addConstant(this, mConstantSound);
		}
		
		return super.onUpdate(dt);
	}
	
	public int getAutoActivateDistance() {
		return 258;
	}
	
	protected boolean mActive = false;
	protected boolean mAutoActivate = true;
	protected AttackingObject mChainActivate;
	protected int mHitTimer = -1;
	protected int mConstantSound = -1;
}
