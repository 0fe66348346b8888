/*
 * Expanding ground shockwave that draws nothing itself. Each update it spawns ProjectileSmash
 * objects at the current spread distance on both sides of the origin, adds dust particles, and
 * widens that distance until the distance or the wave's strength runs out. Each side stops for
 * good once it meets a blocking object.
 */
package com.ixvavik.boss.item;

import android.graphics.Canvas;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleSmash;
import com.ixvavik.boss.weapons.ProjectileSmash;

public class Smash extends WorldObject {
	private static final float DISPERSION_RATE = 0.2f;
	private static final int DISPERSION_MAX = 96;
	private static final int DISPERSION_START = 16;
	private static final float AMOUNT_MINIMUM = 0.2f;
	private static final int DISPERSION_FX_COUNT = 4;
	private static final int DISPERSION_FX_TIMER = 40;

	private int mDispersion;
	private int mEffectTimer;
	private float mHeightModifier;
	private boolean mForward;
	private boolean mBackward;

	public Smash(WorldContainer worldContainer, float locationX, float locationY, int height) {
		super(worldContainer, WorldObject.TYPE_PROJECTILE_SMASH, locationX, locationY);
		mDispersion = 0;
		mEffectTimer = 0;
		// Scales strength by height; a height of 72 gives a factor of 1.
		mHeightModifier = height / 72.0f;
		mForward = true;
		mBackward = true;
	}

	public boolean isCollidable() {
		return false;
	}

	@Override
	public void draw(Screen screen, Canvas canvas) {
	}

	@Override
	public boolean onUpdate(int delta) {
		if (mWorldContainer.getWorld().getGumball().isSuperCharged()) {
			// With a super-charged gumball, the wave spreads and its timers run four times faster.
			delta *= 4;
		}

		// Strength falls as the wave spreads. At height 72 it is 1.2 at distance 0 and 0.7 at
		// distance 48, and the wave ends once it drops below 0.2.
		float amount = (1.2f - mDispersion / (float) DISPERSION_MAX) * mHeightModifier;
		if (amount < AMOUNT_MINIMUM) {
			return false;
		}

		mEffectTimer -= delta;

		if (mForward) {
			// Probes one pixel above the base line. Once a side is blocked, it never reopens.
			mForward = mWorldContainer.getWorld().getBlocking((int) (mLocationX + mDispersion), (int) mLocationY - 1) == null;
		}

		if (mBackward) {
			mBackward = mWorldContainer.getWorld().getBlocking((int) (mLocationX - mDispersion), (int) mLocationY - 1) == null;
		}

		// Make some dust/sand
		if (mEffectTimer < 0 && mDispersion > DISPERSION_START) {
			for (int i = 0; i < DISPERSION_FX_COUNT; i++) {
				if (mForward) {
					mWorldContainer.getWorld()
							.getSpawnList()
							.add(new ParticleSmash(mWorldContainer, mLocationX + mDispersion, mLocationY, amount, 0));
				}

				if (mBackward) {
					mWorldContainer.getWorld()
							.getSpawnList()
							.add(new ParticleSmash(mWorldContainer, mLocationX - mDispersion, mLocationY, amount, 0));
				}
			}

			mEffectTimer = DISPERSION_FX_TIMER;
		}

		if (mForward) {
			mWorldContainer.getWorld().getSpawnList()
					.add(new ProjectileSmash(mWorldContainer, mLocationX + mDispersion, mLocationY, amount));
		}

		if (mBackward) {
			mWorldContainer.getWorld().getSpawnList()
					.add(new ProjectileSmash(mWorldContainer, mLocationX - mDispersion, mLocationY, amount));
		}

		// The result is truncated to an int, so a 16 ms update adds 3 pixels.
		mDispersion = (int) (mDispersion + delta * DISPERSION_RATE);

		return mDispersion < DISPERSION_MAX;
	}
}
