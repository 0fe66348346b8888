/*
 * Draws a static transporter bitmap behind other objects, centred on its x with its bottom at y
 * 184, and plays a constant proximity hum. On each update the object counts down a timer. It
 * spawns one rising particle every 80 elapsed units, up to 128 particles in total, after which
 * only the hum and drawing continue.
 */
package com.ixvavik.boss.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleTransporter;
import com.ixvavik.boss.item.WorldObject;

public class TransporterBeam extends WorldObject {
	private static final int PARTICLE_TIMER = 80;
	
	private final Bitmap mBitmap;
	
	/**
	 * Never reset, so emission stops for good after 128 particles.
	 */
	private int mParticleCount = 0;
	/**
	 * Starts at 0, so the first update with any elapsed time spawns a particle at once.
	 */
	private int mParticleTimer = 0;
	
	public TransporterBeam(WorldContainer aWorldContainer, float aX, Bitmap aBitmap) {
		super(aWorldContainer, TYPE_ITEM_LEVEL, aX, 184);
		
		mBitmap = aBitmap;
		setZIndex(Z_INDEX_BEHIND);
	}
	
	@Override public boolean isCollidable() { return false; }
	
	@Override
    public void draw(Screen aScreen, Canvas aCanvas) {
		aCanvas.drawBitmap(mBitmap,
				mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() - mBitmap.getWidth() / 2,
				mLocationY - mBitmap.getHeight(), null);
    }
	
	@Override public boolean onUpdate(int aElapsed) {
		// Registered on every update to keep the hum looping near the beam.
		ProximitySoundManager.addConstant(this, SoundManager.FX_LOOP_HUM);
		if ((mParticleTimer -= aElapsed) < 0 && mParticleCount < 128) {
			spawnParticle();
			mParticleTimer = PARTICLE_TIMER;
			++mParticleCount;
		}
		
		return true;
	}
	
	@SuppressWarnings("boxing")
	private void spawnParticle() {
		// The particle starts one unit above the base, with a random horizontal offset from
		// Util.randomPlusMinus(16).
		ParticleTransporter lParticle = new ParticleTransporter(mWorldContainer, mLocationX + Util.randomPlusMinus(16), mLocationY - 1);
		lParticle.setParams(10000, 0xdd44ffff);
		mWorldContainer.getWorld().getSpawnList().add(lParticle);
	}
}
