/*
 * A fire pixel that extends WorldObject directly rather than Particle, so it keeps its own life
 * and color fields. Over its lifetime, onUpdate moves the color from the start color toward the
 * end color and fades it. It also raises the pixel at 0.012 units per millisecond and drifts it
 * only rightward. draw blends the pixel into the screen cache at the scrolled position.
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
 * Draws fire pixels with dynamic color.
 * 
 *****************************************************************************/

public class ParticleFire extends WorldObject
{
	private static final float X_SHIFT_SPEED = 0.01f;
	
	protected int mColorStart;
	protected int mColorEnd;
	
	protected int mColor;
	protected int mLife;
	protected int mLifeMax;

	public ParticleFire(WorldContainer pWorldContainer, float pX, float pY, int pLife, int pColorStart, int pColorEnd)
	{
		super(pWorldContainer, WorldObject.TYPE_PARTICLE, pX, pY);
		setParams(pLife, pColorStart, pColorEnd);
	}
	
	/**
	 * Matches onUpdate's return value for the current life.
	 */
	public boolean isAlive()
	{
		return mLife > 0;
	}
	
	public void setParams(int life, int pColorStart, int pColorEnd)
	{
		mLife = life;
		mLifeMax = life;
		mColor = pColorStart;
		mColorStart = pColorStart;
		mColorEnd = pColorEnd;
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
		int cb = pScreen.getCachePixel(ix, iy);
		float a = (Color.alpha(mColor) / 255f);
		// Unlike in Particle, mColor is blended as is, without first forcing its alpha opaque.
		pScreen.setCachePixel(ix, iy, Util.colorBlend(cb, mColor, a));
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {

		// t is computed before life is decremented, so each frame's color reflects the life left
		// at the start of that update.
		float t = 1.0f - ((float)mLife / (float)mLifeMax);
		
		// Blend to color by lifetime.
		int c = Util.colorBlend(mColorStart, mColorEnd, t);
		
		// Fade out by lifetime.
		mColor = Util.colorBlend(c, 0x00FFFFFF & c, t);
		
		mLife -= pMilliseconds;
		
		// Shift up.
		mLocationY -= 0.012f * pMilliseconds;
		
		// Drift sideways.
		mLocationX += pMilliseconds * Math.random() * X_SHIFT_SPEED;
		
		return mLife > 0;
	}
}
