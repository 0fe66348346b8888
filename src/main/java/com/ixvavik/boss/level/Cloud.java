package com.ixvavik.boss.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.WorldObject;

/**
 * A decorative item for the screen - it has no gameplay effects, and cannot be
 * collided with.
 */
public class Cloud extends WorldObject implements Scaled {
	private static final float WIND_SPEED = 0.005f;
	private final Bitmap mBitmap;

	/**
	 * mScale stays 0 until reset runs, so a cloud neither drifts nor shows before then.
	 */
	private float mScale;

	public Cloud(WorldContainer worldContainer, float xPos, float yPos, Bitmap bitmap) {
		// compareTo casts every object of this type to Scaled, so any class using this type must
		// implement Scaled.
		super(worldContainer, TYPE_ITEM_LEVEL_DISTANCE_SCALED, xPos, yPos);
		mBitmap = bitmap;

		setZIndex(Z_INDEX_BEHIND);
	}

	@Override
	public boolean isCollidable() {
		return false;
	}

	@Override
	public void draw(Screen screen, Canvas canvas) {
		// Map the location from level space into background space and apply the scroll.
		// TODO: There has to be a better way.
		int backWidth = mWorldContainer.getWorld().getLevel().getBackgroundWidth();
		float scroll = (float)mWorldContainer.getWorld().getLevel().getXScroll();
		// This maps level space to background space. A background 800 wide on a 1600-wide level
		// gives zoom 0.5, so x 100 draws at 200 before scrolling.
		float zoom = backWidth / (float)(mWorldContainer
				.getWorld().getLevel().getWidth());
		scroll = ((backWidth - 430) * scroll)
				/ (mWorldContainer.getWorld().getLevel().getWidth() - 430);

		PaintShop.SCRATCH_DRAW_MATRIX.reset();
		PaintShop.SCRATCH_DRAW_MATRIX.setScale(mScale, mScale);
		// The y position is the cloud's bottom edge, and the scaled image extends upward from it.
		PaintShop.SCRATCH_DRAW_MATRIX.postTranslate((mLocationX / zoom) - scroll, mLocationY
				- (mBitmap.getHeight() * mScale));
		canvas.drawBitmap(mBitmap, PaintShop.SCRATCH_DRAW_MATRIX, null);
	}

	@Override
	public boolean onUpdate(int delta) {
		// Drift with the wind; smaller clouds drift slower.
		mLocationX -= delta * WIND_SPEED * mScale;

		// If we've ran off screen
		if (mLocationX < -mBitmap.getWidth()) {
			reset(false);
		}

		return true;
	}

	public Cloud reset(boolean init) {
		// Scale falls in [0.4, 1.0).
		mScale = 0.4f + (((float)Math.random()) * 0.6f);

		final int backWidth = mWorldContainer.getWorld().getLevel().getBackgroundWidth();
		// On init, clouds spread from -64 to the background width; later ones re-enter at the
		// right edge. Y falls in [18, 96).
		mLocationX = init ? ((float)Math.random() * (backWidth + 64) - 64) : backWidth;
		mLocationY = (float)(Math.random() * 78 + 18);

		// The scale changed, so the draw order must be re-sorted.
		mWorldContainer.getWorld().invalidateSort();

		return this;
	}

	@Override
	public float getScale() {
		return mScale;
	}

	@Override
	public int compareTo(WorldObject wo) {
		if (wo.getType() == WorldObject.TYPE_ITEM_LEVEL_DISTANCE_SCALED) {
			Scaled s = (Scaled)wo;
			// Among distance-scaled objects, smaller scale sorts first and equal scales compare as
			// 0. Z index and ID are not consulted.
			return mScale == s.getScale() ? 0 : (mScale > s.getScale() ? 1 : -1);
		}

		return super.compareTo(wo);
	}
}
