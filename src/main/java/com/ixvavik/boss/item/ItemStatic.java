/*
 * Draws a fixed bitmap behind other objects at a world position that scrolls sideways with the
 * level; it never collides and never changes when updated.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;

public class ItemStatic extends WorldObject {
	protected final Bitmap mBitmap;

	public ItemStatic(WorldContainer worldContainer, float locationX, float locationY, Bitmap bitmap) {
		super(worldContainer, WorldObject.TYPE_ITEM_LEVEL, locationX, locationY);
		mBitmap = bitmap;
		setZIndex(Z_INDEX_BEHIND);
	}

	/**
	 * The position helpers shift the stored location by the bitmap size, so call one of them once,
	 * right after construction. Integer division means a 33-pixel width shifts the location by 16.
	 */
	public ItemStatic positionCenter() {
		mLocationX -= mBitmap.getWidth() / 2;
		mLocationY -= mBitmap.getHeight() / 2;
		return this;
	}

	public ItemStatic positionCenterBottom() {
		mLocationX -= mBitmap.getWidth() / 2;
		mLocationY -= mBitmap.getHeight();
		return this;
	}

	public ItemStatic positionCenterTop() {
		mLocationX -= mBitmap.getWidth() / 2;
		return this;
	}

	public boolean isCollidable() {
		return false;
	}

	@Override
	public void draw(Screen screen, Canvas canvas) {
		// Only x is offset by the level scroll.
		canvas.drawBitmap(mBitmap, (int) mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), mLocationY, PaintShop.BITMAP_PAINT);
	}

	@Override
	public boolean onUpdate(int delta) {
		return true;
	}
}
