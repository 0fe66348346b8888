/*
 * Draws one non-colliding pixel that fades out over a fixed lifetime. onUpdate turns the share of
 * life used into the current color and counts life down, and draw blends that color into the
 * screen cache at the scrolled position. Subclasses move the pixel before calling up to onUpdate,
 * and set mGroundLimited to keep it drawn no lower than row 183.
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
 * Draws pixel with dynamic color.
 * 
 *****************************************************************************/

public class Particle extends WorldObject
{
	protected int mColor;
	protected int mColorOriginal;
	protected int mLife;
	protected int mLifeMax;
	
	protected boolean mGroundLimited = false;

	public Particle(WorldContainer pWorldContainer, float pX, float pY)
	{
		super(pWorldContainer, WorldObject.TYPE_PARTICLE, pX, pY);
		setParams(1200, Color.RED);
	}
	
	public void setParams(int life, int color)
	{
		mLife = life;
		mLifeMax = life;
		mColor = color;
		mColorOriginal = color;
	}
	
	@Override
	public boolean isCollidable() {
		return false;
	}
	
	@Override
	public void draw(Screen pScreen, Canvas pCanvas) {
		
		int ix = (int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll();
		int iy = (int)mLocationY;
		
		// Don't go below the ground.
		if (mGroundLimited && iy > 183)
		{
			iy = 183;
		}
		
		// Blend with background.
		int cb = pScreen.getCachePixel(ix, iy);
		float a = (Color.alpha(mColor) / 255f);
		// OR-ing with Color.BLACK makes the blended color opaque, while its own alpha serves only
		// as the blend weight.
		pScreen.setCachePixel(ix, iy, Util.colorBlend(cb, Color.BLACK | mColor, a));
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {

		// t runs from 0 at spawn toward 1; with a 1200 ms life, t is 0.25 after 300 ms.
		float t = 1.0f - ((float)mLife / (float)mLifeMax);
		
		// Fade out by lifetime.
		mColor = Util.colorBlend(mColorOriginal, 0x00FFFFFF & mColorOriginal, t);
		
		mLife -= pMilliseconds;
		return mLife > 0;
	}
}
