/*
 * Fires a horizontal beam that does all its damage when it is built: findTarget scans outward from
 * the fire point up to a range set by the upgrade. The scan stops at the first destructible
 * object, which it hits once, or at blocking terrain. After that, onUpdate moves the beam's start
 * toward the fixed end at FADE_SPEED and emits particles at the start. It reports the beam dead
 * once the two meet. draw renders five lines between start and end, offset by the level scroll.
 */
package com.ixvavik.boss.weapons;

import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticlePlasmaBeam;
import com.ixvavik.boss.item.DestroyableObject;
import com.ixvavik.boss.item.WorldObject;

public class ProjectilePlasmaBeam extends Projectile {
	private static final int RANGE_MIN = 128;
	private static final int RANGE_MAX = 256;
	private static final float FADE_SPEED = 0.25f;
	/**
	 * This is the scan step in pixels. A range of 128 takes 64 steps.
	 */
	private static final int COLLISION_ACCURACY = 2;
	private static final int DAMAGE = 120;
	
	private static final int PARTICLE_TIMER = 30;

	private final int mRange;
	/**
	 * The direction is multiplied into each x step. draw and onUpdate use only its sign.
	 */
	private final int mDirection;
	
	private float mStartX;
	private float mEndX;
	private float mEndY;
	
	private int mParticleTimer;

    public ProjectilePlasmaBeam(WorldContainer worldContainer, float x, float y, int direction) {
    	super(worldContainer, WorldObject.TYPE_PROJECTILE_PLASMA, x, y, DAMAGE);
    	
    	mRange = mWorldContainer.getUpgradedValue(WorldContainer.UPGRADE_INDEX_PLASMA, RANGE_MIN, RANGE_MAX);
    	mDirection = direction;
    	
    	mParticleTimer = 0;
    	
    	findTarget();
    }

	private void findTarget() {
		WorldObject target = null;
		mStartX = mLocationX;
		mEndX = mLocationX;
		mEndY = mLocationY;
		// Each step advances the end by COLLISION_ACCURACY and probes three rows: one above mEndY,
		// mEndY itself, and one below.
		for (int i = 0; i < mRange; i += COLLISION_ACCURACY) {
			mEndX += mDirection * COLLISION_ACCURACY;
			for (int j = 0; j < 3; j++) {
				target = getTarget((int)mEndX, (int)mEndY - 1 + j);
				if (target != null) {
					// Objects that cannot be destroyed are skipped, and the scan carries on past
					// them.
					if (!target.isDestructable()) {
						target = null;
					} else {
						break;
					}
				} else if (mWorldContainer.getWorld().getBlocking((int)mEndX, (int)mEndY - 1 + j) != null) {
					// The projectile itself is used as a marker meaning "stop here without hitting
					// anything".
					target = this;
					break;
				}
			}
			if (target != null) {
				// The marker becomes null so that only a real destroyable is hit. mEndX stays
				// where the scan stopped.
				if (target == this) {
					target = null;
				}
				break;
			}
		}
		if (target != null) {
			// This is the only damage the beam applies, so it hits at most once, when it is
			// constructed.
			mWorldContainer.getWorld().hitDestroyable((DestroyableObject)target, this, true);
		}
	}
	
    private WorldObject getTarget(int x, int y) {
    	// Out of bounds returns this projectile, and findTarget tests it with isDestructable like
    	// any other object.
    	WorldObject rv = this;
    	int color = mWorldContainer.getWorld().hitDestroyableAt(x, y, false, null);
    	if (color != World.COLLISION_BOUNDS) {
    		if (color == World.COLLISION_NONE) {
	    		rv = null;
    		} else {
    			// The collision value encodes an object index offset by World.COLLISION_OBJECT.
    			DestroyableObject d = mWorldContainer.getWorld().getDestroyable(color - World.COLLISION_OBJECT);
    			rv = d;
    		}
    	}
    	return rv;
    }
    
    @Override
    public boolean isCollidable() {
    	return false;
    }
    
    @Override
    public void draw(Screen screen, Canvas canvas) {
    	int scroll = mWorldContainer.getWorld().getLevel().getXScroll();
		// A bright core line is drawn at the beam row.
		PaintShop.STANDARD_PAINT.setColor(0xFFBDFBFF);
    	canvas.drawLine((int)mStartX - scroll, (int)mLocationY, (int)mEndX - scroll, (int)mEndY, PaintShop.STANDARD_PAINT);
		// The pairs 1 pixel above and below are pulled 1 pixel inward at each end, so the ends
		// taper.
		PaintShop.STANDARD_PAINT.setColor(0xFF36FFDC);
    	canvas.drawLine((int)mStartX - scroll + (mDirection > 0 ? 1 : -1), (int)mLocationY - 1, (int)mEndX - scroll + (mDirection > 0 ? -1 : 1), (int)mEndY - 1, PaintShop.STANDARD_PAINT);
    	canvas.drawLine((int)mStartX - scroll + (mDirection > 0 ? 1 : -1), (int)mLocationY + 1, (int)mEndX - scroll + (mDirection > 0 ? -1 : 1), (int)mEndY + 1, PaintShop.STANDARD_PAINT);
    	// The outer pair sits 2 pixels off and 2 pixels in, and is half transparent (alpha 0x88).
    	PaintShop.STANDARD_PAINT.setColor(0x8836FFDC);
    	canvas.drawLine((int)mStartX - scroll + (mDirection > 0 ? 2 : -2), (int)mLocationY - 2, (int)mEndX - scroll + (mDirection > 0 ? -2 : 2), (int)mEndY - 2, PaintShop.STANDARD_PAINT);
    	canvas.drawLine((int)mStartX - scroll + (mDirection > 0 ? 2 : -2), (int)mLocationY + 2, (int)mEndX - scroll + (mDirection > 0 ? -2 : 2), (int)mEndY + 2, PaintShop.STANDARD_PAINT);
    }

    @Override
    public boolean onUpdate(int msElapsed) {
    	if (mWorldContainer.getWorld().getGumball().isSuperCharged()) {
    		msElapsed *= 4;
    	}
    	// The start creeps toward the end. For example, a 16 ms frame moves it 4 pixels, so a
    	// 256-pixel beam fades in 64 frames, or 16 when supercharged.
    	mStartX += FADE_SPEED * msElapsed * mDirection;
    	mParticleTimer -= msElapsed;
    	// Two particles are spawned at the moving start every 30 ms.
    	if (mParticleTimer < 0) {
    		mParticleTimer = PARTICLE_TIMER;
    		mWorldContainer.getWorld().getSpawnList().add(new ParticlePlasmaBeam(mWorldContainer, mStartX, mLocationY));
    		mWorldContainer.getWorld().getSpawnList().add(new ParticlePlasmaBeam(mWorldContainer, mStartX, mLocationY));
    	}
    	boolean alive = false;
    	// The start is clamped so it never passes the end. The beam stays alive only while a gap
    	// remains.
    	if (mDirection < 0) {
	    	if (mStartX < mEndX) {
	    		mStartX = mEndX;
	    	}
	    	alive = mStartX > mEndX;
    	} else {
    		if (mStartX > mEndX) {
    			mStartX = mEndX;
    		}
    		alive = mStartX < mEndX;
    	}
    	return alive;
    }

}
