/*
 * Turret standing on legs, with a 10 s charge, a 256 px range and three-shot salvos 200 ms apart,
 * worth 2 points with 200 health. Its base bitmap is drawn centred on the location but raised 15
 * px, and the barrel pivot, charge gauge and target point all sit above the location to match.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;

public class BaddieTurretLegs extends BaddieTurret {

	private static final int HEALTH = 200;
	private static final int POINTS = 2;
	private static final int CHARGE_TIME = 10000;
	private static final int SHOT_DISTANCE = 256;
	private static final int SALVO_COUNT = 3;
	private static final int SALVO_TIME = 200;
	private static final int HIT_TIMER = 1500;
	private static final int DAMAGE = 5;

	public BaddieTurretLegs(WorldContainer worldContainer, float x, float y) {
		super(worldContainer, x, y, HEALTH);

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
		return mLocationY - 20f;
	}

	@Override
	public Bitmap getDestroyableBitmap() {
		return mWorldContainer.getBitmapManager().get(
				BitmapManager.ITEM_BADDIE_TURRET1_BASE);
	}

	@Override
	public Bitmap getBarrelBitmap() {
		return mWorldContainer.getBitmapManager().get(
				BitmapManager.ITEM_BADDIE_TURRET1_BARREL);
	}

	@Override
	protected void populateMatrix(Matrix translation, Bitmap bitmap,
			boolean moveWithLevel) {
		// Centres the bitmap on the origin and lifts it 15 px, then moves it to the truncated
		// location, subtracting the level scroll only when moveWithLevel is set.
		translation.reset();
		translation.setTranslate(bitmap.getWidth() / -2,
				(bitmap.getHeight() / -2) - 15);
		translation.postTranslate(((int) mLocationX)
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
		// Barrel pivot 25 px above the location; the charge bar's base is 23 px up and
		// getChargeHeight is 5, so a full bar spans 28 to 23 px above the location, across the
		// pivot.
		return ((int) mLocationY) - 25;
	}
	
	public int getChargeY(){
		return ((int) mLocationY) - 23;
	}

	@Override
	public int getChargeHeight() {
		return 5;
	}

}
