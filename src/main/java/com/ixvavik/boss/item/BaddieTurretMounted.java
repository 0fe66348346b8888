/*
 * Mounted turret set to Z_INDEX_BLOCKING, with an 8 s charge, a 246 px range and two-shot salvos
 * 150 ms apart, worth 2 points with 230 health. It reuses the first turret's barrel bitmap over
 * its own base, which is drawn centred and raised 2 px.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;

public class BaddieTurretMounted extends BaddieTurret {
	private static final int HEALTH = 230;
	private static final int CHARGE_TIME = 8000;
	private static final int SHOT_DISTANCE = 246;
	private static final int POINTS = 2;
	private static final int SALVO_COUNT = 2;
	private static final int SALVO_TIME = 150;
	private static final int DAMAGE = 5;
	private static final int HIT_TIMER = 1500;

	public BaddieTurretMounted(WorldContainer worldContainer, float x, float y) {
		super(worldContainer, x, y, HEALTH);
		setZIndex(Z_INDEX_BLOCKING);
		setDestroySound(SoundManager.FX_DESTROY_MEDIUM);
	}

	@Override
	public int getPoints() {
		return POINTS;
	}
	
	@Override
	public int getDamage() {
		return DAMAGE;
	}
	
	@Override
	public int getPlayerHitTimerMax() {
		return HIT_TIMER;
	}
	
	@Override
	public float getTargetLocationY() {
		return mLocationY - 6f;
	}

	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(
				BitmapManager.ITEM_BADDIE_TURRET2_BASE);
	}

	@Override
	public Bitmap getBarrelBitmap() {
		return mWorldContainer.getBitmapManager().get(
				BitmapManager.ITEM_BADDIE_TURRET1_BARREL);
	}

	@Override
	protected void populateMatrix(Matrix matrix, Bitmap bitmap,
			boolean moveWithLevel) {
		matrix.reset();
		// Centre the bitmap on the origin and lift it 2 px; the x location is truncated to an int
		// before the optional scroll offset, so the base lands on whole pixels.
		matrix.setTranslate(bitmap.getWidth() / -2, (bitmap.getHeight() / -2) - 2);
		matrix.postTranslate(((int) mLocationX)
				- (moveWithLevel ? mWorldContainer.getWorld().getLevel()
						.getXScroll() : 0), (int) mLocationY);
	}

	@Override
	public int getChargeTime() {
		return CHARGE_TIME;
	}

	@Override
	public int getSalvoCount() {
		return SALVO_COUNT;
	}

	@Override
	public int getSalvoTime() {
		return SALVO_TIME;
	}

	@Override
	public int getShotDistance() {
		return SHOT_DISTANCE;
	}
	
	@Override
	public int getBarrelY() {
		// Barrel pivot 6 px above the location; with getChargeY 2 px up and a height of 5, a full
		// gauge runs from 7 to 2 px above it.
		return ((int) mLocationY) - 6;
	}

	public int getChargeY() {
		return ((int) mLocationY) - 2;
	}

	@Override
	public int getChargeHeight() {
		return 5;
	}

}
