/*
 * Moves like ParticleBasic, falling and jittering sideways, but always uses a fixed opaque color
 * and a 640 to 800 ms life, starting within 2 units of the spawn point.
 */
package com.ixvavik.boss.gfx;

import com.ixvavik.boss.core.World;
import com.ixvavik.boss.core.WorldContainer;

/******************************************************************************
 * 
 * Particles that drift downwards and fade out. 
 * 
 *****************************************************************************/

public class ParticlePlasmaBeam extends Particle
{
	public ParticlePlasmaBeam(WorldContainer pWorldContainer, float pX, float pY)
	{
		super(pWorldContainer, pX, pY);
		setParams((int)(800.f * (0.8f + 0.2f * Math.random())), 0xFF00DDFF);
		
		mLocationX += (0.5f - Math.random()) * 4.0f;
		// mGroundLimited stays false here, so these pixels may be drawn below the ground row.
		mLocationY += (0.5f - Math.random()) * 4.0f;
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {
		
		mLocationX += (0.5f - Math.random()) * 0.1 * pMilliseconds;
		mLocationY += World.SPEED_GRAVITY_PARTICLE * pMilliseconds;
		
		return super.onUpdate(pMilliseconds);
	}
}
