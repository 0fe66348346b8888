/*
 * A ParticleGround whose time runs four times as fast while the gumball is supercharged, so it
 * moves, falls and fades faster.
 */
package com.ixvavik.boss.gfx;

import com.ixvavik.boss.core.WorldContainer;

/******************************************************************************
 * 
 * Thrown up on smashing the ground.
 * 
 *****************************************************************************/

public class ParticleSmash extends ParticleGround
{
	public ParticleSmash(WorldContainer pWorldContainer, float pX, float pY, float pPower, float pXSpeed)
	{
		super(pWorldContainer, pX, pY, pPower, pXSpeed);
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {
		
		// For example, a 16 ms update is applied as 64 ms.
		return super.onUpdate(mWorldContainer.getWorld().getGumball().isSuperCharged() ? pMilliseconds * 4 : pMilliseconds);
	}
}
