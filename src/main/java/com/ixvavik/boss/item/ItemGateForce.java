package com.ixvavik.boss.item;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleBasicMover;

import java.util.List;

/**
 * Humming force gate that vanishes in a burst of particles when opened.
 */
public class ItemGateForce extends ItemGateVertical
{
	private static final int DEACTIVATE_PARTICLES = 48;

	/**
	 * Constructor
	 *
	 * @param worldContainer world reference
	 * @param locationX starting x
	 * @param resHousing housing png resource (-1 to not draw)
	 * @param resDoor door png resource
	 * @param resKeyLocked locked key above gate
	 * @param resKeyOpen open key above gate
	 */
	public ItemGateForce( WorldContainer worldContainer, float locationX, int resHousing, int resDoor, int resKeyLocked, int resKeyOpen )
	{
		super( worldContainer, locationX, resHousing, resDoor, resKeyLocked, resKeyOpen );
	}

	@Override
	public boolean isCollidable()
	{
		// Blocking stops as soon as opening begins, unlike the parent, which blocks until
		// STATE_OPEN.
		return mState == STATE_CLOSED;
	}

	/**
	 * Only draws if closed.
	 * @param canvas to draw on
	 * @param paint to use
	 * @param collision to check for
	 */
	@Override
	protected void drawDoor( Canvas canvas, Paint paint, boolean collision )
	{
		// Applies to both the visible and the collision pass, so an opening gate leaves no trace.
		if ( mState == STATE_CLOSED )
			super.drawDoor( canvas, paint, collision );
	}

	@Override
	public boolean onUpdate( int deltaMS )
	{
		if ( mState == STATE_CLOSED )
			ProximitySoundManager.addConstant( this, SoundManager.FX_LOOP_HUM );

		if ( mState == STATE_OPENING )
		{
			// This runs while the state is still OPENING, so ItemGate fires the unlock event and
			// sound before the jump to OPEN below. The call at the end then does nothing further.
			super.onUpdate( deltaMS );
			List<WorldObject> spawners = mWorldContainer.getWorld().getSpawnList();
			boolean left;
			for ( int i = 0; i < DEACTIVATE_PARTICLES; i++ )
			{
				// Even indices drift left and odd ones right, giving 24 per side spread randomly
				// over 144 px of height.
				left = i % 2 == 0;
				spawners.add( new ParticleBasicMover( mWorldContainer, ( left ? -2 : 2 ) + mLocationX, mLocationY - ( float ) Math.random() * 144,
						2200, 0xFFFF0000, ( left ? -0.015f : 0.015f ), -0.02f ) );
			}
			// The burst happens in a single update, because the state leaves OPENING straight
			// away.
			mState = STATE_OPEN;
			ProximitySoundManager.removeConstant( this );
		}

		return super.onUpdate( deltaMS );
	}
}
