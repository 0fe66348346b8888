/*
 * Places a fixed, unrotated bitmap on level geometry as a destroyable item. Its draw matrix lifts
 * the image by half its height beyond centring, so the location sits at the bitmap's bottom edge.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixvavik.boss.core.WorldContainer;

public class DestroyableBasic extends DestroyableObject
{
	private final Bitmap mBitmap;

	public DestroyableBasic(WorldContainer worldContainer, float locationX, float locationY, int health, Bitmap bitmap)
	{
		super(worldContainer, WorldObject.TYPE_ITEM_LEVEL, locationX, locationY, health);
		mBitmap = bitmap;
	}

	@Override
	public Bitmap getDestroyableBitmap()
	{
		return mBitmap;
	}

	@Override
	protected void populateMatrix(Matrix m, Bitmap b, boolean view)
	{
		m.reset();
		m.setTranslate(b.getWidth() / -2, (b.getHeight() / -2) - (mBitmap.getHeight() / 2));
		m.postTranslate((int) mLocationX - (view ? mWorldContainer.getWorld().getLevel().getXScroll() : 0), (int) mLocationY);
	}
}
