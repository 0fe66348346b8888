/*
 * Turns a one-time interaction into a sprinkler effect: onInteract switches the alarm on, and
 * onUpdate then spawns sprinkler particles in pairs along fixed offsets from the alarm while
 * looping the sprinkler sound at this object and a secondary source. isSprinklerZone lets other
 * code test an x coordinate against the span the sprinklers cover.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixvavik.boss.core.ProximitySoundManager;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.gfx.ParticleSprinkler;
import com.ixvavik.boss.level.LevelEventInteractive;
import com.ixvavik.boss.level.LevelWarehouse;

/**
 * Fire alarm that spawns sprinklers when triggered.
 */
public class ItemFireAlarmWarehouse extends ItemInteractive
{
	public boolean mActive = false;
	/**
	 * Counts particles spawned so far; it rises by two per spawn round and stops the spawning at
	 * 256, which is 128 rounds.
	 */
	public int mParticleCount = 0;
	/**
	 * Starts at zero, so the first update after activation spawns right away.
	 */
	public int mParticleSpawnTimer = 0;

	private WorldObject mSecondarySound;

	private static final int SPRINKLER_SPAWN_TIMER = 20;
	/**
	 * Sprinkler x positions relative to the alarm, ordered from left to right; isSprinklerZone
	 * uses the first and last entries as the span's ends.
	 */
	private static final int[] SPRINKLER_OFFSETS = new int[] { -343, -312, -261, -210, -159, -117, -66, -16, 27, 47 };

	/**
	 * Constructor
	 *
	 * @param worldContainer world reference
	 * @param locationX starting x
	 * @param locationY starting y
	 */
	public ItemFireAlarmWarehouse( WorldContainer worldContainer, float locationX, float locationY )
	{
		super( worldContainer, locationX, locationY );
	}

	/**
	 * Is the alarm on?
	 * @return alarm value
	 */
	public boolean isActive()
	{
		return mActive;
	}

	/**
	 * Checks if X value is in the range of the sprinklers.
	 * @param x to test
	 * @return true/false
	 */
	public boolean isSprinklerZone( int x )
	{
		// Accepts a margin of 80 to the left of the leftmost sprinkler and 20 to the right of the
		// rightmost. With mLocationX 1000, x from 577 to 1067 returns true.
		if ( x < mLocationX + SPRINKLER_OFFSETS[ 0 ] - 80 )
			return false;

		return !( x > mLocationX + SPRINKLER_OFFSETS[ SPRINKLER_OFFSETS.length - 1 ] + 20 );
	}

	@Override
	public boolean onUpdate( int deltaMS )
	{
		if ( mActive && mParticleCount < 256 )
		{
			// Counts down by the elapsed time, so a spawn round happens at most once every 20 ms
			// no matter the frame rate.
			mParticleSpawnTimer -= deltaMS;
			if ( mParticleSpawnTimer > 0 )
				return true;

			mParticleSpawnTimer = SPRINKLER_SPAWN_TIMER;

			// mParticleCount is always even, so the two spawns take the consecutive offset pairs
			// (0,1), (2,3) through (8,9), then wrap back to 0.
			mWorldContainer.getWorld().getSpawnList().add( new ParticleSprinkler( mWorldContainer, mLocationX + SPRINKLER_OFFSETS[ mParticleCount % SPRINKLER_OFFSETS.length ], 60 ) );
			mWorldContainer.getWorld().getSpawnList().add( new ParticleSprinkler( mWorldContainer, mLocationX + SPRINKLER_OFFSETS[ ( mParticleCount + 1 ) % SPRINKLER_OFFSETS.length ], 60 ) );
			mParticleCount += 2;
		}

		if ( mActive )
		{
			// Runs on every update while the alarm is on, including after spawning stops, so the
			// sprinkler loop keeps playing.
			ProximitySoundManager.addConstant( this, SoundManager.FX_LOOP_SPRINKLER );
			ProximitySoundManager.addConstant( mSecondarySound, SoundManager.FX_LOOP_SPRINKLER );
		}

		return true;
	}

	@Override
	public boolean isCollidable()
	{
		return false;
	}

	@Override
	public int getInteractWidth()
	{
		return 0;
	}

	@Override
	public void draw( Screen screen, Canvas canvas )
	{
		Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel( mActive ? LevelWarehouse.ITEM_FIRE_ALARM_ON : LevelWarehouse.ITEM_FIRE_ALARM );
		canvas.drawBitmap( bitmap, mLocationX - mWorldContainer.getWorld().getLevel().getXScroll(), mLocationY - bitmap.getHeight(), null );
	}

	@Override
	public void onInteract( LevelEventInteractive event ) {}

	@Override
	public void onInteract()
	{
		if ( !mActive )
		{
			// The guard makes repeat interactions do nothing, so the sound plays only once.
			mActive = true;
			mWorldContainer.getSoundManager().playSound( SoundManager.FX_RELOADING );
		}
	}

	/**
	 * Sets secondary sound source.
	 * @param secondary object in level
	 */
	public void setSecondarySoundSource( WorldObject secondary )
	{
		mSecondarySound = secondary;
	}
}
