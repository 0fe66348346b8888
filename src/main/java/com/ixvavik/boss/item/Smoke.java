/*
 * Fire variant that emits four times as many particles and reseeds each one as grey smoke spread
 * across its width.
 */
package com.ixvavik.boss.item;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleFire;

public class Smoke extends Fire {
	public static final int PARTICLE_COUNT_MULTI = 4;

	public Smoke(WorldContainer worldContainer, int locationX, int startY) {
		super(worldContainer, locationX, startY);
	}

	protected int getParticleCountMulti() {
		return PARTICLE_COUNT_MULTI;
	}

	public boolean isCollidable() {
		return false;
	}

	protected void resetParticle(ParticleFire particle) {
		// Particles split evenly between a darker colour pair with a first value of 400 to 799 and
		// a lighter pair with a first value of 800 to 1599.
		boolean dark = Math.random() > 0.5;
		if (dark) {
			particle.setParams(400 + (int) (Math.random() * 400), 0xff666666, 0xffaaaaaa);
		} else {
			particle.setParams(800 + (int) (Math.random() * 800), 0xff888888, 0xffeeeeee);
		}

		particle.setLocationX(mLocationX + (0.5f - (float) Math.random()) * HALF_WIDTH * 2);
		particle.setLocationY(mLocationY - 0.01f);
	}
}
