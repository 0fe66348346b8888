/*
 * Upside-down mounted turret that fires EMP lasers and uses the EMP base bitmap. Like the upright
 * EMP turret, it draws its charge as up to eight single-pixel dots, here placed below the
 * location.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.weapons.AttackingLaserEMP;

public class BaddieTurretMountedInvertedEMP extends
		BaddieTurretMountedInverted {

	public BaddieTurretMountedInvertedEMP(WorldContainer worldContainer,
			float x, float y) {
		super(worldContainer, x, y);
	}

	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(
				BitmapManager.ITEM_BADDIE_TURRET3_BASE);
	}

	@Override
	protected AttackingObject createProjectile() {
		return new AttackingLaserEMP(mWorldContainer, mLocationX, getBarrelY(),
				mAimAngle);
	}

	@Override
	public int getChargeHeight() {
		return 8;
	}

	/**
	 * Eight (dx, dy) pairs relative to the barrel's screen x and the location's y; every dy is
	 * positive, so each dot sits below the turret's location.
	 */
	private static final int[] CHARGE_POINTS = { 1, 6, -2, 6, -2, 3, 1, 3, 0,
			5, -1, 5, -1, 4, 0, 4 };

	@Override
	protected void drawCharge(Canvas canvas, int currentHeight) {
		PaintShop.STANDARD_PAINT.setColor((170 << 24) | (0 << 16) | (170 << 8)
				| (255));
		final float barrelX = mLocationX
				- mWorldContainer.getWorld().getLevel().getXScroll();
		// draw clamps currentHeight to 8, matching the eight pairs; with 2000 of 8000 ms left, (1
		// - 0.25) * 8 gives 6 dots.
		for (int i = 0; i < currentHeight; i++) {
			canvas.drawRect(barrelX + CHARGE_POINTS[i * 2], mLocationY
					+ CHARGE_POINTS[i * 2 + 1], barrelX + CHARGE_POINTS[i * 2]
					+ 1, mLocationY + CHARGE_POINTS[i * 2 + 1] + 1,
					PaintShop.STANDARD_PAINT);
		}
	}

	
	/**
	 * Barrel pivot 5 px below the location, with the aim point for the player 6 px below, so both
	 * stay under the flipped base.
	 */
	public int getBarrelY() {
		return ((int) mLocationY) + 5;
	}
	
	@Override
	public float getTargetLocationY() {
		return mLocationY + 6;
	}
}
