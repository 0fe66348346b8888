/*
 * A rain streak that never expires. onUpdate keeps it horizontally within 430 units past the
 * level's scroll offset and moves it by mSpeedX. It also moves the streak down at 0.048 units per
 * millisecond, scaled by a per-drop factor, and calls reset once it reaches row 184. draw paints a
 * three-pixel streak ending at the drop's position, and subclasses change the landing behaviour by
 * overriding reset.
 */
package com.ixvavik.boss.gfx;

import android.graphics.Canvas;
import android.graphics.Color;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.item.WorldObject;

/******************************************************************************
 * 
 * Rain particles that fall down and wrap around the view. 
 * 
 *****************************************************************************/

public class ParticleRain extends WorldObject
{
	protected float mSpeedX = 0.0f;
	
	protected int mColor = 0xBB4466CC;
	/**
	 * Fixed per drop between 0.8 and 1.0, so drops fall at different but steady speeds.
	 */
	protected final float mSpeedMod = (float)(0.8f + 0.2f * Math.random());
	
	public ParticleRain(WorldContainer pWorldContainer, float pX, float pY)
	{
		super(pWorldContainer, WorldObject.TYPE_PARTICLE_RAIN, pX, pY);
	}
	
	@Override
	public boolean isCollidable() {
		return false;
	}
	
	@Override
	public void draw(Screen pScreen, Canvas pCanvas) {
		
		int ix = (int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();
		int iy = (int)mLocationY;

		// Blend with background.
		
		int cb = pScreen.getCachePixel(ix, iy-2);
		// The two pixels above the head use 40 and 70 percent of the color's alpha, giving a
		// tapering tail.
		float a = (Color.alpha(mColor) / 255f) * 0.40f;
		pScreen.setCachePixel(ix, iy-2, Util.colorBlend(cb, mColor, a));

		cb = pScreen.getCachePixel(ix, iy-1);
		a = (Color.alpha(mColor) / 255f) * 0.70f;
		pScreen.setCachePixel(ix, iy-1, Util.colorBlend(cb, mColor, a));
		
		cb = pScreen.getCachePixel(ix, iy);
		a = (Color.alpha(mColor) / 255f);
		pScreen.setCachePixel(ix, iy, Util.colorBlend(cb, mColor, a));
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {
		
		// Wrap.
		if (mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() < 0.0f)
		{
			// Only one 430-unit shift happens per update, so a drop far outside the band takes
			// several updates to return.
			mLocationX += 430.0f;
		}
		if (mLocationX - mWorldContainer.getWorld().getLevel().getXScroll() > 430.0f)
		{
			mLocationX -= 430.0f;
		}
		
		// Move horizontally.
		mLocationX += mSpeedX * pMilliseconds;
		
		// Move down.
		mLocationY += 0.048f * pMilliseconds * mSpeedMod;
		
		if (mLocationY >= 184.0f)
		{
			reset();
		}

		return true;
	}
	
	protected void reset()
	{
		mLocationY = 0.0f;
	}
}
