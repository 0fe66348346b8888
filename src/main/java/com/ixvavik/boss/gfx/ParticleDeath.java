/*
 * A Particle living 1440 to 1800 ms that jitters sideways and moves vertically at
 * World.SPEED_GRAVITY_PARTICLE per millisecond, downward by default or upward after
 * setUpwards(true).
 */
package com.ixvavik.boss.gfx;

import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;

/******************************************************************************
 * 
 * Particles that bloop up and down.
 * 
 *****************************************************************************/

public class ParticleDeath extends Particle
{
	private boolean mUpwards = false;
	
	public ParticleDeath(WorldContainer pWorldContainer, float pX, float pY, int pColor)
	{
		super(pWorldContainer, pX, pY);
		setParams((int)(1800.f * (0.8f + 0.2f * Math.random())), pColor);

		mGroundLimited = true;
	}
	
	public void setUpwards(boolean pUpwards)
	{
		mUpwards = pUpwards;
		
		// Upward particles drop the ground limit, and passing false later does not restore it.
		if (mUpwards)
		{
			mGroundLimited = false;
		}
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {
		
		mLocationX += (0.5f - Math.random()) * 0.1 * pMilliseconds;
		mLocationY += (mUpwards ? -1 : 1) * (World.SPEED_GRAVITY_PARTICLE * pMilliseconds);
		
		// Clamps the stored position to row 184, so a falling particle comes to rest there.
		if (mLocationY > 184.f && mGroundLimited)
		{
			mLocationY = 184.f;
		}
		
		return super.onUpdate(pMilliseconds);
	}
}
