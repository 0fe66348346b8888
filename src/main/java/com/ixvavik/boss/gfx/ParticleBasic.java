/*
 * A Particle with 640 to 800 ms of life that starts within 2 units of the spawn point, then
 * jitters sideways and falls at World.SPEED_GRAVITY_PARTICLE per millisecond, drawn no lower than
 * the ground row.
 */
package com.ixvavik.boss.gfx;

import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;

/******************************************************************************
 * 
 * Particles that drift downwards and fade out. 
 * 
 *****************************************************************************/

public class ParticleBasic extends Particle
{
	public ParticleBasic(WorldContainer pWorldContainer, float pX, float pY, int pColor)
	{
		super(pWorldContainer, pX, pY);
		setParams((int)(800.f * (0.8f + 0.2f * Math.random())), pColor);
		
		mLocationX += (0.5f - Math.random()) * 4.0f;
		mLocationY += (0.5f - Math.random()) * 4.0f;
		
		mGroundLimited = true;
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {
		
		// The sideways step is random within plus or minus 0.05 units per millisecond.
		mLocationX += (0.5f - Math.random()) * 0.1 * pMilliseconds;
		mLocationY += World.SPEED_GRAVITY_PARTICLE * pMilliseconds;
		
		return super.onUpdate(pMilliseconds);
	}
}
