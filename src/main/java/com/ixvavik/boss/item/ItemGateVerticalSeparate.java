package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvavik.boss.core.WorldContainer;

/**
 * Vertical gate with separate top and bottom elements.  Gaps between when closed, then they slide to overlap when opened.
 */
public class ItemGateVerticalSeparate extends ItemGateVertical
{
	private final int mDoorOverlap;
	private final int mResDoorTop;

	/**
	 * Constructor
	 *
	 * @param worldContainer world reference
	 * @param locationX starting x
	 * @param doorOverlap how much the two door pieces overlap when opened.
	 * @param resHousing housing png resource (-1 to not draw)
	 * @param resDoorBottom bottom door png resource
	 * @param resDoorTop top door png resource
	 * @param resKeyLocked locked key above gate
	 * @param resKeyOpen open key above gate
	 */
	public ItemGateVerticalSeparate( WorldContainer worldContainer, float locationX, int doorOverlap, int resHousing, int resDoorBottom, int resDoorTop, int resKeyLocked, int resKeyOpen )
	{
		super( worldContainer, locationX, resHousing, resDoorBottom, resKeyLocked, resKeyOpen );
		mDoorOverlap = doorOverlap;
		mResDoorTop = resDoorTop;
	}

	@Override
	protected void drawDoor( Canvas canvas, Paint paint, boolean collision )
	{
		// The collision flag is not checked. Both passes draw the two bitmaps, the collision pass
		// with the collision paint.
		if ( mState == STATE_OPEN )
			return;

		float xWithScroll = mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();

		Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel( mResDoor );
		// The bottom piece moves down as mDoorHeight shrinks.
		canvas.drawBitmap( bitmap, xWithScroll - bitmap.getWidth() / 2, mLocationY - mDoorHeight, paint );

		bitmap = mWorldContainer.getBitmapManager().getLevel( mResDoorTop );
		// The top piece's Y includes +mDoorHeight, so it moves by the same amount in the opposite
		// direction to the bottom piece.
		canvas.drawBitmap( bitmap, xWithScroll - bitmap.getWidth() / 2, mLocationY + mDoorOverlap - bitmap.getHeight() * 3 + mDoorHeight, paint );
	}
}
