package com.ixvavik.boss.item;

import android.graphics.Bitmap;

import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.level.LevelEvent;
import com.ixvavik.boss.level.LevelEventInteractive;

/**
 * Base of all gates.
 */
public abstract class ItemGate extends ItemInteractive
{
	protected LevelEvent mUnlocked;
	protected LevelEvent mUnlocker;
	protected int mSoundIndexOpen = -1;

	protected int mState = STATE_CLOSED;

	protected int mHousingHeight = 1;
	protected int mHousingWidth = 1;
	protected int mDoorWidth = 1;
	protected float mDoorHeight = 1;

	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPENING = 1;
	public static final int STATE_OPEN = 2;

	private boolean mUnlockedFired = false;

	protected final int mResHousing;
	protected final int mResDoor;
	protected final int mResKeyLocked;
	protected final int mResKeyOpen;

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
	public ItemGate( WorldContainer worldContainer, float locationX, int resHousing, int resDoor, int resKeyLocked, int resKeyOpen )
	{
		// Every gate shares the fixed base Y of 184.
		super( worldContainer, locationX, 184 );
		setZIndex( Z_INDEX_BEHIND );

		mResHousing = resHousing;
		mResDoor = resDoor;
		mResKeyLocked = resKeyLocked;
		mResKeyOpen = resKeyOpen;

		// With no housing (-1), the housing size stays at its default of 1.
		if ( resHousing != -1 )
		{
			Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel( resHousing );
			mHousingWidth = bitmap.getWidth();
			mHousingHeight = bitmap.getHeight();
		}

		// mDoorHeight is a float because subclasses shrink it over time while opening.
		Bitmap bitmap = mWorldContainer.getBitmapManager().getLevel( mResDoor );
		mDoorWidth = bitmap.getWidth();
		mDoorHeight = bitmap.getHeight();
	}

	/**
	 * Sets an event fired on interaction instead of opening the gate directly.
	 * @param unlocker event
	 */
	public void setUnlocker( LevelEvent unlocker )
	{
		mUnlocker = unlocker;
	}

	/**
	 * Sets firing of other level events on unlock.
	 * @param unlocked event
	 */
	public void setUnlocked( LevelEvent unlocked )
	{
		mUnlocked = unlocked;
	}

	/**
	 * Sets sound for gate unlocking.
	 * @param soundIndex sound constant.
	 */
	public void setUnlockSound( int soundIndex )
	{
		mSoundIndexOpen = soundIndex;
	}

	@Override
	public boolean onUpdate( int deltaMS )
	{
		// gate opened, call dependencies
		if ( mState == STATE_OPENING && !mUnlockedFired )
		{
			if ( mUnlocked != null )
				mUnlocked.fire( mWorldContainer );

			if ( mSoundIndexOpen != -1 )
				mWorldContainer.getSoundManager().playSound( mSoundIndexOpen );

			mUnlockedFired = true;
		}

		return true;
	}

	@Override
	public void onInteract()
	{
		// With an unlocker set, direct interaction only fires that event. The gate then opens
		// through open() or the event-driven onInteract.
		if ( mState == STATE_CLOSED )
		{
			if ( mUnlocker != null )
				mUnlocker.fire( mWorldContainer );
			else
				open();
		}
	}

	@Override
	public void onInteract( LevelEventInteractive event )
	{
		// Event-driven interaction ignores mUnlocker and opens directly.
		if ( mState == STATE_CLOSED )
			open();
	}


	// -----------------------------------------------------------------------------------------------------------------
	// helper methods

	/**
	 * Starts the door opening.
	 */
	public void open()
	{
		// There is no state guard, so calling this on an open gate puts it back into
		// STATE_OPENING.
		mState = STATE_OPENING;
	}
}
