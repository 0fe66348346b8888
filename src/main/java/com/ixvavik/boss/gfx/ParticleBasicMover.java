/*
 * A Particle launched with a given speed that slows on each update and sinks at a constant 0.006
 * units per millisecond on top of its vertical speed; life is 80 to 100 percent of pLife, and the
 * start point is jittered by up to 1 unit on each axis.
 */
package com.ixvavik.boss.gfx;

import com.ixvavik.boss.core.WorldContainer;

/******************************************************************************
 * 
 * Particles that move with a slowing speed and sink downwards. 
 * 
 *****************************************************************************/

public class ParticleBasicMover extends Particle
{
	private float mSpeedX;
	private float mSpeedY;
	
	public ParticleBasicMover(WorldContainer pWorldContainer, float pX, float pY, int pLife, int pColor, float pSpeedX, float pSpeedY)
	{
		super(pWorldContainer, pX, pY);
		
		mSpeedX = pSpeedX;
		mSpeedY = pSpeedY;
		
		setParams((int)(pLife * (0.8f + 0.2f * Math.random())), pColor);
		
		mLocationX += (0.5f - Math.random()) * 2.0f;
		mLocationY += (0.5f - Math.random()) * 2.0f;
		
		mGroundLimited = true;
	}
	
	public void setSpeed(float pSpeedX, float pSpeedY)
	{
		mSpeedX = pSpeedX;
		mSpeedY = pSpeedY;
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {
		
		// Decay is 2 percent per call, not per millisecond, so the slowdown rate depends on how
		// often onUpdate runs.
		mSpeedX *= 0.98f;
		mSpeedY *= 0.98f;
		
		mLocationX += (0.9f + 0.1f * Math.random()) * mSpeedX * pMilliseconds;
		mLocationY += (mSpeedY + 0.006f) * pMilliseconds;
		
		return super.onUpdate(pMilliseconds);
	}
}
