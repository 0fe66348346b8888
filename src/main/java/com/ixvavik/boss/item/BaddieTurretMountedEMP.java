/*
 * Mounted turret variant with its own base bitmap that fires EMP lasers, playing no laser sound
 * when it does. It shows its charge as up to eight single-pixel dots instead of a bar.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.weapons.AttackingLaserEMP;

public class BaddieTurretMountedEMP extends BaddieTurretMounted {

	public BaddieTurretMountedEMP(WorldContainer worldContainer, float x,
			float y) {
		super(worldContainer, x, y);
	}
	
	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(
				BitmapManager.ITEM_BADDIE_TURRET3_BASE);
	}
	
	@Override
	protected AttackingObject createProjectile() {
		return new AttackingLaserEMP(mWorldContainer, mLocationX,
				getBarrelY(), mAimAngle);
	}

	@Override
	public int getChargeHeight() {
		return 8;
	}
	
	/**
	 * Eight (dx, dy) pairs, offsets from the barrel's screen x and the location's y; dot i uses
	 * entries 2i and 2i+1.
	 */
	private static final int[] CHARGE_POINTS = {-2, -7, 1, -7, 1, -4, -2, -4, -1, -6, 0, -6, 0, -5, -1, -5};

	@Override
	protected void drawCharge(Canvas canvas, int currentHeight) {
		PaintShop.STANDARD_PAINT.setColor((170 << 24) | (0 << 16) | (170 << 8) | (255));
		final float barrelX = mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();
		// draw clamps currentHeight to getChargeHeight (8), so the loop never reads past the 16
		// entries; with 4000 of 8000 ms left, 4 dots show.
		for (int i = 0; i < currentHeight; i++) {
			canvas.drawRect(barrelX + CHARGE_POINTS[i*2], mLocationY + CHARGE_POINTS[i*2 + 1], barrelX + CHARGE_POINTS[i*2] + 1, mLocationY + CHARGE_POINTS[i*2 + 1] + 1, PaintShop.STANDARD_PAINT);
		}
	}

}
