/*
 * A rain drop that falls from a fixed origin with a random sideways drift instead of wrapping. It
 * restarts at the origin with a new drift each time it reaches row 184.
 */
package com.ixvavik.boss.gfx;

import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.core.WorldContainer;

/******************************************************************************
 * 
 * Particles that fall from a fixed origin and restart there on landing. 
 * 
 *****************************************************************************/

public class ParticleSprinkler extends ParticleRain
{
	private static final float DRIFT_SPEED_X = 0.02f;
	
	private final float mOriginX;
	private final float mOriginY;
	
	public ParticleSprinkler(WorldContainer pWorldContainer, float pX, float pY)
	{
		super(pWorldContainer, pX, pY);
		
		mColor = 0xDD4466CC;

		mOriginX = pX;
		mOriginY = pY;
		
		// reset must run after the origin is stored, because it moves the drop there.
		reset();
	}
	
	@Override
	public boolean onUpdate(int pMilliseconds) {
		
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
	
	@Override
	protected void reset()
	{
		// Controlled randomness.
		mSpeedX = Util.randomPlusMinus(DRIFT_SPEED_X);
		
		// Reset.
		mLocationX = mOriginX;
		mLocationY = mOriginY;
	}
}
