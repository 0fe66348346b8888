/*
 * Implements a burning pod that moves like BaddieDropperPod. Every 800 ms it asks the level to
 * create a 4-wide fire strip at its position lasting 3000 ms, and every 300 ms it spawns four fire
 * particles. setVerticalSpawn optionally makes it rise at 0.1 per ms for its first 500 ms, about
 * 50 units, and delays its first fire strip and hop.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleFire;

import java.util.List;

public class BaddieDropperPodFire extends BaddieDropperPod {
	public static final int FIRE_SPAWN_TIME = 800;
	public static final int FIRE_FX_TIME = 300;
	public static final int FIRE_LIFE = 3000;
	public static final int FIRE_FX_COUNT = 4;
	
	public static final int FIRE_HALF_WIDTH = 2;
	
	private static final float VERTICAL_SPAWN_SPEED = 0.1f;
	
	private static final int DAMAGE = 15;

	private int mFireSpawnTimer = 0;
	private int mFireFXTimer = 0;
	
	private int mVerticalSpawnTimer = -1;
	
	public BaddieDropperPodFire(WorldContainer worldContainer, float x, float y) {
		super(worldContainer,x,y);
	}

	public void setVerticalSpawn() {
		mVerticalSpawnTimer = 500;
		mFireSpawnTimer = ((int)(Math.random() * 400)) + 500;
		// Reuses the inherited timers so the pod does not try to unstick or hop during the rise.
		mBlockedTimer = FIRE_SPAWN_TIME;
		mHopTimer = HOP_TIMER;
	}
	
	@Override
	public int getDamage() {return DAMAGE;}

	@Override
	public Bitmap getDestroyableBitmap() {return mWorldContainer.getBitmapManager().get(BitmapManager.ITEM_BADDIE_DROPPER_POD_FIRE);}

	@Override
	public boolean onUpdate(int msTick) {
		if (!isActive()) return super.onUpdate(msTick);
		// While exploding, the superclass only grows the circle, so no fire is laid.
		if (mExploding) return super.onUpdate(msTick);
		
		if (mVerticalSpawnTimer > 0) {
			mLocationY -= VERTICAL_SPAWN_SPEED*msTick;
			mVerticalSpawnTimer -= msTick;
		}
		
		mFireSpawnTimer -= msTick;
		if (mFireSpawnTimer < 0) {
			mFireSpawnTimer = FIRE_SPAWN_TIME;
			// The strip is centred on the pod: x - 2 with width 4.
			mWorldContainer.getWorld().getLevel().createFire((int)mLocationX-FIRE_HALF_WIDTH, FIRE_HALF_WIDTH*2, (int)mLocationY,FIRE_LIFE);
		}
		
		mFireFXTimer -= msTick;
		if (mFireFXTimer < 0) {
			doFire();
			mFireFXTimer = FIRE_FX_TIME;
		}
		
		return super.onUpdate(msTick);
	}	
	
	private void doFire() {
		int life = 600;
		List<WorldObject> ls = mWorldContainer.getWorld().getSpawnList();
		
		// spawn particles on the upper half of the pod
		for (int i = 0;i < FIRE_FX_COUNT;i++) {
			// Angles between PI and 2PI give a negative sine, so with y pointing down the
			// particles start on a radius-3 arc above the centre.
			double angle = Math.random()*Math.PI+Math.PI;
			float fx = (float)Math.cos(angle)*3f;
			float fy = (float)Math.sin(angle)*3f;
			ls.add(new ParticleFire(mWorldContainer,mLocationX+fx,mLocationY+fy,life,0xFFFF3000,0xFFFFFF00));
		}
	}
}
