package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;

/**
 * Door that slides open sideways at a single speed.
 */
public class ItemGateDoor extends ItemGate
{
	/**
	 * At 0.01 per ms the door reaches fully open (1.0) after about 100 ms of updates.
	 */
	private static final float OPEN_SPEED = 0.01F;

	private float mOpenPercentage = 0;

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
	public ItemGateDoor( WorldContainer worldContainer, float locationX, int resHousing, int resDoor, int resKeyLocked, int resKeyOpen )
	{
		super( worldContainer, locationX, resHousing, resDoor, resKeyLocked, resKeyOpen );
	}

	@Override
	public boolean isCollidable()
	{
		// The door stops blocking once it is 10 % open, about 10 ms into opening.
		return mOpenPercentage < 0.1f;
	}

	@Override
	public int getInteractWidth()
	{
		return 8;
	}

	@Override
	public void draw( Screen screen, Canvas canvas )
	{
		int xWithScroll = ( ( int ) mLocationX ) - mWorldContainer.getWorld().getLevel().getXScroll();
		if ( mResHousing != -1 )
		{
			Bitmap bitmapPost = mWorldContainer.getBitmapManager().getLevel( mResHousing );
			canvas.drawBitmap( bitmapPost, xWithScroll - bitmapPost.getWidth() / 2, mLocationY - bitmapPost.getHeight(), null );
		}

		if ( mResKeyLocked != -1 && mResKeyOpen != -1 )
		{
			Bitmap bitmapLock = mWorldContainer.getBitmapManager().getLevel( mState == STATE_CLOSED ? mResKeyLocked : mResKeyOpen );
			// The lock is drawn left of the post, interact width plus 2 px from centre.
			canvas.drawBitmap( bitmapLock, xWithScroll - getInteractWidth() - 2 - bitmapLock.getWidth() / 2, mLocationY - bitmapLock.getHeight(), null );
		}

		// The draw pass uses the DRAW scratch rects and the collision pass the UPDATE ones. Keep
		// them separate so one pass does not overwrite rects the other is using.
		drawDoor( canvas, null, PaintShop.SCRATCH_DRAW_RECT_SRC, PaintShop.SCRATCH_DRAW_RECT_DST, false );
	}

	/**
	 * Handles door drawing operations.
	 *
	 * @param canvas to draw on
	 * @param paint draw paint
	 * @param src rectangle
	 * @param dst rectangle
	 * @param collision draws collision bounds
	 */
	private void drawDoor( Canvas canvas, Paint paint, Rect src, Rect dst, boolean collision )
	{
		float xWithScroll = mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();
		Bitmap bitmapDoor = mWorldContainer.getBitmapManager().getLevel( mResDoor );

		// The whole bitmap is scaled into a rect crop pixels wide. A 40 px door at 0.5 gives 20
		// px. The 2 px minimum keeps the rect non-empty at 0.
		int crop = ( int ) ( bitmapDoor.getWidth() * mOpenPercentage );
		if ( crop < 2 )
			crop = 2;

		src.set( 0, 0, bitmapDoor.getWidth(), bitmapDoor.getHeight() );
		dst.set( 0, 0, crop, bitmapDoor.getHeight() );
		dst.offsetTo( ( int ) xWithScroll - 1, ( int ) mLocationY - 1 - bitmapDoor.getHeight() );

		if ( collision )
			canvas.drawRect( dst, paint );
		else
			canvas.drawBitmap( bitmapDoor, src, dst, paint );
	}

	@Override
	public void drawCollision( Canvas canvas )
	{
		// The filter is cleared afterwards because COLLISION_PAINT is shared with other objects.
		PaintShop.COLLISION_PAINT.setColorFilter( mCollisionFilter );
		drawDoor( canvas, PaintShop.COLLISION_PAINT, PaintShop.SCRATCH_UPDATE_RECT_SRC, PaintShop.SCRATCH_UPDATE_RECT_DST, true );
		PaintShop.COLLISION_PAINT.setColorFilter( null );
	}

	@Override
	public boolean onUpdate( int deltaMS )
	{
		if ( mState == STATE_OPENING )
		{
			mOpenPercentage += OPEN_SPEED * deltaMS;
			if ( mOpenPercentage > 1.0f )
			{
				mState = STATE_OPEN;
				mOpenPercentage = 1.0f;
			}
		}

		return super.onUpdate( deltaMS );
	}
}
