/*
 * Runs a homing missile that flies from its launch point and turns toward the nearest attacking
 * destroyable once a short delay has passed. It explodes on a blocked move, when it reaches ground
 * level, when it hits an object, or when its life runs out. Each frame, onUpdate ages the missile
 * and asks getTargetAngle for a heading whose turn is limited. It then moves, probes the world for
 * collisions and decides whether to explode. explode only plays a sound and spawns particles, and
 * onUpdate returns false on every path that explodes. draw rotates the sprite by the last heading
 * that was committed.
 */
package com.ixvavik.boss.weapons;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasic;
import com.ixvavik.boss.item.DestroyableObject;
import com.ixvavik.boss.item.WorldObject;

public class ProjectileMissile extends Projectile {
	/**
	 * Life is counted in milliseconds of elapsed time, scaled when supercharged. Homing is allowed
	 * once life falls to MAX_LIFE - INITIAL_DELAY, which is 2000.
	 */
	private static final int MAX_LIFE = 2400;
	private static final int INITIAL_DELAY = 400;
	/**
	 * This is the largest heading change per elapsed millisecond. At 16 ms per frame the missile
	 * can turn at most 0.08 radians.
	 */
	private static final float TURN_RATE = 0.005f;
	/**
	 * These bounds give the distance per elapsed millisecond, and the missile upgrade picks a
	 * value between them.
	 */
	private static final float SPEED_MIN = 0.1f;
	private static final float SPEED_MAX = 0.2f;
	private static final int DAMAGE = 40;
	
	private static final int PARTICLE_TIMER = 60;
	
	private final float mSpeed;
	
	private int mLife;
	
	private float mLastAngle;
	
	private int mParticleTimer;
	
    public ProjectileMissile(WorldContainer worldContainer, float x, float y) {
    	super(worldContainer, WorldObject.TYPE_PROJECTILE_MISSILE, x, y, DAMAGE);
    	
    	// The start heading is a random offset of up to a quarter turn, passed to
    	// Util.randomPlusMinus.
    	mLastAngle = Util.randomPlusMinus(1.5707964f);
    	mLife = MAX_LIFE;
    	
    	mParticleTimer = 0;
    	
    	// Speed is fixed at creation, so upgrades bought later do not affect missiles already in
    	// flight.
    	mSpeed = mWorldContainer.getUpgradedValue(WorldContainer.UPGRADE_INDEX_MISSILE, SPEED_MIN, SPEED_MAX);
    }
    
    @Override
    public boolean onUpdate(int msElapsed) {
    	boolean alive = false;
    	if (mWorldContainer.getWorld().getGumball().isSuperCharged()) {
    		// Supercharge makes the missile age, move, turn and emit smoke four times as fast.
    		msElapsed *= 4;
    	}
    	mLife -= msElapsed;
    	float target = getTargetAngle(msElapsed);
    	// A non-null result from limitedMove is treated as a blocked move. Reaching y 184 also
    	// counts as hitting the ground.
    	if (limitedMove(target, mSpeed * msElapsed, 2.0f, 0, 0.0f) != null || mLocationY >= 184) {
			explode();
    	} else {
    		// The heading is committed only after a move succeeds, and draw uses it.
    		mLastAngle = target;
    		// The probe runs even on the frame when life expires, but its result is used only
    		// while life remains.
    		int color = mWorldContainer.getWorld().hitDestroyableAt((int)mLocationX, (int)mLocationY, false, this);
    		if (mLife < 0) {
    			explode();
    		} else {
	    		// The timer starts at 0, so the first live frame already drops a smoke particle.
	    		// After that one drops every 60 ms.
	    		mParticleTimer -= msElapsed;
	    		if (mParticleTimer < 0) {
	    			mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xFFCCCCCC));
	    			mParticleTimer = PARTICLE_TIMER;
	    		}
	    		// Both "no collision" and "out of bounds" keep the missile flying. Any other
	    		// result means an object was hit.
	    		if (color == World.COLLISION_NONE) {
	    			alive = true;
	    		} else if (color == World.COLLISION_BOUNDS) {
	    			alive = true;
	    		} else {
		    		explode();
	    		}
    		}
    	}
    	
    	return alive;
    }
    
    @Override
    public boolean isCollidable() {
    	return false;
    }

    @Override
    public void draw(Screen screen, Canvas canvas) {
    	Bitmap bitmap = mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_PROJECTILE_MISSILE);
    	// Draw the item sprite rotated using the transform matrix 
        PaintShop.SCRATCH_DRAW_MATRIX.reset();
        PaintShop.SCRATCH_DRAW_MATRIX.setTranslate(bitmap.getWidth() / -2, bitmap.getHeight() / -2);
		PaintShop.SCRATCH_DRAW_MATRIX.postRotate((float)Math.toDegrees(mLastAngle - (Math.PI / 2)));
        PaintShop.SCRATCH_DRAW_MATRIX.postTranslate((int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), (int)mLocationY);
	    canvas.drawBitmap(bitmap, PaintShop.SCRATCH_DRAW_MATRIX, null);
    }

	private float getTargetAngle(int msElapsed) {
    	float rv = mLastAngle;
    	// Homing starts only after the launch delay. For example, with life at 2100 the missile
    	// keeps its last heading.
    	if (mLife <= MAX_LIFE - INITIAL_DELAY) {
    		DestroyableObject closest = mWorldContainer.getWorld().findClosestAttacking(getLocationX(), getLocationY());
    		if (closest != null) {
	    		// Targets farther than 430 pixels are ignored, so the missile keeps flying
	    		// straight.
	    		if (Util.distance(mLocationX, mLocationY, closest.getTargetLocationX(), closest.getTargetLocationY()) < 430) {
					rv = Util.angle(mLocationX, mLocationY, closest.getTargetLocationX(), closest.getTargetLocationY());
					// The turn toward the target is clamped to TURN_RATE * msElapsed radians for
					// this frame.
					rv = Util.maxAngle(mLastAngle, rv, TURN_RATE * msElapsed);
	    		}
    		}
    	}
		return rv;
	}

	/**
	 * The explosion effect is three orange particles and three yellow particles at the current
	 * point.
	 */
	private void explode() {
		ProximitySoundManager.playSingle(this, SoundManager.FX_EXPLODE_IMPACT);
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xFFFF8800));
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xFFFF8800));
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xFFFF8800));
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xFFFFFF00));
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xFFFFFF00));
		mWorldContainer.getWorld().getSpawnList().add(new ParticleBasic(mWorldContainer, (int)mLocationX, (int)mLocationY, 0xFFFFFF00));
	}
}
