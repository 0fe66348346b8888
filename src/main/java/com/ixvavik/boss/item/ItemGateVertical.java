package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;

/**
 * Metal gate that is always vertical and slides when opened.
 */
public class ItemGateVertical extends ItemGate
{
	public static final float DOOR_OPEN_SPEED = 0.04f;

	/**
	 * Constructor
	 *
	 * @param worldContainer world reference
	 * @param locationX starting x
	 * @param resHousing housing png resource (-1 to not draw)
	 * @param resDoor door png resource
	 * @param resKeyLocked locked key above gate
	 * @param resKeyOpen open key above gate
	 */
	public ItemGateVertical( WorldContainer worldContainer, float locationX, int resHousing, int resDoor, int resKeyLocked, int resKeyOpen )
	{
		super( worldContainer, locationX, resHousing, resDoor, resKeyLocked, resKeyOpen );
	}

	@Override
	public boolean isCollidable()
	{
		// Blocking lasts through the whole opening phase and ends only at STATE_OPEN.
		return mState != STATE_OPEN;
	}

	@Override
	public int getInteractWidth()
	{
		// Integer division matters here: with no housing (width 1) this gives 0 + 16 = 16.
		return mHousingWidth / 2 + 16;
	}

	@Override
	public void draw( Screen screen, Canvas canvas )
	{
		final int xWithScroll = ( ( int ) mLocationX ) - mWorldContainer.getWorld().getLevel().getXScroll();
		if ( mResHousing != -1 )
		{
			Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel( mResHousing );
			canvas.drawBitmap( bitmap, xWithScroll - bitmap.getWidth() / 2, mLocationY - bitmap.getHeight(), null );
		}

		drawDoor( canvas, null, false );

		if ( mResKeyLocked != -1 && mResKeyOpen != -1 )
		{
			// The key sits right of the gate, or on the left when an unlocker is set.
			float offsetX = getInteractWidth();
			if ( mUnlocker != null )
				offsetX *= -1;

			Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel( mState == STATE_CLOSED ? mResKeyLocked : mResKeyOpen );
			canvas.drawBitmap( bitmap, xWithScroll + offsetX, mLocationY - bitmap.getHeight(), null );
		}
	}

	/**
	 * Handles door drawing operations.
	 *
	 * @param canvas to draw on
	 * @param paint draw paint
	 * @param collision draws collision bounds
	 */
	protected void drawDoor( Canvas canvas, Paint paint, boolean collision )
	{
		float xWithScroll = mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();

		Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel( mResDoor );
		// The door is anchored at mLocationY - mDoorHeight, so as the height shrinks the bitmap
		// slides down and the collision box loses its top.
		if ( collision )
			canvas.drawRect( xWithScroll - bitmap.getWidth() / 2, mLocationY - mDoorHeight, xWithScroll + bitmap.getWidth() / 2, mLocationY, paint );
		else
			canvas.drawBitmap( bitmap, xWithScroll - bitmap.getWidth() / 2, mLocationY - mDoorHeight, paint );
	}

	@Override
	public void drawCollision( Canvas canvas )
	{
		PaintShop.COLLISION_PAINT.setColor( 0xFFFF0000 | mID );
		// The filter is reset after the draw because COLLISION_PAINT is shared.
		PaintShop.COLLISION_PAINT.setColorFilter( mCollisionFilter );
		drawDoor( canvas, PaintShop.COLLISION_PAINT, true );
		PaintShop.COLLISION_PAINT.setColorFilter( null );
	}

	@Override
	public boolean onUpdate( int deltaMS )
	{
		if ( mState == STATE_OPENING )
		{
			// Opening ends only when the height drops below 0. A 120 px door takes about 3000 ms
			// at 0.04 per ms.
			mDoorHeight -= deltaMS * DOOR_OPEN_SPEED;
			if ( mDoorHeight < 0 )
				mState = STATE_OPEN;
		}

		return super.onUpdate( deltaMS );
	}
}
