package com.ixvavik.boss.item;

import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.level.LevelEventInteractive;

/**
 * Simple gate that is not displayed and has nothing but blocking ability.
 */
public class ItemBlockingInvisible extends ItemInteractive
{
	private final int mWidth;
	private final int mHeight;

	/**
	 * Constructor
	 *
	 * @param worldContainer world reference
	 * @param locationX starting x
	 * @param locationY starting y
	 * @param width collidable width
	 * @param height collidable height
	 */
	public ItemBlockingInvisible( WorldContainer worldContainer, float locationX, float locationY, int width, int height )
	{
		super( worldContainer, locationX, locationY );
		mWidth = width;
		mHeight = height;
	}

	@Override
	public boolean isCollidable()
	{
		return true;
	}

	@Override
	public void onInteract() {}

	@Override
	public void onInteract( LevelEventInteractive event ) {}

	public int getBlockingWidth()
	{
		// Returns half the width because the blocking box is centred on mLocationX. A width of 40
		// blocks 20 px to each side.
		return mWidth / 2;
	}

	public int getBlockingHeight()
	{
		return mHeight;
	}

	@Override
	public void draw( Screen screen, Canvas canvas ) {}

	@Override
	public void drawCollision( Canvas canvas )
	{
		// Alpha and red are forced full and the low bits carry mID. This paint is shared, so the
		// colour is set on every call.
		PaintShop.COLLISION_PAINT.setColor( 0xFFFF0000 | mID );
		float xWithScroll = mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();
		// The box sits on mLocationY as its bottom edge and rises mHeight above it.
		canvas.drawRect( xWithScroll - getBlockingWidth(), mLocationY - mHeight, xWithScroll + getBlockingWidth(), mLocationY, PaintShop.COLLISION_PAINT );
	}

	@Override
	public boolean onUpdate( int deltaMS ) { return true; }
}
