/*
 * Rises at 0.012 units per millisecond and, when its life runs out, jumps back to its starting
 * height with full life, so it loops forever.
 */
package com.ixvavik.boss.gfx;

import com.ixvavik.boss.core.WorldContainer;

/******************************************************************************
 * 
 * Loops up and down.
 * 
 *****************************************************************************/

public class ParticleTransporter extends Particle
{
	private int mLifeFull;
	private final float mOriginY;
	
	public ParticleTransporter(WorldContainer pWorldContainer, float pX, float pY)
	{
		super(pWorldContainer, pX, pY);
		
		mOriginY = pY;
	}
	
	@Override
	public void setParams(int life, int color)
	{
		super.setParams(life, color);
		// The Particle constructor calls this override, so mLifeFull is first set to 1200 there;
		// it has no field initializer that would clear it afterwards.
		mLifeFull = life;
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {
		
		mLocationY -= 0.012f * pMilliseconds;
		
		// Loop.
		if (!super.onUpdate(pMilliseconds))
		{
			mLife = mLifeFull;
			mLocationY = mOriginY;
		}
		
		return true;
	}
}
