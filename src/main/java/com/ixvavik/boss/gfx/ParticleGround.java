/*
 * A Particle thrown upward from the ground. pPower scales both its 1400 ms base life, which is
 * randomly cut to between 70 and 100 percent, and its launch speed. pXSpeed sets a constant
 * sideways speed, and World.ACCELERATION_GRAVITY bends the path back down.
 */
package com.ixvavik.boss.gfx;

import android.graphics.Canvas;

import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;

/******************************************************************************
 * 
 * Thrown up on smashing the ground.
 * 
 *****************************************************************************/

public class ParticleGround extends Particle
{
	private static final float SPEED_SPAWN = 0.22f;
	
	float mXSpeed = 0.0f;
	float mYSpeed = 0.0f;
	
	private boolean mColored = false;
	
	public ParticleGround(WorldContainer pWorldContainer, float pX, float pY, float pPower, float pXSpeed)
	{
		super(pWorldContainer, pX, pY);
		setParams((int)(1400.f * (0.7f + 0.3f * Math.random()) * pPower), 0xFFBBBBBB);

		mXSpeed = pXSpeed;
		// Positive mYSpeed means upward because onUpdate subtracts it from Y; with pPower 1 it
		// starts at 0.198 to 0.22 units per millisecond.
		mYSpeed = SPEED_SPAWN * (float)(0.9f + 0.1f * Math.random()) * pPower;
		
		mLocationX += (0.5f - Math.random()) * 3.0f;
		
		mGroundLimited = true;
	}
	
	@Override
	public void draw(Screen pScreen, Canvas pCanvas) {
	
		// Every third particle takes its color from the ground once.
		if (!mColored && mID % 3 == 0)
		{
			// Samples row 184 at the particle's current column; mColorOriginal is replaced too, so
			// the fade in onUpdate works from the sampled color.
			mColor = pScreen.getCachePixel((int)mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), 184);
			mColorOriginal = mColor;
			mColored = true;
		}
		
		super.draw(pScreen, pCanvas);
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {
		
		mLocationX += mXSpeed * pMilliseconds;
		
		mYSpeed -= World.ACCELERATION_GRAVITY * pMilliseconds;
		
		mLocationY -= mYSpeed * pMilliseconds;
		
		return super.onUpdate(pMilliseconds);
	}
}
