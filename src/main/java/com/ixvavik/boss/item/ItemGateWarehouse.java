/*
 * Warehouse gate that opens as 16 stacked slats roll up and fold away one after another.
 * mDoorHeight starts at 120 and shrinks through ItemGateVertical.onUpdate. The slats start moving
 * only after it drops below 106, and the collision rectangle shrinks with it. A looping door sound
 * plays while the slats move and is removed once the parent switches the state to open.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;

/**
 * Gate for use in the warehouse level.
 */
public class ItemGateWarehouse extends ItemGateVertical
{
	private DoorPiece[] mPieces;
	private class DoorPiece
	{
		private float mPositionY = 0;

		private DoorPiece( float yStart )
		{
			mPositionY = yStart;
		}

		private void draw( Canvas canvas, int xWithScroll )
		{
			Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel( mResDoor );
			final Matrix matrix = PaintShop.SCRATCH_DRAW_MATRIX;
			matrix.reset();
			matrix.setTranslate( 0, -bitmap.getHeight() );
			float rotate = 0;
			float xPos = 0;
			float yPos = mPositionY;

			// From y 106 to 120 a slat turns in proportion, so at 113 it is halfway, 45 degrees.
			if ( mPositionY > 106 )
			{
				final float rotateAmount = ( ( mPositionY - 106 ) / 14 );
				rotate = ( rotateAmount ) * ( ( float ) Math.PI / 2 );
			}

			// Past 113 the slat also slides right by its excess height.
			if ( mPositionY > 113 )
				xPos = mPositionY - 113;

			// At 120 or more the slat stays at 90 degrees and height 120, while xPos keeps
			// growing, so it keeps sliding sideways.
			if ( mPositionY >= 120 )
			{
				rotate = ( float ) Math.PI / 2;
				yPos = 120;
			}

			matrix.postRotate( ( float ) Math.toDegrees( rotate ) );
			matrix.postTranslate( xWithScroll + xPos, mLocationY - yPos );

			canvas.drawBitmap( bitmap, matrix, null );
		}

		private void onUpdate( int deltaMS )
		{
			mPositionY += DOOR_OPEN_SPEED * deltaMS;
		}
	}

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
	public ItemGateWarehouse( WorldContainer worldContainer, float locationX, int resHousing, int resDoor, int resKeyLocked, int resKeyOpen )
	{
		super( worldContainer, locationX, resHousing, resDoor, resKeyLocked, resKeyOpen );
		mDoorHeight = 120;

		// Slats start at y 0, 7, up to 105, so each one reaches the 106 turn point at a different
		// time.
		mPieces = new DoorPiece[ 16 ];
		// door pieces stacked at staggered Y values
		for ( int i = 0; i < 16; i++ )
			mPieces[ i ] = new DoorPiece( i * 7 );
	}

	@Override
	protected void drawDoor( Canvas canvas, Paint paint, boolean collision )
	{
		int i;
		float xWithScroll = mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();
		Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel( mResDoor );
		// The top edge is fixed at 120 above the base, and the bottom edge rises as mDoorHeight
		// shrinks.
		if ( collision )
			canvas.drawRect( xWithScroll - bitmap.getWidth() / 2, mLocationY - 120, xWithScroll + bitmap.getWidth() / 2 , mLocationY - 120 + mDoorHeight, paint );
		else
			for ( i = 0; i < mPieces.length; i++ )
				mPieces[ i ].draw( canvas, ( int ) xWithScroll );
	}

	@Override
	public void drawCollision( Canvas canvas )
	{
		PaintShop.COLLISION_PAINT.setColor( 0xFFFF0000 | mID );
		drawDoor( canvas, PaintShop.COLLISION_PAINT, true );
	}

	@Override
	public boolean onUpdate( int deltaMS )
	{
		// mDoorHeight starts at 120 and drops at DOOR_OPEN_SPEED, so the slats wait until 14 units
		// are gone, about 350 ms.
		if ( mState == STATE_OPENING && mDoorHeight < 106 )
		{
			ProximitySoundManager.addConstant( this, SoundManager.FX_LOOP_DOOR_WAREHOUSE );
			for ( int i = 0; i < mPieces.length; i++ )
				mPieces[ i ].onUpdate( deltaMS );
		}

		// The state is saved before the parent update, so the opening-to-open switch inside it can
		// be detected and the loop sound removed.
		final int state = mState;
		super.onUpdate( deltaMS );
		if ( state == STATE_OPENING && mState == STATE_OPEN )
			ProximitySoundManager.removeConstant( this );

		return true;
	}
}
