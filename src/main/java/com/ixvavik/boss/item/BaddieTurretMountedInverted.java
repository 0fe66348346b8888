/*
 * Mounted turret hung upside down: its base bitmap is flipped vertically, and its barrel pivot,
 * target point and charge gauge sit below the location. It takes 1.5 times any damage given.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.WorldContainer;

public class BaddieTurretMountedInverted extends BaddieTurretMounted {

	public BaddieTurretMountedInverted(WorldContainer worldContainer, float x,
			float y) {
		super(worldContainer, x, y);
	}

	@Override
	public void damage(int damage) {
		// Truncated after scaling, so 5 becomes 7 and 1 stays 1.
		damage = (int) (damage * 1.5f);
		super.damage(damage);
	}

	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bitmap,
			boolean moveWithLevel) {
		matrix.reset();
		matrix.setTranslate(bitmap.getWidth() / -2, (bitmap.getHeight() / -2) - 2);
		// Flipping after centring mirrors the base about the origin, so the 2 px lift becomes a 2
		// px drop before the move into place.
		matrix.postScale(1, -1);
		matrix.postTranslate(((int) mLocationX)
				- (moveWithLevel ? mWorldContainer.getWorld().getLevel()
						.getXScroll() : 0), (int) mLocationY);
	}
	

	@Override
	protected void drawCharge(Canvas canvas, int currentHeight) {
		PaintShop.STANDARD_PAINT.setColor((170 << 24) | (207 << 16) | (0 << 8) | (0));
		final float barrelX = mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();
		// The bar hangs down from getChargeY instead of rising to it, spanning 2 to 7 px below the
		// location when full.
		canvas.drawRect(barrelX - 1, getChargeY(), barrelX + 1, getChargeY() + currentHeight, PaintShop.STANDARD_PAINT);
	}
	
	public int getBarrelY() {
		return ((int) mLocationY) + 5;
	}
	
	@Override
	public float getTargetLocationY() {
		return mLocationY + 6;
	}

	@Override
	public int getChargeY(){
		return ((int) mLocationY) + 2;
	}
	
}
